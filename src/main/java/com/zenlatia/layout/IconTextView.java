/*
 * A horizontal row pairing a font icon with a text label, inflated from icon_text_view and filled
 * from its attributes: label text, icon glyph and an optional underline flag. Only the label can
 * be read or changed afterwards.
 */
package com.zenlatia.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlatia.fonticon.LuFontIcon;
import com.touchcamp.R;

import unnamed.AttributeIds3;

public class IconTextView extends LinearLayout{
    private TextView textView;

    /**
     * This constructor inflates no children, so getText and setText need one of the attribute
     * constructors.
     */
    public IconTextView (Context context) {
        super(context);
    }

    public IconTextView (Context context, AttributeSet attrs){
        super(context, attrs);
        init(context, attrs);
    }

    public IconTextView (Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context, attrs);
    }
    
    private void init(Context context, AttributeSet attrs) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, AttributeIds3.ICON_TEXT_VIEW);
        String text = typedArray.getString(0);
        String iconText = typedArray.getString(1);
        boolean underlineText = typedArray.getBoolean(2, false);
        typedArray.recycle();

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater linflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        linflater.inflate(R.layout.icon_text_view, this, true);

        // The inflated layout must put the LuFontIcon first and the label TextView second.
        LuFontIcon icon = (LuFontIcon) getChildAt(0);
        // Without an icon attribute the icon keeps the text it got from the inflated layout.
        if(iconText != null) {
            icon.setText(iconText);
        }
        this.textView = (TextView) getChildAt(1);
        textView.setText(text);
        if (underlineText) {
            // OR-ing the flag adds the underline while keeping the existing paint flags.
            textView.setPaintFlags(textView.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
        }
    }
    
    public CharSequence getText() {
        return textView.getText();
    }

    public void setText(String text) {
        textView.setText(text);
    }
    
}
