/*
 * A RecyclerView that caps its measured width at a maximum read from XML and forwards two XML
 * flags to a SiteListAdapter when one is attached. The attribute constructor reads the cap and the
 * flags once. onMeasure clamps the incoming width spec to the cap, and setAdapter pushes the flags
 * into the adapter before handing it to RecyclerView.
 */
package com.zenlatia.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.AttributeIds3;
import unnamed.SiteListAdapter;

public class MaxWidthRecyclerView extends RecyclerView {

    /**
     * MAX_VALUE acts as "no limit", since the width check in onMeasure can never be true against
     * it.
     */
    private int mMaxWidth = Integer.MAX_VALUE;
    private boolean mShowBook = false;
    private boolean mShowPortal = false;

    public MaxWidthRecyclerView(final Context context) {
        super(context);
    }

    public MaxWidthRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray values = getContext().obtainStyledAttributes(attrs, AttributeIds3.ATTRS);

        this.mMaxWidth = values.getDimensionPixelSize(1, Integer.MAX_VALUE);

        // Indices 2 and 3 of AttributeIds3.ATTRS default to false when absent, so both flags are
        // off unless the layout sets them.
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
        // Example: with a 480px cap, a 720px EXACTLY spec becomes a 480px EXACTLY spec, while a
        // 300px spec is used as given.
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
    public void setAdapter(final RecyclerView.Adapter adapter) {
        // The flags are set before super.setAdapter, so they are already in place when
        // RecyclerView takes the adapter. Other adapter types get no flags.
        if (adapter instanceof SiteListAdapter) {
            final SiteListAdapter slAdapter = (SiteListAdapter) adapter;
            slAdapter.setBookButtonVisible(this.mShowBook);
            slAdapter.setEnterPortalVisible(this.mShowPortal);
        }
        super.setAdapter(adapter);
    }
}
