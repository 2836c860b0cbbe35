/*
 * Defers an image load until an ImageView has been laid out with a real size, then requests the
 * image resized to exactly that size. The constructor registers the listener on the view's tree
 * observer; onPreDraw removes it after the one load, while cancel drops the callback and removes
 * it if the view and observer still exist.
 */
package unnamed;

import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.squareup.picasso.Callback;

import java.lang.ref.WeakReference;

public class ImagePreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    public Callback callback;

    public final ImageRequest requestManager;

    /**
     * Weak, so a pending listener does not keep the view alive; once cleared, both methods return
     * without acting.
     */
    public final WeakReference<ImageView> viewReference;

    public ImagePreDrawListener(ImageRequest requestManager, ImageView view, Callback callback) {
        this.requestManager = requestManager;
        this.viewReference = new WeakReference<>(view);
        this.callback = callback;
        view.getViewTreeObserver().addOnPreDrawListener(this);
    }

    public void cancel() {
        callback = null;
        ImageView view = viewReference.get();
        if (view == null) {
            return;
        }
        ViewTreeObserver observer = view.getViewTreeObserver();
        // A dead observer cannot be changed, so removal is skipped.
        if (!observer.isAlive()) {
            return;
        }
        observer.removeOnPreDrawListener(this);
    }

    @Override
    public boolean onPreDraw() {
        ImageView viewImageObs = this.viewReference.get();
        if (viewImageObs == null) {
            return true;
        }
        ViewTreeObserver observer = viewImageObs.getViewTreeObserver();
        if (!observer.isAlive()) {
            return true;
        }
        int width = viewImageObs.getWidth();
        int height = viewImageObs.getHeight();
        // Load only once the view has been laid out with a real size
        if (!(width <= 0 || height <= 0)) {
            observer.removeOnPreDrawListener(this);
            this.requestManager.unfit().resize(width, height).into(viewImageObs, callback);
        }
        // Always true, so the frame still draws; a 0x200 view keeps waiting, while a 300x200 view
        // loads at 300x200.
        return true;
    }
}
