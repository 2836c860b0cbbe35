/*
 * Builds the dependency component from the Robolectric application and checks the results on real
 * objects: the injected config must carry the application's app_code string, MainApp must get a
 * connectivity receiver, and MainActivity must get its API through app.getActivity(). An activity
 * class with no bound subcomponent is refused with IllegalArgumentException.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.app.Application;

import com.zenlatia.MainApp;
import com.zenlatia.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The component injects MainApp, then each activity through the subcomponent bound to its class. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppComponentTest {

    @Test
    public void injectsTheAppAndDispatchesActivitiesByClass() {
        Application application = RuntimeEnvironment.getApplication();
        MainApp app = new MainApp();
        AppComponent.builder().application(application).build().injectApp(app);
        assertEquals(application.getString(com.touchcamp.R.string.app_code), app.appConfig.getCode());
        assertNotNull(app.connectivityReceiver);

        MainActivity activity = new MainActivity();
        app.getActivity().inject(activity);
        assertNotNull(activity.luApi);
        assertThrows(IllegalArgumentException.class, () -> app.getActivity().inject(new Activity()));
    }

    @Test
    public void aComponentNeedsItsApplication() {
        // Building without an application fails with IllegalStateException, while passing null
        // fails at once with NullPointerException.
        assertThrows(IllegalStateException.class, () -> AppComponent.builder().build());
        assertThrows(NullPointerException.class, () -> AppComponent.builder().application(null));
    }
}
