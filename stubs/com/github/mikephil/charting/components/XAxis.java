// Stand-in for MPAndroidChart's XAxis (the chart library is not served here): takes its settings;
// nothing is drawn.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * The label axis.
 */
public class XAxis extends ComponentBase {

    /**
     * Where the labels go.
     */
    public enum XAxisPosition {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }

    public void setPosition(XAxisPosition position) {
    }

    /**
     * MPAndroidChart keeps this formatter and calls it for the labels, but this stub drops it.
     */
    public void setValueFormatter(ValueFormatter formatter) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setAxisLineWidth(float width) {
    }

    public void setAxisLineColor(int color) {
    }
}
