/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.mobilekeys.api, not served): called members only. */
package com.assaabloy.mobilekeys.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import app.ble.AccessManager;
import app.ble.EventDispatcher;

import app.ble.MobileKeysAccessProvider;
import app.ble.MobileKeysScanProvider;
import app.ble.ScanManager;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.SeosSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The endpoint: its setup state is kept in preferences. The key server (TSM) is not part of this build: the endpoint
 * holds the one key its invitation code issued, named after that code. Reader sessions run against the stand-in Seos
 * applet (SeosSession).
 */
class MobileKeysImpl implements MobileKeys, MobileKeysScanProvider, MobileKeysAccessProvider {
    private static final String PREFS = "mobilekeys_endpoint";
    private static final String KEY_INVITATION = "invitation_code";
    private final Context context;
    private final SharedPreferences prefs;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ScanManager scanManager = new ScanManager();
    private final AccessManager accessManager = new AccessManager();

    MobileKeysImpl(Context context, ApiConfiguration configuration) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public void applicationStartup(MobileKeysCallback callback) {
        main.post(callback::handleMobileKeysTransactionCompleted);
    }

    @Override
    public void endpointSetup(MobileKeysCallback callback, String invitationCode, EndpointSetupConfiguration configuration) {
        if (invitationCode == null || invitationCode.isEmpty()) {
            fail(callback, MobileKeysApiErrorCode.INVALID_INVITATION_CODE, "no invitation code");
            return;
        }
        prefs.edit().putString(KEY_INVITATION, invitationCode).apply();
        main.post(callback::handleMobileKeysTransactionCompleted);
    }

    @Override
    public void endpointUpdate(MobileKeysCallback callback) {
        if (!isSetUp()) {
            fail(callback, MobileKeysApiErrorCode.ENDPOINT_NOT_SETUP, "endpoint not set up");
            return;
        }
        main.post(callback::handleMobileKeysTransactionCompleted);
    }

    @Override
    public boolean isEndpointSetupComplete() {
        return isSetUp();
    }

    @Override
    public List<MobileKey> listMobileKeys() throws MobileKeysException {
        requireSetUp();
        List<MobileKey> keys = new ArrayList<>();
        keys.add(new MobileKey(prefs.getString(KEY_INVITATION, null)));
        return keys;
    }

    @Override
    public ReaderSession openReaderSession() throws MobileKeysException {
        requireSetUp();
        return new SeosSession();
    }

    @Override
    public void scheduleReadback() {
    }

    @Override
    public ScanManager getScanManager() {
        return scanManager;
    }

    @Override
    public AccessManager getAccessManager() {
        return accessManager;
    }

    @Override
    public EventDispatcher getEventDispatcher() {
        return EventDispatcher.getInstance(context);
    }

    private boolean isSetUp() {
        return prefs.contains(KEY_INVITATION);
    }

    private void requireSetUp() throws MobileKeysException {
        if (!isSetUp()) {
            throw new MobileKeysException(MobileKeysApiErrorCode.ENDPOINT_NOT_SETUP, "endpoint not set up");
        }
    }

    private void fail(MobileKeysCallback callback, MobileKeysApiErrorCode code, String message) {
        MobileKeysException error = new MobileKeysException(code, message);
        main.post(() -> callback.handleMobileKeysTransactionFailed(error));
    }
}
