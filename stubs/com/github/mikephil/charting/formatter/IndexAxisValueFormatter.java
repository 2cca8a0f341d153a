// Stand-in for MPAndroidChart's IndexAxisValueFormatter (the chart library is not served here):
// labels by index from the given list.
package com.github.mikephil.charting.formatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Label i is the i-th string; an index outside the list gives "".
 */
public class IndexAxisValueFormatter extends ValueFormatter {

    private final List<String> mValues;

    public IndexAxisValueFormatter(Collection<String> values) {
        mValues = new ArrayList<>(values);
    }

    @Override
    public String getFormattedValue(float value) {
        // MPAndroidChart gives "" when rounding and truncating disagree (1.6), but here 1.6 gives
        // label 2.
        int index = Math.round(value);
        return index >= 0 && index < mValues.size() ? mValues.get(index) : "";
    }
}
