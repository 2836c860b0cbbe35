/*
 * Thumb positions are kept as fractions from 0 to 1 of the range, with normalizedMin never above
 * normalizedMax. They are mapped two ways: to values of T through absoluteMin and absoluteMax, and
 * to pixels across the width less a 12dp padding on each side. A touch moves the nearer thumb and
 * redraws, and the listener hears only on release or cancel. Until setRangeValues is called,
 * touches are ignored, no values are drawn and the getters return null.
 */
package com.zenlatia.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs selecting a range between two values (a price range). The listener
 * hears the new range when a thumb is released.
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * Called once per gesture, on ACTION_UP or ACTION_CANCEL, with values rounded as toValue does.
     */
    public interface OnRangeSeekBarChangeListener<T extends Number> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<T> bar, T minValue, T maxValue);
    }

    private T absoluteMin;
    private T absoluteMax;
    /**
     * Fractions of the range; the setters and the touch code keep normalizedMin no greater than
     * normalizedMax.
     */
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    /**
     * Chosen on ACTION_DOWN and kept for the rest of the gesture.
     */
    private boolean draggingMin;
    private String textUnit = "";
    private OnRangeSeekBarChangeListener<T> listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
    }

    /**
     * Both thumbs go back to the ends of the new range; the listener is not called.
     */
    public void setRangeValues(T min, T max) {
        absoluteMin = min;
        absoluteMax = max;
        normalizedMin = 0d;
        normalizedMax = 1d;
        invalidate();
    }

    public void setTextUnit(String unit) {
        textUnit = unit != null ? unit : "";
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public T getSelectedMinValue() {
        return toValue(normalizedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(normalizedMax);
    }

    public void setSelectedMinValue(T value) {
        // Clamped to the range and never past the max thumb: with a range of 0 to 200 and the max
        // thumb at 0.5, a value of 150 (0.75) puts the min thumb at 0.5, which is 100.
        normalizedMin = Math.min(toNormalized(value), normalizedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMax = Math.max(toNormalized(value), normalizedMin);
        invalidate();
    }

    /**
     * Maps a value to the clamped 0 to 1 scale; an unset range or one of zero span gives 0. With
     * 50 to 250, the value 100 gives 50 / 200 = 0.25.
     */
    private double toNormalized(T value) {
        if (absoluteMin == null || absoluteMax == null) {
            return 0d;
        }
        double span = absoluteMax.doubleValue() - absoluteMin.doubleValue();
        if (span == 0d) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (value.doubleValue() - absoluteMin.doubleValue()) / span));
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        if (absoluteMin == null || absoluteMax == null) {
            return null;
        }
        double v = absoluteMin.doubleValue() + normalized * (absoluteMax.doubleValue() - absoluteMin.doubleValue());
        if (absoluteMin instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(v));
        } else if (absoluteMin instanceof Long) {
            return (T) Long.valueOf(Math.round(v));
        } else if (absoluteMin instanceof Float) {
            return (T) Float.valueOf((float) v);
        }
        return (T) Double.valueOf(v);
    }

    private float padding() {
        return 12 * density;
    }

    /**
     * At density 2 and a width of 300 px, the track runs 252 px from x = 24, so 0.5 lands at 24 +
     * 126 = 150.
     */
    private float toScreenX(double normalized) {
        return (float) (padding() + normalized * (getWidth() - 2 * padding()));
    }

    private double toNormalizedX(float x) {
        double width = getWidth() - 2 * padding();
        // Touches beyond either end clamp to 0 or 1; a view no wider than both paddings maps every
        // touch to 0.
        return width <= 0 ? 0d : Math.max(0d, Math.min(1d, (x - padding()) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is 48dp unless the parent asks for an exact or smaller one; the width is
        // whatever the parent offers.
        int height = (int) (48 * density);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        paint.setColor(0xFFBDBDBD);
        canvas.drawRect(padding(), y - density, getWidth() - padding(), y + density, paint);
        paint.setColor(0xFFFF8F00);
        canvas.drawRect(toScreenX(normalizedMin), y - 2 * density, toScreenX(normalizedMax), y + 2 * density, paint);
        canvas.drawCircle(toScreenX(normalizedMin), y, 8 * density, paint);
        canvas.drawCircle(toScreenX(normalizedMax), y, 8 * density, paint);
        if (absoluteMin != null) {
            paint.setColor(0xFF424242);
            // The unit is appended to each value: the min is drawn at the left end, the max
            // right-aligned at the right end.
            canvas.drawText(getSelectedMinValue() + textUnit, padding(), y - 10 * density, paint);
            String max = getSelectedMaxValue() + textUnit;
            canvas.drawText(max, getWidth() - padding() - paint.measureText(max), y - 10 * density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without range values a touch has nothing to map to, so it is not consumed.
        if (!isEnabled() || absoluteMin == null) {
            return false;
        }
        double x = toNormalizedX(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The thumb nearer the finger is taken, and a tie goes to the min thumb.
                draggingMin = Math.abs(x - normalizedMin) <= Math.abs(x - normalizedMax);
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // falls through: the touched thumb moves to the finger
            case MotionEvent.ACTION_MOVE:
                if (draggingMin) {
                    normalizedMin = Math.min(x, normalizedMax);
                } else {
                    normalizedMax = Math.max(x, normalizedMin);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Also runs on cancel, so the listener hears where the thumbs ended even when the
                // gesture is cut short.
                if (listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                }
                return true;
            default:
                return false;
        }
    }
}
