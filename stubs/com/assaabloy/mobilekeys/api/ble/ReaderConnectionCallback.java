/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.mobilekeys.api, not served): called members only. */
package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

import app.ble.EventReceiverImpl;
import app.ble.ReaderSessionEvent;

/** Delivers the reader session events of the project's EventDispatcher to a ReaderConnectionListener. */
public class ReaderConnectionCallback extends EventReceiverImpl<ReaderConnectionListener> {
    public ReaderConnectionCallback(Context context) {
        super(context, ReaderSessionEvent.class, (listener, event) -> ((ReaderSessionEvent) event).deliverTo(listener));
    }
}
