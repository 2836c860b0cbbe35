package com.brivono.fs.trframework;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.os.Looper;

import com.brivono.trserver.TrSyncServer;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.security.Security;
import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;

/** Shared fixtures of the TR framework tests: the sync server stand-in with one site, and waiting helpers. */
public final class TrTestSupport {
    public static final String AUTH_CODE = "JBSWY3DPEHPK3PXPJBSWY3DP";
    public static final String PIN = "1234";
    public static final long SERIAL = 1001, SYSTEM_CODE = 0xABCD;
    public static final byte[] KPIN = {11, 22, 33, 44, 55, 66, 77, 88, 99, 10, 20, 30, 40, 50, 60, 70};
    public static final byte[] PDA_KEY = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};

    public static Application app() {
        // Android's crypto provider has AES/CBC/ZeroBytePadding; the host JVM needs BouncyCastle for it.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        return RuntimeEnvironment.getApplication();
    }

    /** A cookie blob: number (BE16), type, 0, then type-specific fields written by the caller. */
    static byte[] blob(int number, int type, int length) {
        byte[] b = new byte[length];
        b[0] = (byte) (number >> 8);
        b[1] = (byte) number;
        b[2] = (byte) type;
        return b;
    }

    static void be32(byte[] b, int at, long v) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (v >> (24 - 8 * i));
        }
    }

    static JSONObject cookie(byte[] data, String name) throws Exception {
        return new JSONObject().put("Data", Base64.getEncoder().encodeToString(data)).put("DeviceName", name).put("PermissionId", 7);
    }

    /** The site's cookies: identity (0), config (1, with the encrypted kpin and a validity to year 2479), lock key (48), door (52), site key (51). */
    static JSONArray cookies() throws Exception {
        byte[] identity = blob(1, 0, 16);
        be32(identity, 4, 555);
        be32(identity, 8, SYSTEM_CODE);
        byte[] config = blob(2, 1, 40);
        System.arraycopy(KPIN, 0, config, 8, 16);
        config[29] = config[30] = config[31] = (byte) 0xFF;
        byte[] lockKey = blob(3, 48, 40);
        be32(lockKey, 4, SERIAL);
        System.arraycopy(PDA_KEY, 0, lockKey, 15, 18);
        byte[] door = blob(4, 52, 24);
        be32(door, 4, SERIAL);
        byte[] systemKey = blob(5, 51, 40);
        be32(systemKey, 4, SYSTEM_CODE);
        System.arraycopy(PDA_KEY, 0, systemKey, 15, 18);
        return new JSONArray().put(cookie(identity, "me")).put(cookie(config, "config")).put(cookie(lockKey, "key"))
                .put(cookie(door, "Room 101")).put(cookie(systemKey, "site"));
    }

    public static TrSyncServer startServer() throws Exception {
        JSONObject reg = new JSONObject().put("authCode", AUTH_CODE).put("pin", PIN)
                .put("kpin", Base64.getEncoder().encodeToString(KPIN)).put("syncToken", "token-1").put("keySerial", 555).put("cookies", cookies());
        TrSyncServer server = TrSyncServer.fromJson(new JSONObject().put("registrations", new JSONArray().put(reg)));
        server.start(0);
        return server;
    }

    /** Runs the main looper, 50 ms of its clock at a time, until the condition holds (background HTTP calls post their results there). */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** Bluetooth LE on and enabled, location on, the scan and location permissions granted. */
    public static void enableBluetooth() {
        Application app = app();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    /** Authorizes with the PIN; returns the error, null on success. */
    static TRError authorize(TrSyncServer server, String pin) throws Exception {
        TRError[] result = new TRError[1];
        boolean[] done = new boolean[1];
        TRFramework.getInstance().setAuthorizationCode(AUTH_CODE, server.baseUrl(), pin, e -> {
            result[0] = e;
            done[0] = true;
        });
        await(() -> done[0]);
        return result[0];
    }

    /** Init, authorize and a credentials sync; true when the cookies arrived. */
    static boolean setUpFramework(TrSyncServer server) throws Exception {
        if (TRFramework.initFramework(app(), "secret") != null || authorize(server, PIN) != null) {
            return false;
        }
        boolean[] synced = new boolean[1];
        await(() -> TRFramework.getInstance().getActiveSync() == null);
        SyncRequest request = SyncRequest.createManual(SyncType.TRSyncTypeCredentials);
        request.callback = e -> synced[0] = e == null;
        TRFramework.getInstance().executeSync(request);
        await(() -> synced[0]);
        return synced[0];
    }
}
