// Stand-in for MPAndroidChart's ValueFormatter (the chart library is not served here): the base
// type an axis accepts as its label formatter.
package com.github.mikephil.charting.formatter;

/**
 * Turns axis values into label text.
 */
public abstract class ValueFormatter {

    public abstract String getFormattedValue(float value);
}
