/*
 * View that takes part in layout at its minimum size but never draws anything.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

@Deprecated
public class HiddenView extends View {

    @Deprecated
    public HiddenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // INVISIBLE rather than GONE keeps the view's space in the layout; a view declared GONE
        // stays GONE.
        if (getVisibility() == VISIBLE) {
            setVisibility(INVISIBLE);
        }
    }

    /**
     * AT_MOST caps size at the spec size, EXACTLY takes the spec size, and any other mode keeps
     * size: for 100, AT_MOST 80 gives 80, EXACTLY 50 gives 50, UNSPECIFIED gives 100.
     */
    public static int resolveSize(int size, int measureSpec) {
        int result = size;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(size, specSize);
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    @Override
    @Deprecated
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
                resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Deprecated
    public HiddenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Deprecated
    public HiddenView(Context context) {
        this(context, null);
    }

    /**
     * Skipping super.draw means not even the background is painted.
     */
    @Override
    @Deprecated
    @SuppressLint("MissingSuperCall")
    public void draw(Canvas canvas) {
        // do nothing
    }
}
