/*
 * A SeekBar that hands tint handling to a SeekBarTintHelper. The helper reads its attributes once
 * in the constructor; after that, drawable-state changes, state jumps and draws are forwarded to
 * it, each right after the base SeekBar handles the same call.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.R;

public class TintSeekBar extends SeekBar {

    public final SeekBarTintHelper tintHelper;

    public TintSeekBar(Context context, AttributeSet attrs) {
        // The two-argument constructor falls back to the appcompat seekBarStyle attribute as its
        // default style.
        this(context, attrs, R.attr.seekBarStyle);
    }

    public TintSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The theme check runs after the base constructor but before the helper exists and loads
        // its attributes.
        ViewTintCompat.checkTheme(this, getContext());

        tintHelper = new SeekBarTintHelper(this);
        tintHelper.loadFromAttributes(attrs, defStyleAttr);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        // The helper runs after super, so it sees the view's updated drawable state.
        tintHelper.onDrawableStateChanged();
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        tintHelper.onJumpDrawablesToCurrentState();
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The helper draws after the base SeekBar, so its output lands on top of the bar.
        tintHelper.onDraw(canvas);
    }

}
