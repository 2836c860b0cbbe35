/*
 * Static setters that write MainApp's injected fields directly, one field each, so those fields
 * must be reachable from this package.
 */
package unnamed;

import android.app.Activity;

import com.zenlatia.MainApp;
import com.zenlatia.NetworkReceiver;

/**
 * Sets the @Inject fields of MainApp.
 */
public final class MainAppInjector {

    public static void injectActivityInjector(MainApp instance, DispatchingInjector<Activity> activityInjector) {
        instance.activityInjector = activityInjector;
    }

    public static void injectSiteConfig(MainApp instance, SiteConfig appConfig) {
        instance.appConfig = appConfig;
    }

    public static void injectAppDependency(MainApp instance, NetworkReceiver connectivityReceiver) {
        // The method and field names differ: injectAppDependency sets connectivityReceiver.
        instance.connectivityReceiver = connectivityReceiver;
    }
}
