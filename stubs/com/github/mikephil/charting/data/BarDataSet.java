// Stand-in for MPAndroidChart's BarDataSet (the chart library is not served here): holds the bars,
// their colours and label; nothing is drawn.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * A series of bars.
 */
public class BarDataSet {

    private final List<BarEntry> mEntries;
    private String mLabel;
    private int[] mColors;
    private boolean mDrawValues = true;

    public BarDataSet(List<BarEntry> entries, String label) {
        mEntries = entries;
        mLabel = label;
    }

    public List<BarEntry> getEntries() {
        return mEntries;
    }

    public void setColors(int... colors) {
        mColors = colors;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public void setLabel(String label) {
        mLabel = label;
    }
}
