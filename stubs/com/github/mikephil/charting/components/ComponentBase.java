// Stand-in for MPAndroidChart's ComponentBase (the chart library is not served here): the settings every
// chart part takes; nothing is drawn, so they are not kept.
package com.github.mikephil.charting.components;

/**
 * Common settings of an axis, the description and the legend.
 */
public abstract class ComponentBase {

    public void setEnabled(boolean enabled) {
    }

    public void setTextColor(int color) {
    }

    public void setTextSize(float size) {
    }
}
