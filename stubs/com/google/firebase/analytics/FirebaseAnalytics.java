// Stand-in for com.google.firebase:firebase-analytics (not served on Maven Central): the members the app calls.
// Events go to the device log with the current user id instead of the Analytics backend.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private String userId;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("Analytics", name + " user=" + userId + " " + params);
    }
}
