/*
 * A GridView whose width spec is capped by a maximum from its attributes, and which passes two
 * attribute flags to a SiteListAdapter2 when one is set as its adapter. Only the two-argument
 * constructor reads attributes; otherwise no cap applies and both flags stay false.
 */
package com.zenlatia.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

import unnamed.AttributeIds3;
import unnamed.SiteListAdapter2;

public class MaxWidthGridView extends GridView {

    /**
     * Integer.MAX_VALUE means no cap, since no spec size can exceed it.
     */
    private int mMaxWidth = Integer.MAX_VALUE;
    private boolean mShowBook = false;
    private boolean mShowPortal = false;

    public MaxWidthGridView (Context context) {
        super(context);
    }

    public MaxWidthGridView (Context context, AttributeSet attrs){
        super(context, attrs);

        TypedArray a = getContext().obtainStyledAttributes(attrs, AttributeIds3.MAX_WIDTH);
        // Reads the same MAX_WIDTH array as MaxWidthLinearLayout: index 1 is the width cap, and 2
        // and 3 are the button flags.
        mMaxWidth = a.getDimensionPixelSize(1, Integer.MAX_VALUE);
        mShowBook = a.getBoolean(2, false);
        mShowPortal = a.getBoolean(3, false);
        a.recycle();

    }

    public boolean getShowBook() {
        return mShowBook;
    }

    public boolean getShowPortal() {
        return mShowPortal;
    }

    @Override
    public void onDetachedFromWindow(){
        super.onDetachedFromWindow();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean invalidateRequired = false;

        int w = MeasureSpec.getSize(widthMeasureSpec);
        if( w > mMaxWidth ){
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            // Only the size is clamped and the mode kept: an EXACTLY 1200 px spec with a 900 px
            // cap becomes EXACTLY 900, and AT_MOST stays AT_MOST.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, mode);
            invalidateRequired = true;
        }


        if( invalidateRequired ){
            invalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The flags are pushed once, when the adapter is set; any other adapter type is passed
        // through unchanged.
        if (adapter instanceof SiteListAdapter2) {
            SiteListAdapter2 madapter = (SiteListAdapter2) adapter;
            madapter.setBookButtonVisible(mShowBook);
            madapter.setEnterPortalVisible(mShowPortal);
        }
        super.setAdapter(adapter);
    }
}
