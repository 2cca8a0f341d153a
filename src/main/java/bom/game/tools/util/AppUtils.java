/*
 * Static helpers that query the ActivityManager and the PackageManager and hold no state. Each
 * turns a failed lookup into a plain default, such as false, an empty string or 0, instead of
 * throwing.
 */
package bom.game.tools.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

import java.util.List;

/**
 * Facts about this app and other installed apps.
 */
public class AppUtils {

    /**
     * True when one of this app's processes is in the foreground.
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null; that case counts as not being in the foreground.
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Matches only a process whose name equals the package name. A process named with a
            // suffix, such as ":remote", is therefore ignored even when it is in the foreground.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && packageName.equals(process.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null package (not known yet) counts as not installed.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            // Flags 0 asks for the basic info only. Reaching the next line means this app's
            // PackageManager knows the package; on Android 11 and later, a package hidden by
            // visibility rules also throws and so reads as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getVersionName(Context context) {
        return getVersionName(context, context.getPackageName());
    }

    /**
     * Empty when the package is not installed, because callers use the result directly.
     */
    public static String getVersionName(Context context, String packageName) {
        try {
            // versionName itself can be null when the package declares none.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static long getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // PackageInfoCompat returns the long code on every API level, including
            // versionCodeMajor where the platform has it.
            return PackageInfoCompat.getLongVersionCode(packageInfo);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
