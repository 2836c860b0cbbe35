package app.ble;

import android.content.Context;
import android.os.Build;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;


public class ScannerFactory {

    public BleScanController createScanner(Context context, BleScheduler executor, ScanSession sessionInfo, ScanConfiguration callback) {
        var version = Build.VERSION.SDK_INT;
        if (version > 23) {
            return new TimedScanner(context, executor, sessionInfo, callback);
        }

        if (version >= 21) {
            return new AndroidBleScanController(context, executor, sessionInfo, callback);
        }

        if (version < 18) {
            String msg = StringCipher.decode("", '\u009b', '\u0003');
            throw new IllegalStateException(msg);
        } else {
            return new LegacyBleScanner(
context, executor, sessionInfo, callback);
        }
    }
}
