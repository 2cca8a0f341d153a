// Stand-in for MPAndroidChart's BarChart (the chart library is not served here): a plain View that
// keeps the data it is given and ignores its display settings; nothing is drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;

/**
 * A bar chart view, inflated from layouts (item_cpu).
 */
public class BarChart extends View {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private BarData mData;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public BarData getData() {
        return mData;
    }

    /**
     * MPAndroidChart's setData also recalculates the chart's ranges from the new data, but this
     * stub only stores the reference for getData.
     */
    public void setData(BarData data) {
        mData = data;
    }

    public void setNoDataText(String text) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }
}
