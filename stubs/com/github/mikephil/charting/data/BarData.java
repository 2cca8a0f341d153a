// Stand-in for MPAndroidChart's BarData (the chart library is not served here): holds the data
// sets of a bar chart.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

/**
 * The data sets one BarChart shows.
 */
public class BarData {

    private final List<BarDataSet> mDataSets;

    public BarData(BarDataSet... dataSets) {
        // Fixed-size list backed by the array; MPAndroidChart copies into a growable list.
        mDataSets = Arrays.asList(dataSets);
    }

    public List<BarDataSet> getDataSets() {
        return mDataSets;
    }
}
