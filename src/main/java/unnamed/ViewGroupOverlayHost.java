package unnamed;

import android.view.View;

/** An overlay of a view group that views can be put on and taken off. */
public interface ViewGroupOverlayHost {
    void attachView(View view);

    void detachView(View view);
}
