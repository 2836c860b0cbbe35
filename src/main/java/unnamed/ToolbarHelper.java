package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Toolbar set-up shared by the activities.
 */
public class ToolbarHelper {

    /**
     * Centres the logo (the image set as the action bar's custom view) across the toolbar.
     */
    public static void applyLogo(Toolbar toolbar, Activity activity) {
        if (toolbar == null) return;
        toolbar.setContentInsetsAbsolute(0, 0);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageView && !(child instanceof ImageButton)
                    && child.getLayoutParams() instanceof Toolbar.LayoutParams) {
                ((Toolbar.LayoutParams) child.getLayoutParams()).gravity = Gravity.CENTER;
                child.requestLayout();
            }
        }
    }

    /**
     * Turns on the given ActionBar display options (ActionBar.DISPLAY_* flags) of the activity
     * the toolbar belongs to.
     */
    public static void setDisplayMode(Toolbar toolbar, int options) {
        if (toolbar == null) return;
        Context context = toolbar.getContext();
        while (context instanceof ContextWrapper && !(context instanceof AppCompatActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
            if (actionBar != null) actionBar.setDisplayOptions(options, options);
        }
    }
}
