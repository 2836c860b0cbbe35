/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.*, not served): called members only. */
package com.assaabloy.mobilekeys.common.tools;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static byte[] copy(byte[] data) {
        return data == null ? null : data.clone();
    }
}
