/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.mobilekeys.api, not served): called members only. */
package com.assaabloy.mobilekeys.api;

import android.content.Context;

import app.ble.ReaderConnectionImpl;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.network.NetworkReaderController;

/** Entry of the SDK: after initialize it hands out the endpoint (MobileKeys) and the project's own reader connection (app.ble). */
public class MobileKeysApi {
    private static MobileKeysApi instance;
    private MobileKeys mobileKeys;
    private ReaderConnectionController readerConnectionController;

    public static synchronized MobileKeysApi getInstance() {
        if (instance == null) {
            instance = new MobileKeysApi();
        }
        return instance;
    }

    public synchronized void initialize(Context context, ApiConfiguration apiConfiguration, ScanConfiguration scanConfiguration) {
        Context app = context.getApplicationContext();
        mobileKeys = new MobileKeysImpl(app, apiConfiguration);
        readerConnectionController = new ReaderConnectionImpl(app, scanConfiguration, apiConfiguration.getNfcParameters(), new NetworkReaderController(app));
    }

    public boolean isInitialized() {
        return mobileKeys != null;
    }

    public MobileKeys getMobileKeys() {
        return mobileKeys;
    }

    public ReaderConnectionController getReaderConnectionController() {
        return readerConnectionController;
    }
}
