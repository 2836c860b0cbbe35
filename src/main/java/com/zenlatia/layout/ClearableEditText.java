/*
 * An EditText that shows a clear icon in its right compound-drawable slot while it has focus and
 * holds text other than the empty string field; tapping that icon empties the field and notifies
 * an optional Listener. The view registers itself as its own touch and focus listener and routes
 * text changes through a TextWatcherAdapter. Listeners set by callers are only stored and are
 * invoked after its own handling, instead of replacing it.
 */
package com.zenlatia.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.touchcamp.R;

public class ClearableEditText extends EditText implements
        View.OnTouchListener, View.OnFocusChangeListener, TextWatcherAdapter.TextWatcherListener {

    private Drawable clearIcon, clearDrawable;
    private OnFocusChangeListener focusChangeListener;
    private OnTouchListener touchListener;

    /**
     * Text equal to this public string counts as empty, so the icon stays hidden for it.
     */
    public String empty = "";
    private Listener listener;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Load the 'clear' icon
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            // A right drawable declared in XML is reused as the icon; only when none is set is the
            // default cancel drawable loaded.
            clearDrawable = getResources().getDrawable(R.drawable.navigation_cancel);
        }
        // Explicit bounds are needed because setCompoundDrawables draws with the bounds already on
        // the drawable rather than its intrinsic size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);

        // Super-charge our listeners
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(new TextWatcherAdapter(this, this));
    }


    // View.OnFocusChangeListener interface

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(!getText().toString().equals(empty));
        } else {
            setClearIconVisible(false);
        }
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    // TextWatcherAdapter.TextWatcherListener interface

    @Override
    public void onTextChanged(EditText Caller, String text) {
        // Text changes while unfocused, such as setText from code, leave the icon hidden.
        if (isFocused()) {
            setClearIconVisible(!text.equals(empty));
        }
    }

    // View.OnTouchListener interface

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (getCompoundDrawables()[2] != null) {
            // The hit area runs from the icon's left edge to the view's right edge, padding
            // included: with width 400, right padding 16 and a 48 px icon, any x above 336 counts.
            boolean tappedX = (event.getX() > getWidth()
                    - getPaddingRight()
                    - clearDrawable.getIntrinsicWidth());
            if (tappedX) {
                // Only ACTION_UP clears, but DOWN and MOVE inside the strip are also consumed by
                // returning true, so the caller's touch listener never sees them.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setText("");
                    if (null != listener)
                        listener.didClearText();
                }
                return true;
            }
        }
        if (touchListener != null) {
            return touchListener.onTouch(v, event);
        } else {
            return false;
        }
    }

    // Listeners

    public void setClearIconVisible(boolean visible) {
        // Replaces only the right slot and keeps whatever drawables are in the other three.
        clearIcon = visible ? clearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                clearIcon,
                getCompoundDrawables()[3]);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        focusChangeListener = l;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        touchListener = l;
    }

    public interface Listener {
        void didClearText();
    }
}
