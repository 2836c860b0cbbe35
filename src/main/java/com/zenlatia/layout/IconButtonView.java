/*
 * A horizontal button made of a label, a font icon and a progress bar, inflated from a normal or
 * small layout. Children are located by position, either directly or inside a single wrapper
 * group, in the order text, icon, progress bar. setEnabled doubles as a busy indicator: disabling
 * shows the spinner and hides the icon, and enabling does the reverse.
 */
package com.zenlatia.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlatia.fonticon.LuFontIcon;
import com.touchcamp.R;

import unnamed.AttributeIds3;

public class IconButtonView extends LinearLayout {
    private TextView textView;
    private LuFontIcon icon;
    private ProgressBar progressBar;

    public IconButtonView (Context context) {
        super(context);
        init(context, null);
    }

    public IconButtonView (Context context, AttributeSet attrs){
        super(context, attrs);
        init(context, attrs);
    }

    public IconButtonView (Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, AttributeIds3.ICON_BUTTON_VIEW);
        String text = typedArray.getString(2);
        String iconText = typedArray.getString(1);
        int textAlignment = typedArray.getInt(0, -1);
        // Pixel size from the attribute; 0 means none was given, and the label then keeps the
        // layout's size.
        float textSize = typedArray.getDimensionPixelSize(3, 0);
        boolean isSmall = typedArray.getBoolean(4, false);
        typedArray.recycle();

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClipToPadding(false);

        LayoutInflater linflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        linflater.inflate(isSmall ? R.layout.icon_button_small_view : R.layout.icon_button_view, this, true);


        // Both layouts must put the TextView, LuFontIcon and ProgressBar at child positions 0, 1
        // and 2, either of this view or of its first child, or the casts fail.
        if(getChildAt(0) instanceof ViewGroup){
            this.textView = (TextView) ((ViewGroup) getChildAt(0)).getChildAt(0);
            this.icon = (LuFontIcon) ((ViewGroup) getChildAt(0)).getChildAt(1);
            this.progressBar = (ProgressBar) ((ViewGroup) getChildAt(0)).getChildAt(2);
        }
        else {
            this.textView = (TextView) getChildAt(0);
            this.icon = (LuFontIcon) getChildAt(1);
            this.progressBar = (ProgressBar) getChildAt(2);
        }

        textView.setText(text);

        if(textSize != 0f){
            // COMPLEX_UNIT_PX is used because the value is already in pixels; the default sp unit
            // would scale it again.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        // In the small layout the alignment and icon attributes are ignored, so the icon keeps
        // whatever the layout gives it; -1 below marks a missing alignment attribute.
        if(!isSmall) {
            if(textAlignment != -1) {
                textView.setTextAlignment(textAlignment);
            }
            if(icon != null && iconText != null) {
                icon.setText(iconText);
            }
        }

    }

    public CharSequence getText() {
        return textView.getText();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // progressBar is used without a check, so both layouts must contain one; only the icon is
        // null-checked.
        super.setEnabled(enabled);
        if (enabled) {
            this.progressBar.setVisibility(View.GONE);
            if (this.icon != null)
                this.icon.setVisibility(View.VISIBLE);
        }
        else {
            this.progressBar.setVisibility(View.VISIBLE);
            if (this.icon != null)
                this.icon.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike setEnabled, this has no null check, so the icon must exist.
     */
    public void setIcon(String smallIcon) {
        this.icon.setText(smallIcon);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextWithIcon(String text, String smallIcon) {
        setText(text);
        setIcon(smallIcon);
    }

}
