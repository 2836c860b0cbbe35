package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

/** The card view as its CardDelegate sees it. */
public interface CardView2 {
    void setCardBackground(Drawable drawable);

    Drawable getCardBackground();

    boolean getUseCompatPadding();

    boolean getPreventCornerOverlap();

    void setShadowPadding(int left, int top, int right, int bottom);

    View getCardView();
}
