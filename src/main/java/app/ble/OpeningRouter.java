package app.ble;

import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.NetworkTriggerHelper;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;

import kotlin.jvm.internal.Intrinsics;

public final class OpeningRouter {
    public static final OpeningRouter INSTANCE = new OpeningRouter();

    private OpeningRouter() {
    }

    public static final boolean routeOpening(Context context, OpeningTrigger openingTrigger, OpeningType openingType, Reader reader, NetworkOpeningHandler networkBleHandler, NetworkFailureCallback networkFailCallback) {
        Intrinsics.checkParameterIsNotNull(openingTrigger, StringDecoder.decode("", 'L', '\u0005'));
        Intrinsics.checkParameterIsNotNull(openingType, StringDecoder.decode("", '\u00a3', '\u0001'));
        Intrinsics.checkParameterIsNotNull(reader, StringDecoder.decode("", '\u00a2', '\u0002'));
        Intrinsics.checkParameterIsNotNull(networkBleHandler, StringDecoder.decodeWithOffset("", '8', '\'', '\u0003'));
        if (openingTrigger.getConnectionMode() == OpeningTrigger.ConnectionMode.BLE_ONLY) {
            return true;
        }
        boolean ret = true;
        boolean isNetwork = context != null ? NetworkTriggerHelper.isNetworkAvailable(context) : true;
        if (reader.isNetworkSupported() && isNetwork) {
            if (openingTrigger.getNetworkCondition() == null || openingTrigger.getNetworkCondition().shoudlUseNetwork(reader)) {
                networkBleHandler.run(reader, openingType, openingTrigger.failedNetworkShouldFallbackToBle() && openingTrigger.getConnectionMode() != OpeningTrigger.ConnectionMode.NETWORK_ONLY);
                return false;
            }
            if (openingTrigger.getConnectionMode() == OpeningTrigger.ConnectionMode.NETWORK_ONLY) {
                if (networkFailCallback != null) {
                    networkFailCallback.run();
                }
                return false;
            }
        } else if (openingTrigger.getConnectionMode() == OpeningTrigger.ConnectionMode.NETWORK_ONLY) {
            if (networkFailCallback != null) {
                networkFailCallback.run();
            }
            return false;
        }
        return ret;
    }
}
