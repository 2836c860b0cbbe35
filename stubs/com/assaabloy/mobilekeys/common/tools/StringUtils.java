/* Stand-in for the proprietary mobile-keys SDK tools (com.assaabloy.mobilekeys.common, not served): called members only. */
package com.assaabloy.mobilekeys.common.tools;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
