// Stand-in for MPAndroidChart's BarEntry (the chart library is not served here): one bar's x and
// y.
package com.github.mikephil.charting.data;

/**
 * One bar.
 */
public class BarEntry {

    private final float mX;
    private final float mY;

    public BarEntry(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }
}
