/*
 * A CheckedTextView that routes its context, attributes and text appearance through appcompat
 * helpers. This lets compound drawables get tinted and the check mark load through
 * AppCompatResources. The constructor builds the tint helper before reading the checkMark
 * attribute. Later overrides call the helper again when the drawable state or the text appearance
 * changes.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.CheckedTextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TintContextWrapper;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.widget.TextViewCompat;

public class TintCheckedTextView extends CheckedTextView {

    public static final int[] CHECK_MARK_ATTRS = {android.R.attr.checkMark};

    public final AppCompatTextHelper tintHelper;

    public TintCheckedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkedTextViewStyle);
    }

    public TintCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The context is wrapped before the superclass sees it, so resources resolved during super
        // construction go through TintContextWrapper.
        super(TintContextWrapper.wrap(context), attrs, defStyleAttr);
        ViewTintCompat.checkTheme(this, getContext());

        this.tintHelper = new AppCompatTextHelper(this);
        this.tintHelper.loadFromAttributes(attrs, defStyleAttr);
        this.tintHelper.applyCompoundDrawablesTints();

        TintTypedArray attributes = TintTypedArray.obtainStyledAttributes(getContext(), attrs, CHECK_MARK_ATTRS,
                defStyleAttr, 0);

        // Index 0 is the checkMark entry of CHECK_MARK_ATTRS. The typed array is recycled right
        // after reading, as TypedArray use requires.
        setCheckMarkDrawable(attributes.getDrawable(0));
        attributes.recycle();
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        // This override can run during superclass construction, before the final tintHelper field
        // is assigned, so the null check is required.
        if (this.tintHelper != null) {
            this.tintHelper.applyCompoundDrawablesTints();
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return InputConnectionHelper.wrap(
                super.onCreateInputConnection(outAttrs),
                outAttrs,
                this);
    }

    @Override
    public void setCheckMarkDrawable(int resid) {
        // Resolves the resource through AppCompatResources rather than the framework lookup.
        setCheckMarkDrawable(AppCompatResources.getDrawable(getContext(), resid));
    }

    @Override
    public void setCustomSelectionActionModeCallback(
            ActionMode.Callback actionModeCallback) {
        // TextViewCompat wraps the caller's callback before the framework stores it.
        super.setCustomSelectionActionModeCallback(
                TextViewCompat.wrapCustomSelectionActionModeCallback(this, actionModeCallback));
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);

        // setTextAppearance can also run before tintHelper is assigned, so the helper is updated
        // only once it exists.
        if (this.tintHelper != null) {
            this.tintHelper.onSetTextAppearance(context, resId);
        }
    }
}
