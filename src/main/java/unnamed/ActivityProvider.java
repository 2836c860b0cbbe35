/*
 * Exposes a single method that returns an Optional of Activity.
 */
package unnamed;

import android.app.Activity;

public interface ActivityProvider {

    Optional<Activity> getActivity();

}
