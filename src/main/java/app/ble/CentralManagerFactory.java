/*
 * Picks the GATT connector for the running Android API level and passes all six arguments through
 * unchanged.
 */
package app.ble;

import android.content.Context;
import android.os.Build;

import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.Map;

public class CentralManagerFactory {

    public BleConnection createScanner(Context contextInit, BleScheduler schedulerInit, Map<Integer, UuidPair> serviceCodePairsInit,
                                    ConnectionEventListener scanOptionsInit, BleConnectionConfig connectionConfigInit, BleConnectionConfig.ConnectionMode connectionModeInit){
        // Checks run from newest to oldest, so the first match wins; e.g. API 24 fails the 26
        // check and gets BleGattConnector, and anything below 21 falls through to the plain
        // GattConnector.
        if (Build.VERSION.SDK_INT >= 26)
            return new ConfiguredGattConnector(contextInit, schedulerInit, serviceCodePairsInit, scanOptionsInit, connectionConfigInit, connectionModeInit);
        if (Build.VERSION.SDK_INT >= 23)
            return new BleGattConnector(contextInit, schedulerInit, serviceCodePairsInit, scanOptionsInit, connectionConfigInit, connectionModeInit);
        if (Build.VERSION.SDK_INT >= 21)
            return new LollipopGattConnector(contextInit, schedulerInit, serviceCodePairsInit, scanOptionsInit, connectionConfigInit, connectionModeInit);

        return new GattConnector(
contextInit, schedulerInit, serviceCodePairsInit, scanOptionsInit, connectionConfigInit, connectionModeInit);
    }
}
