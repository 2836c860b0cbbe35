/*
 * A Dialog that hands its content views, view lookup, titles, window features, options menu and
 * lifecycle to an AppCompatDelegate, so dialog content can use AppCompat theming and widgets.
 * getDelegate creates the delegate on first use, and every override reaches it only through that
 * method. The constructor resolves the theme once for the framework Dialog and again for the
 * delegate, then starts the delegate. Key events go through KeyEventDispatcher, which can fall
 * back to the plain Dialog handling through keyEventCallback.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.R;
import androidx.appcompat.app.AppCompatCallback;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ActionMode;
import androidx.core.view.KeyEventDispatcher;

public class DelegatingDialog extends Dialog implements AppCompatCallback {

    public AppCompatDelegate delegate;
    /**
     * KeyEventDispatcher calls this when no listener consumes the event; it goes to
     * dispatchKeyEventSuper rather than dispatchKeyEvent, so the call does not loop back into the
     * override below.
     */
    public final KeyEventDispatcher.Component keyEventCallback = new KeyEventDispatcher.Component() {
        @Override
        public boolean superDispatchKeyEvent(KeyEvent event) {
            return DelegatingDialog.this.dispatchKeyEventSuper(event);
        }
    };

    public DelegatingDialog(Context context, int themeResId) {
        super(context, resolveThemeId(context, themeResId));
        final AppCompatDelegate delegate = getDelegate();
        // The theme id is resolved again because the delegate is created only after the super
        // constructor has run; both calls get the same result for the same context.
        delegate.setTheme(resolveThemeId(context, themeResId));
        // The delegate starts here with no saved state; onCreate calls it again later with the
        // real bundle.
        delegate.onCreate(null);
    }

    /**
     * A nonzero themeId is returned unchanged; 0 means the caller wants the dialogTheme attribute
     * of the context's theme, resolved through references to a concrete style resource id.
     */
    public static int resolveThemeId(Context context, int themeId) {
        if (themeId == 0) {
            // If the provided themeId is 0, then retrieve the dialogTheme from our theme
            final TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.dialogTheme, outValue, true);
            themeId = outValue.resourceId;
        }
        return themeId;
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    /**
     * Lazy creation means the delegate exists from the first call of any method below, including
     * calls made during the super constructor.
     */
    public AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, this);
        }
        return delegate;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The delegate is torn down after the framework dismiss, so its cleanup runs once the
        // window is gone.
        getDelegate().onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final View decor = this.getWindow().getDecorView();
        return KeyEventDispatcher.dispatchKeyEvent(keyEventCallback, decor, this, event);
    }

    public boolean dispatchKeyEventSuper(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) {
        // Returning null leaves action-mode creation to the delegate.
        return null;
    }

    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
        // no-op
    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        // no-op
    }

    @Override
    public <T extends View> T findViewById(int id) {
        return getDelegate().findViewById(id);
    }

    /**
     * Not an override: this reaches the delegate's requestWindowFeature, so feature requests go to
     * the AppCompat window setup.
     */
    public boolean requestFeature(int featureId) {
        return getDelegate().requestWindowFeature(featureId);
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // installViewFactory must run before the framework's onCreate.
        getDelegate().installViewFactory();
        // The delegate's view factory must be installed before the framework onCreate, so that
        // views inflated from then on are built by AppCompat; the delegate's own onCreate follows
        // with the saved state.
        super.onCreate(savedInstanceState);
        getDelegate().onCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title goes both to the framework window and to the delegate, which may show it in
        // its own bar.
        super.setTitle(title);
        getDelegate().setTitle(title);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        // The delegate only takes a CharSequence, so the resource id is turned into its string
        // first.
        getDelegate().setTitle(getContext().getString(titleId));
    }
}
