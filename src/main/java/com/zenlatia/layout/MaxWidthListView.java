/*
 * A ListView whose measured width is capped by a maximum read from XML, and which passes two XML
 * flags to a SiteListAdapter2 when one is set as its adapter. The attribute constructor fills the
 * three fields once. onMeasure then clamps the width spec on every pass, and setAdapter applies
 * the stored flags to each matching adapter it is given.
 */
package com.zenlatia.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

import unnamed.AttributeIds3;
import unnamed.SiteListAdapter2;

public class MaxWidthListView extends ListView {

    /**
     * Integer.MAX_VALUE means no cap, because no spec size can exceed it, so onMeasure passes
     * every spec through unchanged.
     */
    private int mMaxWidth = Integer.MAX_VALUE;
    private boolean mShowBook = false;
    private boolean mShowPortal = false;

    /**
     * When built from code, the fields keep their defaults: no width cap and both flags off.
     */
    public MaxWidthListView(final Context context) {
        super(context);
    }

    public MaxWidthListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray values = getContext().obtainStyledAttributes(attrs, AttributeIds3.ATTRS);

        // The cap is read in pixels from index 1 of AttributeIds3.ATTRS. If the attribute is
        // absent, the no-cap default is kept.
        this.mMaxWidth = values.getDimensionPixelSize(1, Integer.MAX_VALUE);

        this.mShowBook = values.getBoolean(2, false);

        this.mShowPortal = values.getBoolean(3, false);

        values.recycle();
    }

    public boolean getShowBook() {
        return this.mShowBook;
    }

    public boolean getShowPortal() {
        return this.mShowPortal;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int newWidthMeasureSpec;
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        // Only an oversized spec is rebuilt, and its mode is kept. Example: a 1200px spec with a
        // 600px cap becomes a 600px spec in the same mode, while a 500px spec passes through
        // untouched.
        if (width > this.mMaxWidth) {
            final int measureMode = MeasureSpec.getMode(widthMeasureSpec);

            newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(this.mMaxWidth, measureMode);

            invalidate();
        } else {
            newWidthMeasureSpec = widthMeasureSpec;
        }
        super.onMeasure(newWidthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        // Adapters of any other type are passed to ListView without the flags.
        if (adapter instanceof SiteListAdapter2) {
            final SiteListAdapter2 slAdapter = (SiteListAdapter2) adapter;
            slAdapter.setBookButtonVisible(this.mShowBook);
            slAdapter.setEnterPortalVisible(this.mShowPortal);
        }
        super.setAdapter(adapter);
    }
}
