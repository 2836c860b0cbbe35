package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Holds the overlay of a host view group; one holder per host while it is in use. The map keeps
 * its holders weakly, since a holder references its host.
 */
public class ViewOverlayHolder {
    public static final WeakHashMap<ViewGroup, WeakReference<ViewOverlayHolder>> HOLDERS = new WeakHashMap<>();

    public final ViewGroup hostView;
    public final View requestingView;
    public final ViewGroupOverlay overlayView;

    public ViewOverlayHolder(Context context, ViewGroup hostView, View requestingView) {
        this.hostView = hostView;
        this.requestingView = requestingView;
        this.overlayView = hostView.getOverlay();
    }

    /** The holder of the group's overlay, made on first use. */
    public static ViewOverlayHolder from(ViewGroup viewGroup) {
        synchronized (HOLDERS) {
            WeakReference<ViewOverlayHolder> held = HOLDERS.get(viewGroup);
            ViewOverlayHolder holder = held == null ? null : held.get();
            if (holder == null) {
                holder = new ViewGroupHolder(viewGroup.getContext(), viewGroup, viewGroup);
                HOLDERS.put(viewGroup, new WeakReference<>(holder));
            }
            return holder;
        }
    }
}
