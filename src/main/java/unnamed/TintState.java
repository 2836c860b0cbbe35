/*
 * Shared drawable state that holds a tint list, a tint mode, a configuration mask and an optional
 * delegate state. newDrawable builds a tinted drawable around this state and uses the API 21
 * variant where available.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;

public final class TintState extends Drawable.ConstantState {
    public int changingConfigs;
    public Drawable.ConstantState delegate;
    public ColorStateList tintList = null;
    public PorterDuff.Mode tintMode = TintedDrawable.DEFAULT_TINT_MODE;

    /**
     * Copies another state field by field; null leaves the defaults of no tint list and the
     * default tint mode.
     */
    public TintState(TintState state) {
        if (state != null) {
            this.changingConfigs = state.changingConfigs;
            this.delegate = state.delegate;
            this.tintList = state.tintList;
            this.tintMode = state.tintMode;
        }
    }

    public boolean hasDelegate() {
        return this.delegate != null;
    }

    @Override
    public int getChangingConfigurations() {
        int i = this.changingConfigs;
        Drawable.ConstantState constantState = this.delegate;
        // Combines the state's own flags and the delegate's flags with OR; without a delegate,
        // only the state's own flags count.
        return i | (constantState != null ? constantState.getChangingConfigurations() : 0);
    }

    @Override
    public Drawable newDrawable() {
        return newDrawable(null);
    }

    @Override
    public Drawable newDrawable(Resources res) {
        if (Build.VERSION.SDK_INT >= 21) {
            return new TintedDrawableApi21(this, res);
        }
        return new TintedDrawable(this, res);
    }
}
