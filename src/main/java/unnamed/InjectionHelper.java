/*
 * Looks up the activity injector from the application and applies it to the activity. An
 * application that is not an ActivityProvider, or that gives a null injector, is rejected before
 * any injection.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;

/**
 * Injects an activity through its Application, which must be an ActivityProvider.
 */
public final class InjectionHelper {

    public static void inject(Activity activity) {
        Application application = activity.getApplication();
        if (!(application instanceof ActivityProvider)) {
            throw new RuntimeException(application.getClass().getCanonicalName() + " does not implement " + ActivityProvider.class.getCanonicalName());
        }
        Optional<Activity> injector = ((ActivityProvider) application).getActivity();
        Preconditions.checkNotNull(injector, "getActivity() returned null");
        injector.inject(activity);
    }
}
