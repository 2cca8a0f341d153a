// Stand-in for MPAndroidChart's YAxis (the chart library is not served here): takes its range;
// nothing is drawn.
package com.github.mikephil.charting.components;

/**
 * A value axis.
 */
public class YAxis extends ComponentBase {

    public void setAxisMinimum(float min) {
    }

    public void setAxisMaximum(float max) {
    }
}
