// Stand-in for MPAndroidChart's Legend (the chart library is not served here): holds its
// settings; nothing is drawn.
package com.github.mikephil.charting.components;

/**
 * The chart's legend.
 */
public class Legend extends ComponentBase {
}
