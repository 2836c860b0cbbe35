package unnamed;

import android.view.View;

/** Visits views; OnEventListener hears of events bound to them. */
public interface ViewVisitor {
    interface OnEventListener {
        void onEvent(View view, String eventName, boolean debounce);
    }
}
