/*
 * Holds the display data for one CPU row: the title, the text fields bfb, mhz and fw, and the bar
 * entries and matching colours for its chart.
 */
package bom.game.tools.item;

import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.List;

public class CpuItem {

    private String title;
    private String bfb;
    private String mhz;
    private String fw;


    /**
     * mEntries and colors keep the references passed in, so later changes the caller makes to
     * those lists also show in this item.
     */
    private ArrayList<BarEntry> mEntries;
    private List<Integer> colors;

    public CpuItem(String title, String bfb, String mhz, String fw, ArrayList<BarEntry> mEntries, List<Integer> colors) {
        this.title = title;
        this.bfb = bfb;
        this.mhz = mhz;
        this.fw = fw;
        this.mEntries = mEntries;
        this.colors = colors;
    }

    /**
     * Colours have no setter; they change only through the constructor or by changing the list
     * returned here.
     */
    public List<Integer> getColors() {
        return colors;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBfb() {
        return bfb;
    }

    public void setBfb(String bfb) {
        this.bfb = bfb;
    }

    public String getMhz() {
        return mhz;
    }

    public void setMhz(String mhz) {
        this.mhz = mhz;
    }

    public String getFw() {
        return fw;
    }

    public void setFw(String fw) {
        this.fw = fw;
    }

    public ArrayList<BarEntry> getEntries() {
        return mEntries;
    }

    public void setEntries(ArrayList<BarEntry> mEntries) {
        this.mEntries = mEntries;
    }
}
