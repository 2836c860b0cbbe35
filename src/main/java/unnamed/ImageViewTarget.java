/*
 * Glide target that shows loaded resources in an ImageView and keeps an Animatable resource
 * running in step with the target's start and stop. Subclasses supply setResource; load start,
 * failure and clear each drop the current resource and show the given drawable instead.
 */
package unnamed;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

public abstract class ImageViewTarget<Z> extends ViewTarget<ImageView, Z> implements Transition.ViewAdapter {
    public Animatable animatable;

    public abstract void setResource(Z resource);

    public ImageViewTarget(ImageView view) {
        super(view);
    }

    @Override
    public void onResourceReady(Z resource, Transition<? super Z> transition) {
        // When the transition applies the resource itself, only the animatable is updated;
        // otherwise the resource is set directly.
        if (transition != null && transition.transition(resource, this)) {
            this.maybeUpdateAnimatable(resource);
        } else {
            this.setResourceInternal(resource);
        }
    }

    @Override
    public void onLoadStarted(Drawable drawable) {
        super.onLoadStarted(drawable);
        this.setResourceInternal(null);
        this.setDrawable(drawable);
    }

    @Override
    public void onLoadFailed(Drawable drawable) {
        super.onLoadFailed(drawable);
        this.setResourceInternal(null);
        this.setDrawable(drawable);
    }

    @Override
    public void onLoadCleared(Drawable drawable) {
        super.onLoadCleared(drawable);
        // Stops a running animation before the resource is dropped.
        if (this.animatable != null) {
            this.animatable.stop();
        }

        this.setResourceInternal(null);
        this.setDrawable(drawable);
    }

    public final void setResourceInternal(Z resource) {
        this.setResource(resource);
        this.maybeUpdateAnimatable(resource);
    }

    /**
     * Starts an Animatable resource and keeps it so onStart and onStop can resume or pause it; any
     * other resource clears the reference.
     */
    public final void maybeUpdateAnimatable(Z resource) {
        if (resource instanceof Animatable) {
            this.animatable = (Animatable) resource;
            this.animatable.start();
        } else {
            this.animatable = null;
        }

    }

    public void setDrawable(Drawable drawable) {
        ((ImageView) this.view).setImageDrawable(drawable);
    }

    @Override
    public void onStart() {
        if (this.animatable != null) {
            this.animatable.start();
        }

    }

    @Override
    public void onStop() {
        if (this.animatable != null) {
            this.animatable.stop();
        }

    }
}
