// Stand-in for MPAndroidChart's XAxis (the chart library is not served here): holds its settings;
// nothing is drawn.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * The label axis.
 */
public class XAxis extends ComponentBase {

    private XAxisPosition mPosition = XAxisPosition.TOP;
    private ValueFormatter mValueFormatter;
    private boolean mDrawGridLines = true;
    private float mAxisLineWidth;
    private int mAxisLineColor;

    /**
     * Where the labels go.
     */
    public enum XAxisPosition {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void setAxisLineWidth(float width) {
        mAxisLineWidth = width;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }
}
