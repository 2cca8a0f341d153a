// Stand-in for MPAndroidChart's YAxis (the chart library is not served here): holds its range;
// nothing is drawn.
package com.github.mikephil.charting.components;

/**
 * A value axis.
 */
public class YAxis extends ComponentBase {

    private float mAxisMinimum;
    private float mAxisMaximum;

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }
}
