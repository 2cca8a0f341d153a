// Stand-in for MPAndroidChart's Description (the chart library is not served here): holds its
// settings; nothing is drawn.
package com.github.mikephil.charting.components;

/**
 * The chart's description text part.
 */
public class Description extends ComponentBase {
}
