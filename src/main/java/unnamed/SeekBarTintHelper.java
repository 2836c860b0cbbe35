/*
 * Adds tick marks to a SeekBar. Call loadFromAttributes once first; it reads the tickMark drawable
 * and its tint from the AppCompatSeekBar attributes. The view then forwards its drawable-state
 * changes, jump-to-current-state calls and draws to the other methods, which keep the tick in step
 * and paint it at each step of the track.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.R;

/** Reads a seek bar's tick mark and its tint from the attributes, keeps its state and draws the ticks. */
public class SeekBarTintHelper {
    public final SeekBar view;
    public Drawable tickMark;

    public SeekBarTintHelper(SeekBar view) {
        this.view = view;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        // The TypedArray is recycled as soon as the tick and tint are read, before any drawable
        // work.
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.AppCompatSeekBar, defStyleAttr, 0);
        tickMark = a.getDrawable(R.styleable.AppCompatSeekBar_tickMark);
        ColorStateList tint = a.getColorStateList(R.styleable.AppCompatSeekBar_tickMarkTint);
        a.recycle();
        if (tickMark != null) {
            // Mutating gives this view its own copy, so tinting and state changes do not reach
            // other users of the same drawable.
            tickMark = tickMark.mutate();
            // Setting the view as callback lets the drawable ask the view to redraw it.
            tickMark.setCallback(view);
            if (tint != null) {
                tickMark.setTintList(tint);
            }
            if (tickMark.isStateful()) {
                tickMark.setState(view.getDrawableState());
            }
        }
    }

    public void onDrawableStateChanged() {
        // The view is invalidated only when setState reports that the drawable's look changed.
        if (tickMark != null && tickMark.isStateful() && tickMark.setState(view.getDrawableState())) {
            view.invalidateDrawable(tickMark);
        }
    }

    public void onJumpDrawablesToCurrentState() {
        if (tickMark != null) {
            tickMark.jumpToCurrentState();
        }
    }

    /** Draws max + 1 evenly spaced tick marks along the track. */
    public void onDraw(Canvas canvas) {
        int count = view.getMax();
        // A max of 0 or 1 draws no ticks at all.
        if (tickMark == null || count <= 1) {
            return;
        }
        // The bounds are centred on the origin, so each tick is drawn centred on the current
        // canvas point.
        int w = Math.max(tickMark.getIntrinsicWidth(), 0) / 2;
        int h = Math.max(tickMark.getIntrinsicHeight(), 0) / 2;
        tickMark.setBounds(-w, -h, w, h);
        // For example, a 200 px track with max 4 gives spacing 50, so ticks sit at 0, 50, 100, 150
        // and 200 from the left padding, five in all.
        float spacing = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / (float) count;
        int saveCount = canvas.save();
        canvas.translate(view.getPaddingLeft(), view.getHeight() / 2f);
        for (int i = 0; i <= count; i++) {
            tickMark.draw(canvas);
            canvas.translate(spacing, 0);
        }
        // Restoring undoes the padding translation and every step translation added in the loop.
        canvas.restoreToCount(saveCount);
    }
}
