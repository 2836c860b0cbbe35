/*
 * A toolbar entry that reads an action string and a show mode from its attributes. It becomes
 * clickable unless its action is "none", and isVisible turns the show mode into a visibility
 * decision, given whether localized data is present.
 */
package com.zenlatia.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.AttributeIds3;

public class CustomToolbarItem extends LinearLayout {
    private String mAction;
    private String mShow;

    public static final String SHOW_HOME = "home";
    public static final String ALWAYS_SHOW = "always";
    public static final String NEVER_SHOW = "never";
    
    public CustomToolbarItem(Context context) {
        super(context);
    }

    public CustomToolbarItem(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context, attrs);
    }


    public CustomToolbarItem(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, AttributeIds3.CUSTOM_TOOLBAR_ITEM);
        mAction = typedArray.getString(0);
        mShow = typedArray.getString(1);
        // An action attribute is expected here, since equals is called on the value directly.
        if (!mAction.equals("none")) {
            setClickable(true);
        }
        typedArray.recycle();
    }

    public String getAction() {
        return mAction;
    }

    public boolean isVisible(boolean localizedData) {
        // The String switch needs mShow to be non-null; "home" follows the localizedData argument,
        // and any unrecognized mode falls through to the final true.
        switch( mShow ){
            case SHOW_HOME:
                return localizedData;
            case ALWAYS_SHOW:
                return true;
            case NEVER_SHOW:
                return false;
        }
        return true;
    }

}
