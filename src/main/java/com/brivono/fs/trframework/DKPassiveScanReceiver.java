/*
 * Supplies the shared Bluetooth scanner to the base scan receiver. When the framework has no
 * scanner yet, it sends a local broadcast asking for a framework instance.
 */
package com.brivono.fs.trframework;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.LogUtils;
import unnamed.ScanReceiverBase;

@TargetApi(Build.VERSION_CODES.O)
public class DKPassiveScanReceiver extends ScanReceiverBase {
  @Override
  public BleScanner2 getScanner(Context context) {
    BleScanner2 scanner = TRFramework.getBluetoothScanner();

    if (scanner == null) {
      requestFrameworkInstance(context);
    }
    // The scanner was read before the request was sent, so a null result is still returned on this
    // call.
    return scanner;
  }

  public final void requestFrameworkInstance(Context context) {
    try {
      Intent intent = new Intent("com.onity.directkey.framework.notification.NEED_FRAMEWORK_INSTANCE");
      LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    } catch (Exception ex) {
      LogUtils.logWarning(DKPassiveScanReceiver.class, "notifyFrameworkNull", ex);
    }
  }
}
