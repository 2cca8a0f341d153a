/*
 * Shows a device information screen with brand and model, hardware name, OS release and API level,
 * screen size, battery capacity and temperature, and refresh rate, followed by live per-core CPU
 * load and memory and storage use. onCreate fills the fixed fields once and then starts a
 * background thread. About once a second, while the activity is not destroyed, that thread reads
 * each core's cpufreq files, adds a bar to that core's five-bar history, and posts sorted CpuItems
 * with fresh memory and storage figures to the UI thread. mMap and mMapColor keep per-core bar and
 * color histories across passes, keyed by core title, and mJs is the shared x position of the next
 * bar. The static helpers read sysfs and procfs text, format byte counts and query battery
 * capacity.
 */
package bom.game.tools.activity.more;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import bom.game.tools.activity.BaseAppCompatActivity;
import bom.game.tools.adapter.normal.CpuAdapter;
import bom.game.tools.databinding.ActivityDeviceInfoBinding;
import bom.game.tools.item.CpuItem;
import bom.game.tools.util.DeviceUtils;

import com.github.mikephil.charting.data.BarEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class DeviceInfoActivity  extends BaseAppCompatActivity {

    private ActivityDeviceInfoBinding mBinding;
    private CpuAdapter mCpuAdapter;

    /**
     * Bar colors by load: blue under 30, yellow from 30 to under 80, and the third color at 80 and
     * above.
     */
    private final int colorBlue = Color.parseColor("#B4E1FF");
    private final int colorYellow = Color.parseColor("#FEC68D");
    private final int colorHigh = Color.parseColor("#FDAC97");

    private List<CpuItem> mList;
    /**
     * Per-core bar history keyed by a title such as 核心1, with mMapColor holding the matching bar
     * colors at the same indices. Only the polling thread reads or changes either map.
     */
    private Map<String,ArrayList<BarEntry>> mMap;
    private Map<String, List<Integer>> mMapColor;
    /**
     * X position of the next bar, shared by all cores. It starts at 4, after the four placeholder
     * bars at 0 to 3, and grows by one each pass.
     */
    private long mJs;
    /**
     * Cleared after the first UI update so the content is revealed only once.
     */
    private boolean isStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBinding = ActivityDeviceInfoBinding.inflate(getLayoutInflater());
        View view = mBinding.getRoot();
        setContentView(view);

        String name = Build.BRAND + " " + Build.MODEL;
        mBinding.tvSjxh.setText(name);

        String hardware = getHardware();
        mBinding.tvHardware.setText(hardware);

        String version = Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")";
        mBinding.tvVersion.setText(version);


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Shown as height*width in pixels, e.g. 2400*1080 on a portrait screen.
        mBinding.tvMetrics.setText(metrics.heightPixels+"*"+metrics.widthPixels);

        String batteryCapacity = getBatteryCapacity(this);
        // Shows 0mAh when the reflective capacity lookup fails.
        mBinding.tvDc.setText(batteryCapacity + "mAh");

        String wd = DeviceUtils.batteryTemperature(this);
        mBinding.tvWd.setText(wd);

        Display display = getWindowManager().getDefaultDisplay();
        float refreshRate = display.getRefreshRate();

        // The cast truncates, so 59.94 shows as 59Hz.
        mBinding.tvFps.setText( (int) refreshRate +"Hz" );

        // Two CPU cards per row.
        mBinding.rvCpu.setLayoutManager(new GridLayoutManager(this,2));

        mMap = new ArrayMap<>();
        mMapColor = new ArrayMap<>();
        mList = new ArrayList<>();
        mJs = 4;

        // Polls the per-core CPU frequencies and memory usage once a second
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The UI update and the one-second sleep only run when the directory listing is
                // non-null. The loop ends with the screen.
                while (!isDestroyed()){
                    mList.clear();
                    // Entries such as cpu0 and cpu1 are the cores. Entries such as cpufreq or
                    // cpuidle fail the digit check once "cpu" is removed.
                    File[] files = new File("/sys/devices/system/cpu/").listFiles();
                    if( null != files ){
                        for( File ele : files) {
                            String name = ele.getName();
                            if (name.startsWith("cpu")) {
                                String cpuCore = name.replace("cpu", "");
                                if (isNumeric(cpuCore))
                                {
                                    // The values are in kHz and are divided by 1000 for the MHz
                                    // text. A missing file reads as "0", so the parse still gets a
                                    // number.
                                    long curFreq = Long.parseLong(loadFromSDFile("/sys/devices/system/cpu/" + name + "/cpufreq/scaling_cur_freq"));
                                    long minFreq = Long.parseLong(loadFromSDFile("/sys/devices/system/cpu/" + name + "/cpufreq/cpuinfo_min_freq"));
                                    long  maxFreq = Long.parseLong(loadFromSDFile("/sys/devices/system/cpu/" + name + "/cpufreq/cpuinfo_max_freq"));
                                    // cpu0 becomes 核心1. listSort matches on this exact title form.
                                    String title = "核心" + (Integer.parseInt(cpuCore)+1);
                                    // Load as a percentage of max, measured from min. For example,
                                    // cur 1800000, min 300000 and max 2400000 give
                                    // 1500000/2400000*100 = 62 after truncation, which picks
                                    // yellow.
                                    int summary = (int) (((float)(curFreq-minFreq))/maxFreq*100);

                                    ArrayList<BarEntry> value ;
                                    List<Integer> color;
                                    if (mMap.get(title) != null) {
                                        value = mMap.get(title);
                                        color = mMapColor.get(title);
                                        // Drops the oldest bar and color so that, after the add
                                        // below, each core keeps five bars.
                                        if (value.size() >= 5)
                                        {
                                            value.remove(0);
                                            color.remove(0);
                                        }
                                    }else{
                                        // A newly seen core starts with four flat blue placeholder
                                        // bars at x 0 to 3, so its first real bar makes five.
                                        value = new ArrayList<>();
                                        color = new ArrayList<>();
                                        color.add(colorBlue);
                                        color.add(colorBlue);
                                        color.add(colorBlue);
                                        color.add(colorBlue);

                                        value.add(new BarEntry(0,1));
                                        value.add(new BarEntry(1,1));
                                        value.add(new BarEntry(2,1));
                                        value.add(new BarEntry(3,1));

                                    }
                                    // A load of 0 is drawn at height 1 so the bar stays visible,
                                    // while the card text still shows 0.
                                    value.add(new BarEntry(mJs,summary==0?1:summary));

                                    if (summary < 30){
                                        color.add(colorBlue);
                                    }else if (summary < 80){
                                        color.add(colorYellow);
                                    }else {
                                        color.add(colorHigh);
                                    }

                                    // The item gets copies, as the next pass changes value and
                                    // color while the shown cards may still read them.
                                    CpuItem cpuItem = new CpuItem(title,  summary + "", curFreq / 1000+"MHz",minFreq/1000 + "~"+maxFreq/1000+"MHz",new ArrayList<>(value),new ArrayList<>(color));
                                    mMap.put(title,value);
                                    mMapColor.put(title,color);
                                    mList.add(cpuItem);
                                }
                            }
                        }

                        // Sorted into a list of this pass's own, since the next pass clears mList.
                        List<CpuItem> cpuList = listSort(mList);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // This runs on the UI thread, so the adapter is created on the
                                // first pass only and is given each new list after that.
                                if (mCpuAdapter == null){
                                    mCpuAdapter = new CpuAdapter(DeviceInfoActivity.this,cpuList);
                                    mBinding.rvCpu.setAdapter(mCpuAdapter);
                                }else{
                                    mCpuAdapter.setCpuData(cpuList);
                                }

                                ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                                activityManager.getMemoryInfo(memoryInfo);
                                // Used share of RAM. For example, totalMem 8000000000 and availMem
                                // 3000000000 give 62.5, shown as 62.50% with progress 62.
                                float ramPercentage = ((float)(memoryInfo.totalMem -  memoryInfo.availMem) / memoryInfo.totalMem) * 100;

                                mBinding.pbNc.setMax(100);
                                mBinding.pbNc.setProgress((int) ramPercentage);
                                mBinding.tvNcAll.setText(number2String(memoryInfo.totalMem));
                                mBinding.tvNcZy.setText(number2String((memoryInfo.totalMem - memoryInfo.availMem)));
                                DecimalFormat df = new DecimalFormat("#.00");

                                mBinding.tvNcTitle.setText("运行内存 " + df.format(ramPercentage) + "%（"+ number2String(memoryInfo.availMem )+ "可用）");

                                float storagePercentage = DeviceUtils.getUsedInternalMemoryPercent(DeviceInfoActivity.this);
                                mBinding.tvCcAll.setText(DeviceUtils.getInternalMemorySize(DeviceInfoActivity.this));
                                mBinding.tvCcZy.setText(DeviceUtils.getUsedInternalMemorySize(DeviceInfoActivity.this));
                                mBinding.tvCcTitle.setText("存储空间 " +  df.format(storagePercentage) + "% （"+ DeviceUtils.getAvailableInternalMemorySize(DeviceInfoActivity.this)+ "可用）");

                                mBinding.pbCc.setMax(100);
                                mBinding.pbCc.setProgress((int) storagePercentage);
                                // Swaps the loading spinner for the content on the first update
                                // only.
                                if(isStart){
                                    isStart = false;
                                    mBinding.nsvView.setVisibility(View.VISIBLE);
                                    mBinding.pbProgress.setVisibility(View.GONE);
                                }
                            }
                        });

                        try {
                            Thread.sleep(1000);
                        }catch (InterruptedException e){
                            e.printStackTrace();
                        }
                    }
                    // Moves the shared x position on, so each pass's bars sit one step to the
                    // right of the previous pass's.
                    mJs++;
                }
            }
        }).start();
    }

    // Orders the items by core number
    private List<CpuItem> listSort(List<CpuItem> list){
        List<CpuItem> sortedItems = new ArrayList<>();
        // The outer index i looks for title 核心(i+1), and the inner loop scans the whole list for
        // it. The result therefore runs by core number from 1 up to the list size.
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.size(); j++) {
                CpuItem cpuItem = list.get(j);
                if (cpuItem.getTitle().equals("核心" + (i+1))){
                    sortedItems.add(cpuItem);
                }
            }
        }
        return sortedItems;
    }



    /**
     * Lines are joined with no separator. On any read failure it returns what was read so far, or
     * "0" when nothing was, so a core without cpufreq files parses as 0 instead of ending the loop.
     */
    public static String loadFromSDFile(String fileName){
        StringBuilder result = new StringBuilder();
        try{
            File file = new File(fileName);
            InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file),"UTF-8");
            BufferedReader br = new BufferedReader(inputStreamReader);

            String str;
            while((str = br.readLine()) != null){
                result.append(str);
            }

            br.close();
            inputStreamReader.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return result.length() == 0 ? "0" : result.toString();
    }


    /**
     * Matches the whole string against digits only, so "3" passes and "freq" fails.
     */
    public static boolean isNumeric(String str)
    {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * Steps by 1000, not 1024. 1500 gives 1.50KB and 3500000000 gives 3.50GB, while 1000 or less
     * stays in bytes, e.g. 1000B.
     */
    public static String number2String(long number) {
        DecimalFormat df = new DecimalFormat("#.00");

        if (number > 1000) {
            double kb = number / 1000.0F;
            if (kb > 1000) {
                double mb = kb / 1000;
                if (mb > 1000) {
                    double gb = mb / 1000;
                    if (gb > 1000) {
                        return df.format(gb / 1000) + "TB";
                    }
                    return df.format(gb) + "GB";
                }
                return df.format(mb) + "MB";
            }
            return df.format(kb) + "KB";
        }
        return number + "B";
    }


    /**
     * Builds the platform's internal PowerProfile by reflection and calls its getBatteryCapacity.
     * Any failure gives 0. The double is truncated, so 4000.0 becomes "4000".
     */
    public static String getBatteryCapacity(Context context) {
        Object mPowerProfile_ = null;
        double batteryCapacity = 0;
        final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";
        try {
            mPowerProfile_ = Class.forName(POWER_PROFILE_CLASS)
                    .getConstructor(Context.class).newInstance(context);
            batteryCapacity = (Double) Class
                    .forName(POWER_PROFILE_CLASS)
                    .getMethod("getBatteryCapacity")
                    .invoke(mPowerProfile_);
        } catch (Exception e) {
            e.printStackTrace();
            batteryCapacity = 0;
        }
        int power = (int) batteryCapacity;
        return String.valueOf(power);
    }

    /**
     * Parses "key : value" lines from /proc/cpuinfo into a map, skipping lines without a colon.
     * Keys are trimmed, spaces become underscores, and "model name" is renamed cpu_model. A key
     * repeated for each processor is overwritten, so the last one read wins, and any text after a
     * second colon is dropped.
     */
    public static Map<String, String> getCPUInfo() throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/cpuinfo"));
        String temp;
        String[] item;
        String key;
        Map<String,String> map = new HashMap<String, String>();
        while ((temp = bufferedReader.readLine()) != null){
            item = temp.split(":");
            if (item.length > 1){
                key = item[0].trim();
                key = key.replace(" ", "_");
                if (key.equals("model_name")) key = "cpu_model";
                map.put(key, item[1].trim());
            }
        }

        bufferedReader.close();
        return map;
    }

    /**
     * Prefers the Hardware line from /proc/cpuinfo and falls back to Build.HARDWARE in upper case
     * when that line is missing or empty. An IOException while reading gives an empty string.
     */
    private String getHardware() {
        try {
            Map<String,String> cpuInfo = getCPUInfo();

            String text = cpuInfo.get("Hardware");
            if( TextUtils.isEmpty( text ) ){
                text = Build.HARDWARE.toUpperCase();
            }
            return text ;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }
}
