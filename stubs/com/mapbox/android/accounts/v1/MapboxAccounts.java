package com.mapbox.android.accounts.v1;

import java.util.UUID;

/**
 * Stand-in for mapbox-android-accounts (not served): the Maps SDK's billing tokens. Only what
 * com.mapbox.mapboxsdk.AccountsManager calls: a new end-user id and a maps SKU token made from it.
 */
public class MapboxAccounts {

    public static String obtainEndUserId() {
        return UUID.randomUUID().toString();
    }

    public static String obtainMapsSkuUserToken(String endUserId) {
        return "100" + Long.toString(System.currentTimeMillis(), 36) + endUserId;
    }
}
