package unnamed;

import android.content.Context;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Animates the rows of a result list with the platform's short animation time.
 */
public class ListItemAnimator extends DefaultItemAnimator {

    public ListItemAnimator(Context context) {
        long duration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        setAddDuration(duration);
        setRemoveDuration(duration);
        setMoveDuration(duration);
        setChangeDuration(duration);
    }
}
