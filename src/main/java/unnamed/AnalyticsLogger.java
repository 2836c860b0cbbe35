/*
 * Sends each named event and its parameters to Firebase Analytics through the application
 * instance.
 */
package unnamed;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenlatia.MainApp;

/**
 * Sends app events to analytics.
 */
public class AnalyticsLogger {

    public static void logEvent(String name, Bundle params) {
        FirebaseAnalytics.getInstance(MainApp.getInstance()).logEvent(name, params);
    }
}
