/*
 * Static helpers that read the sticky battery broadcast, StatFs on the data directory, Build and
 * Settings.Secure. Every call makes a fresh query with no caching. Sizes come back as text from
 * Formatter.formatFileSize, while the percent comes back as a raw float for a chart or bar.
 */
package bom.game.tools.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.format.Formatter;

/**
 * Device facts for the device-info screen and device registration. Storage figures are for the
 * internal data partition.
 */
public class DeviceUtils {

    /**
     * Battery temperature with its unit, e.g. "31.5℃". The sticky battery broadcast gives it in
     * tenths of a degree.
     */
    public static String batteryTemperature(Context context) {
        // Passing a null receiver returns the last sticky battery intent without registering
        // anything.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // With no intent or no extra the value is 0, which is shown as "0.0℃".
        int temperature = intent == null ? 0 : intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        // Example: 315 / 10f = 31.5, and string concatenation then gives "31.5℃".
        return temperature / 10f + "℃";
    }

    /**
     * Total internal storage.
     */
    public static String getInternalMemorySize(Context context) {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return Formatter.formatFileSize(context, statFs.getTotalBytes());
    }

    /**
     * Available internal storage.
     */
    public static String getAvailableInternalMemorySize(Context context) {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return Formatter.formatFileSize(context, statFs.getAvailableBytes());
    }

    /**
     * Used internal storage: total minus available.
     */
    public static String getUsedInternalMemorySize(Context context) {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Both figures come from one StatFs snapshot, so total and available are read at the same
        // moment.
        return Formatter.formatFileSize(context, statFs.getTotalBytes() - statFs.getAvailableBytes());
    }

    /**
     * Used share of internal storage in percent.
     */
    public static float getUsedInternalMemoryPercent(Context context) {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long total = statFs.getTotalBytes();
        // The cast to float happens before the division, so the share is not truncated to 0. For
        // example, 96 GB used of 128 GB gives 0.75 * 100 = 75.0.
        return (float) (total - statFs.getAvailableBytes()) / total * 100;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getAndroidID(Context context) {
        // From Android 8 on, this hex string differs for each app signing key and each user.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
