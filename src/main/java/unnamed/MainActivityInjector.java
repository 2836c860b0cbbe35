package unnamed;

import com.zenlatia.Api;
import com.zenlatia.ui.MainActivity;

/**
 * Sets the @Inject fields of MainActivity.
 */
public final class MainActivityInjector {

    public static void injectLuApi(MainActivity instance, Api.LuApi luApi) {
        instance.luApi = luApi;
    }
}
