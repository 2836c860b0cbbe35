/*
 * Exposes one constant that tells whether the device runs Android API level 27 (O_MR1) or newer.
 */
package unnamed;

import android.os.Build;

public interface VersionChecks {

    boolean isOreoMr1OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;

}
