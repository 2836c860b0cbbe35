/*
 * Reports facts about the running app and the device as plain strings, for the TR framework. The
 * app name and version need the application Context, which is fetched by reflection and may be
 * absent; those two then return "". The battery and device text take a Context from the caller
 * instead.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

/**
 * Facts about the app and the phone that the TR framework reports.
 */
public final class PlatformInfo {
    /**
     * Reaches the hidden ActivityThread.currentApplication() by reflection, because the app-wide
     * getters are static and take no Context.
     */
    @SuppressLint("PrivateApi")
    private static Context app() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception ex) {
            return null;
        }
    }

    public static String getPlatform() { return "Android"; }

    public static String getOsVersion() { return Build.VERSION.RELEASE; }

    public static String getPackageName(Context context) { return context.getPackageName(); }

    public static String getAppName() {
        Context c = app();
        return c == null ? "" : String.valueOf(c.getApplicationInfo().loadLabel(c.getPackageManager()));
    }

    public static String getAppVersion() {
        Context c = app();
        // A package name that the PackageManager cannot find throws, and this try turns that into
        // an empty version.
        try {
            return c == null ? "" : c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (Exception ex) {
            return "";
        }
    }

    /** Battery level in percent and whether it charges, e.g. "80%, charging". */
    public static String getBatteryStatus(Context context) {
        // With a null receiver, this returns the last sticky ACTION_BATTERY_CHANGED intent without
        // registering anything, or null if none exists.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return "unknown";
        }
        // The -1 default marks a missing level, and Math.max below avoids dividing by a zero
        // scale. For example, level 40 on scale 50 gives 40*100/50 = 80, shown as "80%".
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1), scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging too, so a full phone plugged in reads "100%,
        // charging".
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        return (level < 0 ? "?" : String.valueOf(level * 100 / Math.max(scale, 1))) + "%" + (charging ? ", charging" : "");
    }

    public static String getDeviceDescription(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + ", " + getPlatform() + " " + getOsVersion() + ", " + getPackageName(context);
    }
}
