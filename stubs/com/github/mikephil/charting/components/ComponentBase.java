// Stand-in for MPAndroidChart's ComponentBase (the chart library is not served here): what every
// chart part keeps; nothing is drawn.
package com.github.mikephil.charting.components;

/**
 * Common settings of an axis, the description and the legend.
 */
public abstract class ComponentBase {

    protected boolean mEnabled = true;
    protected int mTextColor;
    protected float mTextSize;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }
}
