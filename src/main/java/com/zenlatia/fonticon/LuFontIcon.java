/*
 * Renders an icon glyph: when inflated from XML outside the layout editor, the static init reads
 * one string attribute, applies the shared TypefaceHolder face, centers the text and shows that
 * string. Other TextViews can call init too; it returns false when the view, theme or attribute
 * array is missing. TypefaceHolder.init must have run first, or getTypeface throws.
 */
package com.zenlatia.fonticon;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import unnamed.AttributeIds3;

public class LuFontIcon extends TextView {
    public LuFontIcon (Context context) {
        super(context);
    }
    
    public LuFontIcon (Context context, AttributeSet attrs){
        super(context, attrs);

        // Skipped in the layout editor preview, so the preview does not depend on TypefaceHolder
        // having been initialised.
        if(!isInEditMode())
            init(context, attrs, this);
    }


    public LuFontIcon (Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        if(!isInEditMode())
            init(context, attrs, this);
    }
    
    
    
    // Static

    public static boolean init (Context context, AttributeSet attrs, TextView view) {
        if(view == null)
            return false;
        
        final Resources.Theme theme = context.getTheme();
        
        if(theme == null)
            return false;

        final TypedArray typedArray;
        typedArray = context.obtainStyledAttributes(attrs, AttributeIds3.LU_FONT_ICON);

        if(typedArray == null)
            return false;


        String iconText = typedArray.getString(0);

        // Keeps the view's current style, such as bold or italic, while swapping in the shared
        // face; a view with no typeface falls back to NORMAL.
        view.setTypeface(TypefaceHolder.getTypeface(), view.getTypeface() != null ? view.getTypeface().getStyle() : Typeface.NORMAL);
        view.setGravity(Gravity.CENTER);
        view.setText(iconText);

        typedArray.recycle();

        return true;
    }

}
