/*
 * A TextView that marks itself selected as soon as it is built, whichever constructor is used; a
 * TextView with marquee ellipsizing scrolls only while selected, so this starts the scrolling
 * without needing focus.
 */
package com.zenlatia.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView{
    public MarqueeTextView (Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
        init();
        rotate();
    }

    public MarqueeTextView (Context context, AttributeSet attrs){
        super(context,attrs);
        init();
        rotate();
    }

    public MarqueeTextView (Context context){
        super(context);
        init();
        rotate();
    }

    private void init() {
        if( isInEditMode() ){
            return;
        }
    }

    private void rotate() {
        this.setSelected(true);
    }


}
