/*
 * Keeps one set of location updates in static state: the manager, the platform listener and the
 * current GpsListener. requestLocation checks permission and picks the GPS provider, or else the
 * network provider. It then stops any earlier updates, delivers the last known position at once
 * and requests updates on the main looper. stopUpdates removes those updates and clears the
 * current listener.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Follows the device position for one listener at a time, until stopped or replaced. Without the
 * location permission it asks for it (when prompt is set) with the given request code: the
 * caller asks again once the result arrives. With location turned off the listener hears
 * onGpsDisabled.
 */
public class GpsHelper {

    /**
     * Every callback has an empty default, so a listener implements only what it uses. Each
     * position is given to all four position callbacks.
     */
    public interface GpsListener {
        default void onGpsEnabled() {}

        default void onGpsDisabled() {}

        default void onLocating() {}

        default void onLocationFound(double latitude, double longitude, float accuracy) {}

        default void onLocationReceived(double latitude, double longitude, float accuracy) {}

        default void onNewLocation(double latitude, double longitude, float accuracy) {}

        default void onLocationUpdate(double latitude, double longitude, float accuracy) {}

        default void onLocationStopped() {}

        default void onLocationError() {}
    }

    /**
     * Shared by all callers; the two methods that change these fields are synchronized on the
     * class.
     */
    private static LocationManager locationManager;
    private static LocationListener updates;
    private static GpsListener current;

    public static void start(GpsListener listener, boolean prompt, Activity activity, int requestCode) {
        requestLocation(listener, prompt, activity, requestCode);
    }

    public static void stop() {
        stopUpdates();
    }

    @SuppressLint("MissingPermission")
    public static synchronized void requestLocation(final GpsListener listener, boolean prompt, Activity activity, int requestCode) {
        if (activity == null) return;
        // Fine or coarse permission is enough on its own; only when both are missing does it
        // prompt or report an error.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (prompt) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
            } else {
                listener.onLocationError();
            }
            // Returns without waiting: the permission result goes to the activity, not here.
            return;
        }
        LocationManager manager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // GPS is preferred; e.g. with GPS off and the network provider on, the network provider is
        // used.
        String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                : manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
        if (provider == null) {
            listener.onGpsDisabled();
            return;
        }
        // The earlier platform listener is removed before the new one is installed, so it stops
        // reporting.
        stopUpdates();
        listener.onGpsEnabled();
        listener.onLocating();
        locationManager = manager;
        current = listener;
        updates = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                deliver(listener, location);
            }

            @Override
            public void onProviderDisabled(String name) {
                // Only the listener that is still current stops updates, so a replaced listener
                // that sees a provider turn off cannot stop its successor's updates.
                if (current == listener) {
                    stopUpdates();
                    listener.onLocationStopped();
                }
            }

            @Override
            public void onProviderEnabled(String name) {}

            @Override
            public void onStatusChanged(String name, int status, Bundle extras) {}
        };
        try {
            // The cached position, if any, arrives before the first fresh update.
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) deliver(listener, last);
            // Updates come no more often than every 5000 ms, only after a move of at least 10 m,
            // and on the main thread.
            manager.requestLocationUpdates(provider, 5000, 10, updates, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // A revoked permission or an unknown provider undoes the setup before the error is
            // reported.
            stopUpdates();
            listener.onLocationError();
        }
    }

    public static synchronized void stopUpdates() {
        // removeUpdates is skipped when nothing was started; updates and current are cleared in
        // every case.
        if (locationManager != null && updates != null) {
            locationManager.removeUpdates(updates);
        }
        updates = null;
        current = null;
    }

    private static void deliver(GpsListener listener, Location location) {
        // Reads the fix once, then calls the four position callbacks in this order.
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        float accuracy = location.getAccuracy();
        listener.onLocationFound(lat, lng, accuracy);
        listener.onLocationReceived(lat, lng, accuracy);
        listener.onNewLocation(lat, lng, accuracy);
        listener.onLocationUpdate(lat, lng, accuracy);
    }
}
