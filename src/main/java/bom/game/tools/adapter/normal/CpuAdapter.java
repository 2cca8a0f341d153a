/*
 * Binds a list of CpuItem rows, each showing four text views and a small bar chart. The list
 * reference lives in cpuData and is read by getItemCount and onBindViewHolder, so it must be
 * non-null; setCpuData swaps it and asks for a full rebind. On each bind, initChart builds a new
 * data set from the item's entries and colors. It also pins the left axis to 0–100 and turns off
 * legend, description, value labels and every gesture.
 */
package bom.game.tools.adapter.normal;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import bom.game.tools.adapter.BaseAdapter;
import bom.game.tools.adapter.ViewHolder;
import bom.game.tools.databinding.ItemCpuBinding;
import bom.game.tools.item.CpuItem;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class CpuAdapter extends BaseAdapter<ItemCpuBinding> {

    private final Activity mContext;
    /**
     * The adapter keeps the caller's list reference without copying it, so any change the caller
     * makes to that list shows up at the next bind.
     */
    private List<CpuItem> cpuData;

    public CpuAdapter(Activity mContext, List<CpuItem> cpuData) {
        super(mContext);
        this.mContext = mContext;
        this.cpuData = cpuData;
    }

    /**
     * A full rebind is requested because the new list may differ from the old one in both length
     * and content, so no narrower change notice would fit.
     */
    public void setCpuData(List<CpuItem> cpuData) {
        this.cpuData = cpuData;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder<ItemCpuBinding> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row gets explicit params.
        ItemCpuBinding bind = ItemCpuBinding.inflate(LayoutInflater.from(mContext));
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bind.getRoot().setLayoutParams(layoutParams);
        return new ViewHolder<ItemCpuBinding>(bind);
    }

    @Override
    public void onBindViewHolder(ViewHolder<ItemCpuBinding> holder, int position) {
        holder.itemView.setTag(position);
        CpuItem cpuItem = cpuData.get(position);
        // The value of getBfb is joined with a percent sign, so a value of 37 is shown as 37%.
        holder.view.tvBfb.setText(cpuItem.getBfb() + "%");
        holder.view.tvMhz.setText(cpuItem.getMhz());
        holder.view.tvTitle.setText(cpuItem.getTitle());
        holder.view.tvFw.setText(cpuItem.getFw());
        // Every bind builds a fresh data set, so a recycled row never keeps the bars of the item
        // it showed before.
        initChart(holder.view.chart1, cpuItem.getEntries(), cpuItem.getColors());
    }

    /**
     * The colors list is unboxed into an int array before use, so both the list and each of its
     * elements must be non-null.
     */
    private void initChart(BarChart barChart, ArrayList<BarEntry> entries, List<Integer> colors) {
        BarDataSet barDataSet = new BarDataSet(entries, null);
        // MPAndroidChart picks each bar's color by its index modulo the number of colors, so two
        // colors over four bars alternate.
        barDataSet.setColors(colors.stream().mapToInt(Integer::intValue).toArray());
        barDataSet.setDrawValues(false);
        barDataSet.setLabel(null);
        BarData barData = new BarData(barDataSet);
        barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // With an empty label list, every index falls outside the formatter's range and gets no
        // text, so the x axis shows no labels.
        barChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(new ArrayList<String>()));
        barChart.getXAxis().setDrawGridLines(false);
        barChart.getXAxis().setTextColor(Color.GRAY);
        barChart.getXAxis().setTextSize(12f);
        barChart.getXAxis().setAxisLineWidth(12f);
        barChart.getXAxis().setAxisLineColor(Color.TRANSPARENT);
        // Fixing the left axis to 0–100 keeps bar heights comparable across rows: a value of 50
        // always fills half of the chart's height.
        barChart.getAxisLeft().setAxisMaximum(100f);
        barChart.getAxisLeft().setAxisMinimum(0f);
        //隐藏右边y轴信息
        barChart.getAxisRight().setEnabled(false);
        //隐藏左边y轴信息
        barChart.getAxisLeft().setEnabled(false);
        barChart.getDescription().setEnabled(false);
        barChart.setBackgroundColor(Color.WHITE);
        barChart.setNoDataText("暂无数据");
        barChart.setDragEnabled(false);
        barChart.setScaleEnabled(false);
        barChart.setDrawBorders(false);
        // Drag, scale, pinch and touch are all off, so the chart ignores every gesture.
        barChart.setTouchEnabled(false);
        barChart.setPinchZoom(false);
        barChart.setData(barData);
        Legend legend = barChart.getLegend();
        legend.setEnabled(false);
    }

    @Override
    public int getItemCount() {
        return cpuData.size();
    }

}
