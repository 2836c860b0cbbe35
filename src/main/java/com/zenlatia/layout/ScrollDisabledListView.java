/*
 * A ListView that blocks scrolling by swallowing move events, while still allowing taps on items.
 * dispatchTouchEvent records the item under the finger on ACTION_DOWN. On ACTION_UP it lets the
 * tap through only if the finger is still over that same position.
 */
package com.zenlatia.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ScrollDisabledListView extends ListView {

    // Item position at ACTION_DOWN, to check that the touch ends on the same item
    private int mPosition;

    public ScrollDisabledListView(final Context context) {
        super(context);
    }

    public ScrollDisabledListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollDisabledListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // Masking strips the pointer-index bits, so multi-touch actions that are not listed fall
        // through to the default dispatch below.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // pointToPosition gives INVALID_POSITION over empty space, and that value is
                // compared like any other on ACTION_UP.
                this.mPosition = this.pointToPosition((int) ev.getX(), (int) ev.getY());
                return super.dispatchTouchEvent(ev);
            }
            case MotionEvent.ACTION_MOVE: {
                // Move events are swallowed so the list never scrolls
                return true;
            }
            case MotionEvent.ACTION_UP: {
                final int newPosition = this.pointToPosition((int) ev.getX(), (int) ev.getY());
                // Example: a press on item 2 released over item 5 clears the pressed highlight and
                // consumes the up event, so neither item gets a click.
                if (newPosition != this.mPosition) {
                    this.setPressed(false);
                    this.invalidate();
                    return true;
                } else {
                    return super.dispatchTouchEvent(ev);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
