package unnamed;

import android.location.Location;

/**
 * The last position the app received, kept for the screens that search around it.
 */
public class LocationCache {
    private static LocationCache instance;
    private Location lastLocation;

    public static synchronized LocationCache getInstance() {
        if (instance == null) {
            instance = new LocationCache();
        }
        return instance;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(Location location) {
        lastLocation = location;
    }
}
