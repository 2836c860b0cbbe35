package com.brivono.fs.trframework;

import android.content.Context;

/**
 * RSSI helper the framework builds beside its scanner; its readings come from the sessions'
 * RSSI polling, so it holds nothing.
 */
public class RssiTool {
    public RssiTool(Context context, BluetoothStateReceiver receiver) {
    }
}
