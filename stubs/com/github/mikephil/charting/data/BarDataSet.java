// Stand-in for MPAndroidChart's BarDataSet (the chart library is not served here): holds the bars; its
// colours and label are not kept, as nothing is drawn.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * A series of bars.
 */
public class BarDataSet {

    private final List<BarEntry> mEntries;

    public BarDataSet(List<BarEntry> entries, String label) {
        // The label is dropped here, while MPAndroidChart keeps it for the legend.
        mEntries = entries;
    }

    public List<BarEntry> getEntries() {
        return mEntries;
    }

    public void setColors(int... colors) {
    }

    public void setDrawValues(boolean enabled) {
    }

    public void setLabel(String label) {
    }
}
