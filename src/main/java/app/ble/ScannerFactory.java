package app.ble;

import android.content.Context;
import android.os.Build;

public class ScannerFactory {

    public BleScanController createScanner(Context context, BleScheduler executor, ScanSession sessionInfo, ScanCallback2 callback) {
        var version = Build.VERSION.SDK_INT;
        if (version > 23) {
            return new ScannerApi24(context, executor, sessionInfo, callback);
        }

        if (version >= 21) {
            return new ScannerApi21(context, executor, sessionInfo, callback);
        }

        if (version < 18) {
            String msg = StringCipher.decode("", '\u009b', '\u0003');
            throw new IllegalStateException(msg);
        } else {
            return new ScannerLegacy(context, executor, sessionInfo, callback);
        }
    }
}
