package unnamed;

import android.app.Application;

import com.zenlatia.MainApp;

/**
 * The application component: built from the Application, it injects MainApp.
 */
public interface MainAppComponent {

    void inject(MainApp mainApp);

    MainApp injectApp(MainApp mainApp);

    interface Builder {
        Builder application(Application application);

        MainAppComponent build();
    }
}
