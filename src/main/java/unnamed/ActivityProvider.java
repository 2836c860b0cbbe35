package unnamed;

import android.app.Activity;

public interface ActivityProvider {

    o1<Activity> getActivity();

}
