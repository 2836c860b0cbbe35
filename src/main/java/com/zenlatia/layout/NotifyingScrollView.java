/*
 * A ScrollView that reports each scroll-position change to at most one registered listener,
 * passing itself along with the new and old offsets.
 */
package com.zenlatia.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NotifyingScrollView extends ScrollView {

    public interface OnScrollChangedListener {

        /**
         * Arguments arrive in this order: the scrolled view, the new x and y, then the old x and
         * y.
         */
        void onScrollChanged(ScrollView view, int x, int y, int oldx, int oldy);
    }

    private OnScrollChangedListener mOnScrollChangedListener;

    public NotifyingScrollView(final Context context) {
        super(context);
    }

    public NotifyingScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public NotifyingScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // No listener is set by default, and passing null to setOnScrollChangedListener stops the
        // callbacks. The base class handles the change before the listener hears of it.
        if (this.mOnScrollChangedListener != null) {
            this.mOnScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangedListener(final OnScrollChangedListener listener) {
        this.mOnScrollChangedListener = listener;
    }
}
