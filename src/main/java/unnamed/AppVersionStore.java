package unnamed;

import org.json.JSONObject;

/**
 * The portal version of the current visit (its site login's "version") and the listeners that
 * join the portal screens: page loads, back, navigation between the portal's fragments, and the
 * map opened from the portal.
 */
public class AppVersionStore {

    public interface UrlListener {
        void onUrl(String url);
    }

    public interface BackListener {
        void onBack();
    }

    public interface NavigationListener {
        void navigate(String currFragment, String nextFragment, JSONObject parameters);
    }

    public interface MapListener {
        void onMapOpen(JSONObject parameters);
    }

    private static AppVersionStore instance;

    public UrlListener urlListener;
    public BackListener backListener;
    public NavigationListener navigator;
    public MapListener mapListener;
    public MapListener mapFallbackListener;
    private int version;

    public static synchronized AppVersionStore getInstance() {
        if (instance == null) {
            instance = new AppVersionStore();
        }
        return instance;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * 0 for the first portal version (the legacy map), 1 for the later ones.
     */
    public int getAppType() {
        return version <= 1 ? 0 : 1;
    }

    public void setNavigationListener(NavigationListener listener) {
        navigator = listener;
    }

    public void subscribePageLoad(UrlListener listener) {
        urlListener = listener;
    }

    public void subscribeGoBack(BackListener listener) {
        backListener = listener;
    }

    /** The open map shows the POI the portal asks for. */
    public void setMapListener(MapListener listener) {
        mapListener = listener;
    }

    /** The open map selects the path the portal asks for. */
    public void setMapFallbackListener(MapListener listener) {
        mapFallbackListener = listener;
    }
}
