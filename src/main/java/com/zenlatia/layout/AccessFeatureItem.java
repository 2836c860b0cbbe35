/*
 * A clickable row that inflates a layout named in its attributes and, when tapped while enabled,
 * posts an ActionEvent carrying its action string and extras bundle on the default EventBus. Its
 * visibility attribute ("always", "active", "never") and the mActive flag together decide whether
 * it is shown and enabled. The overridden invalidate applies that decision, so callers change the
 * flag with setActive and then call invalidate.
 */
package com.zenlatia.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import org.greenrobot.eventbus.EventBus;

import unnamed.ActionEvent;
import unnamed.AttributeIds3;

public class AccessFeatureItem extends LinearLayout {
    private int mLayout;
    private String mAction;
    private String mVisibility;
    private boolean mActive = true;

    /**
     * Sent with every posted event; setExtras stores the passed bundle itself, so later changes to
     * that bundle show up in events.
     */
    private Bundle extras = new Bundle();

    public static final String ALWAYS_SHOW = "always";
    public static final String NEVER_SHOW = "never";
    public static final String ACTIVE_ONLY = "active";
    
    public AccessFeatureItem(Context context) {
        super(context);
    }

    public AccessFeatureItem(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context, attrs);
    }


    public AccessFeatureItem(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context, attrs);

    }

    private void init(Context context, AttributeSet attrs) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, AttributeIds3.ACCESS_FEATURE_ITEM);
        // Attribute indexes used here: 0 is the layout resource, 1 the action and 2 the visibility
        // mode.
        mAction = typedArray.getString(1);
        mVisibility = typedArray.getString(2);
        mLayout = typedArray.getResourceId(0, 0);
        typedArray.recycle();

        setClickable(true);
        // Without a layout resource (id 0) nothing is inflated and no click listener is attached,
        // so taps post no event even though the view is clickable.
        if(mLayout>0) {
            LayoutInflater linflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            linflater.inflate(mLayout, this, true);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is marked selected even when disabled; only posting the event
                    // depends on isEnabled.
                    v.setSelected(true);
                    if (isEnabled()) {
                        ActionEvent event = new ActionEvent(getAction(), getExtras());
                        EventBus.getDefault().post(event);
                    }
                }
            });
        }
        // Applies the visibility and enabled rules once the attributes are known, so an item
        // declared without a visibility starts out GONE.
        invalidate();
    }

    public String getAction() {
        return mAction;
    }

    public Bundle getExtras() { return extras; }

    public String getVisible() {
        return mVisibility;
    }

    /**
     * Recomputes visibility and enabled state on every invalidate; an unset mVisibility hides the
     * item. setActive does not call this, so callers must invalidate after changing the flag.
     */
    @Override
    public void invalidate(){
        setVisibility( isVisible()?VISIBLE:GONE );
        // Only "always" with an inactive flag gives a visible but disabled item; for example
        // "active" with mActive false is GONE yet stays enabled through the else branch.
        if("always".equals(mVisibility) && !mActive) {
            setEnabled(false);
            setActivated(false);
            setFocusable(false);
        }
        else {
            setEnabled(true);
            setFocusable(true);
            setActivated(true);
        }
    }


    public boolean isActive(){
        return mActive;
    }

    public boolean isVisible(){
        // A null mode maps to the empty string so the String switch does not throw; it then falls
        // to default and hides the item, as "never" does.
        switch( mVisibility == null ? "" : mVisibility ){
            case ACTIVE_ONLY:
                return isActive();
            case ALWAYS_SHOW:
                return true;
            default:
                return false;
        }
    }

    public void setActive( boolean active ){
        mActive = active;
    }

    public void setExtras( Bundle extras ){
        this.extras = extras;
    }

}
