/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.mobilekeys.api, not served): called members only. */
package com.assaabloy.mobilekeys.api.ble;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.ble.KeyScanService;
import com.assaabloy.mobilekeys.api.util.AndroidComponentUtil;

/** The scanning service: the project's app.ble.KeyScanService, started and stopped from here. */
public class BleScanService extends KeyScanService {
    public static void startForegroundScanning(Context context, Notification notification) {
        Intent intent = new Intent(context, BleScanService.class).putExtra(KeyScanService.NOTIFICATION_KEY, notification);
        AndroidComponentUtil.toggleComponent(context, BleScanService.class, true);
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void startScanning(Context context) {
        AndroidComponentUtil.toggleComponent(context, BleScanService.class, true);
        context.startService(new Intent(context, BleScanService.class));
    }

    public static void stopScanning(Context context) {
        KeyScanService.stop(context);
    }
}
