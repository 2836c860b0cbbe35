package unnamed;

import android.os.Bundle;

/**
 * The result of a permission request, passed from the activity to its fragments.
 */
public class LocationPermissionEvent {
    private final int requestCode;
    private final String[] permissions;
    private final int[] grantResults;
    private Bundle results;

    public LocationPermissionEvent(int requestCode, String[] permissions, int[] grantResults) {
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int[] getGrantResults() {
        return grantResults;
    }

    /** Extras the fragment that asked gives with the result. */
    public void attachResults(Bundle results) {
        this.results = results;
    }
}
