package unnamed;

import android.content.Context;
import android.widget.MediaController;

/**
 * The playback controls of the app's video player.
 */
public class AppMediaController extends MediaController {

    public AppMediaController(Context context) {
        super(context);
    }
}
