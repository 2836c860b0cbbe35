package app.ble;

import android.content.Context;
import android.os.Build;

import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.Map;

public class CentralManagerFactory {

    public BleScanner createScanner(Context contextInit, BleScheduler schedulerInit, Map<Integer, UuidPair> serviceCodePairsInit,
                                    ScanOptions scanOptionsInit, BleConnectionConfig connectionConfigInit, BleConnectionConfig.ConnectionMode connectionModeInit){
        if (Build.VERSION.SDK_INT >= 26)
            return new ScannerApi26(contextInit, schedulerInit, serviceCodePairsInit, scanOptionsInit, connectionConfigInit, connectionModeInit);
        if (Build.VERSION.SDK_INT >= 23)
            return new BleGattConnector(contextInit, schedulerInit, serviceCodePairsInit, scanOptionsInit, connectionConfigInit, connectionModeInit);
        if (Build.VERSION.SDK_INT >= 21)
            return new ScannerApi21(contextInit, schedulerInit, serviceCodePairsInit, scanOptionsInit, connectionConfigInit, connectionModeInit);

        return new ScannerLegacy(contextInit, schedulerInit, serviceCodePairsInit, scanOptionsInit, connectionConfigInit, connectionModeInit);
    }
}
