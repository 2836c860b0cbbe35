/*
 * Draws a bitmap that fades in over the drawable it replaced, with an optional small triangle in
 * the top-left corner whose color shows where the image came from. setFadingImage reads the view's
 * current drawable, stops it if it is an animation, and wraps the new bitmap so that the old
 * drawable becomes the placeholder. While the fade runs, draw paints the placeholder and then the
 * bitmap, whose alpha grows over 200 ms; after that the placeholder is dropped. Changes to alpha,
 * color filter and bounds are passed to the placeholder as well, so both layers stay in step.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public final class FadingBitmapDrawable extends BitmapDrawable {
    /**
     * One Paint shared by all instances; drawCornerIndicator sets its color before each use.
     */
    public static final Paint cornerPaint;
    public final boolean showDebugCorner;
    public final float density;

    static {
        cornerPaint = new Paint();
    }

    public final ImageLoader2.LoadedFrom loadedFrom;
    public Drawable placeholder;
    public long startTimeMillis;
    public boolean transitioning;
    /**
     * Alpha requested through setAlpha, kept so the fade can scale it and then restore it after
     * each frame.
     */
    public int alpha;

    /**
     * Images from the memory cache, or with z set, appear at once. Otherwise the fade starts now,
     * with the old drawable behind the new image.
     */
    public FadingBitmapDrawable(Context ctx, Bitmap bitmap, Drawable placeholderDrawable, ImageLoader2.LoadedFrom from, boolean z, boolean showDebugCorner) {
        super(ctx.getResources(), bitmap);
        this.alpha = 0xFF;

        this.showDebugCorner = showDebugCorner;
        DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
        this.density = displayMetrics.density;

        this.loadedFrom = from;
        boolean doAnimate = true;
        if (from == ImageLoader2.LoadedFrom.MEMORY || z) {
            // If returned from memory cache, skip animation
            doAnimate = false;
        }
        if (doAnimate) {
            this.placeholder = placeholderDrawable; // Set old drawable as placeholder for transition
            this.transitioning = true; // Start the transition
            this.startTimeMillis = SystemClock.uptimeMillis();
        }

    }

    /**
     * Builds a right triangle whose two legs have the given length and run right and down from
     * point. drawPath with the default fill style closes it.
     */
    public static Path createTrianglePath(Point point, int size) {
        Point p2 = new Point(point.x + size, point.y);
        Point p3 = new Point(point.x, point.y + size);

        Path path = new Path();
        path.moveTo(point.x, point.y);
        path.lineTo(p2.x, p2.y);
        path.lineTo(p3.x, p3.y);
        return path;
    }

    /**
     * The old drawable is read before the new one is set, because it becomes the fade's
     * placeholder.
     */
    public static void setFadingImage(ImageView view, Context ctx, Bitmap bitmap, ImageLoader2.LoadedFrom loadedFrom, boolean isGif, boolean showDebugCorner) {
        // Check what's being replaced
        Drawable oldDrawable = view.getDrawable();
        if (oldDrawable instanceof AnimationDrawable) {
            ((AnimationDrawable) oldDrawable).stop(); // Stop old animation
        }
        Drawable newDrawable = new FadingBitmapDrawable(ctx, bitmap, oldDrawable, loadedFrom, isGif, showDebugCorner);
        view.setImageDrawable(newDrawable);
    }

    /**
     * An AnimationDrawable is started only after it is attached to the view.
     */
    public static void setDrawableAndAnimate(ImageView imageView, Drawable drawable) {
        imageView.setImageDrawable(drawable);
        if (imageView.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) imageView.getDrawable()).start();
        }
    }

    /**
     * Draws a white 16 dp triangle, then a 15 dp triangle in the source color on top, leaving a
     * white edge along the hypotenuse. At density 2.0 these are 32 and 30 pixels.
     */
    public final void drawCornerIndicator(Canvas canvas) {
        Paint paint = cornerPaint;
        paint.setColor(-1); // 0xFFFFFFFF

        Point point = new Point(0, 0);
        Path trianglePath = createTrianglePath(point, (int) (16.0f * density));
        canvas.drawPath(trianglePath, paint);

        paint.setColor(loadedFrom.indicatorColor);
        Point point2 = new Point(0, 0);
        Path path2 = createTrianglePath(point2, (int) (15.0f * density));
        canvas.drawPath(path2, paint);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!transitioning) {
            super.draw(canvas);
        } else {
            // Example: 100 ms after the start with alpha 255, progress is 0.5, so the bitmap is
            // drawn at alpha 127 over the placeholder.
            float elapsedMillis = (float) (SystemClock.uptimeMillis() - startTimeMillis);
            float progress = elapsedMillis / 200.0f;
            // Once 200 ms have passed the fade ends for good and the placeholder is released, so
            // later frames draw only the bitmap.
            if (progress >= 1.0f) {
                transitioning = false;
                placeholder = null;
                super.draw(canvas);
            } else {
                if (placeholder != null) {
                    placeholder.draw(canvas);
                }
                // The base alpha is changed only for this draw and put back right after, so the
                // fade never alters the stored alpha.
                super.setAlpha((int) (((float) alpha) * progress)); // Set alpha for blending
                super.draw(canvas); // Draw new image
                super.setAlpha(alpha); // Restore after draw
                // Older platforms need an explicit invalidate to keep the fade running
                if (Build.VERSION.SDK_INT <= 10) {
                    invalidateSelf();
                }
            }
        }
        // The debug corner is drawn after the image so it sits on top.
        if (showDebugCorner) {
            drawCornerIndicator(canvas);
        }
    }

    @Override
    public void onBoundsChange(Rect rect) {
        // The placeholder gets the same bounds, so the old image lines up under the new one.
        Drawable drawable = this.placeholder;
        if (drawable != null) {
            drawable.setBounds(rect);
        }
        super.onBoundsChange(rect);
    }

    @Override
    public void setAlpha(int i) {
        this.alpha = i;
        Drawable drawable = this.placeholder;
        if (drawable != null) {
            drawable.setAlpha(i);
        }
        super.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The placeholder gets the same filter, so both layers look alike during the fade.
        Drawable drawable = this.placeholder;
        if (drawable != null) {
            drawable.setColorFilter(colorFilter);
        }
        super.setColorFilter(colorFilter);
    }
}
