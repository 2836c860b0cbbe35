/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.mobilekeys.api, not served): called members only. */
package com.assaabloy.mobilekeys.api;

/** The SDK's resources; its values live in the app's res/values/mobilekeys.xml. */
public final class R {
    public static final class string {
        public static final int networkreaderscheme = com.touchcamp.R.string.networkreaderscheme;
    }
}
