/*
 * A LinearLayout that clamps its measure specs to a maximum width and height read from attributes
 * before the normal measurement runs. Only the two-argument constructor reads them; otherwise both
 * limits stay at Integer.MAX_VALUE, which no spec exceeds.
 */
package com.zenlatia.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.AttributeIds3;

public class MaxWidthLinearLayout extends LinearLayout {

    private int mMaxWidth = Integer.MAX_VALUE;
    private int mMaxHeight = Integer.MAX_VALUE;

    public MaxWidthLinearLayout (Context context) {
        super(context);
    }

    public MaxWidthLinearLayout (Context context, AttributeSet attrs){
        super(context, attrs);

        TypedArray a = getContext().obtainStyledAttributes(attrs, AttributeIds3.MAX_WIDTH);
        // Index 1 of the MAX_WIDTH array is the width cap and index 0 the height cap.
        mMaxWidth = a.getDimensionPixelSize(1, Integer.MAX_VALUE);
        mMaxHeight = a.getDimensionPixelSize(0, Integer.MAX_VALUE);

        a.recycle();

    }

    @Override
    public void onDetachedFromWindow(){
        super.onDetachedFromWindow();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean invalidateRequired = false;

        int h = MeasureSpec.getSize(heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);

        // Each axis is clamped on its own and keeps its mode, e.g. an AT_MOST 800 height with a
        // 600 cap becomes AT_MOST 600 while a width under its cap is left alone.
        if ( h > mMaxHeight ){
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, mode);
            invalidateRequired = true;
        }
        if( w > mMaxWidth ){
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, mode);
            invalidateRequired = true;
        }
        
        // invalidate only schedules a redraw; the clamped specs reach LinearLayout through
        // super.onMeasure below.
        if( invalidateRequired ){
            invalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
