/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.*, not served): called members only. */
package com.assaabloy.seos.access.internal.util;

public final class HexUtils {
    private HexUtils() {
    }

    public static String toHex(byte[] data) {
        return com.assaabloy.mobilekeys.common.tools.HexUtils.toHex(data);
    }
}
