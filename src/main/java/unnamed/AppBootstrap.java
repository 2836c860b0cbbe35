package unnamed;

import android.os.Looper;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Start-up settings of the libraries, run once by MainApp.onCreate.
 */
public class AppBootstrap {

    /**
     * Results are handed to the main thread with asynchronous messages, which the main looper
     * does not hold back behind layout passes.
     */
    public static void init() {
        RxAndroidPlugins.setInitMainThreadSchedulerHandler(
                scheduler -> AndroidSchedulers.from(Looper.getMainLooper(), true));
    }
}
