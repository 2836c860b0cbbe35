/*
 * Implements the card delegate by storing a CardBackground drawable on the card view. Radius,
 * color and shadow size are delegated to that drawable, while elevation is read from and written
 * to the platform view. initializeBackground has to run first, because the other methods cast the
 * stored background back to CardBackground. Shadow changes go through updateShadow, which stores
 * the new size and then recomputes the card's padding from it.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;

public class CardViewDelegateImpl implements CardDelegate {

    @Override
    public void setRadius(CardView2 cardView, float r) {
        getCardBackground(cardView).setRadius(r);
    }

    @Override
    public void release() {

    }

    @Override
    public float getMinWidth(CardView2 cardView) {
        // Minimum and maximum width are both twice the corner radius. For example, a radius of 8
        // gives 16, which is room for one rounded corner on each side.
        return getRadius(cardView) * 2;
    }

    @Override
    public void initialize(CardView2 cardView) {
        // Reapplies the shadow size already held by the background, so it relies on
        // initializeBackground having installed one.
        updateShadow(cardView, getShadowSize(cardView));
    }

    @Override
    public void updatePadding(CardView2 cardView) {
        // Without compat padding, any earlier shadow padding is reset to zero and the shadow size
        // is not consulted.
        if (!cardView.getUseCompatPadding()) {
            cardView.setShadowPadding(0, 0, 0, 0);
            return;
        }

        float shadowSize = getShadowSize(cardView);
        float radius = getRadius(cardView);
        // Padding is rounded up to whole pixels, so a computed 2.3 becomes 3 and is never smaller
        // than what RoundRectShadow asks for.
        int hPadding = (int) Math.ceil(RoundRectShadow.calculateHorizontalPadding(shadowSize, radius, cardView.getPreventCornerOverlap()));
        int vPadding = (int) Math.ceil(RoundRectShadow.calculateVerticalPadding(shadowSize, radius, cardView.getPreventCornerOverlap()));
        // The horizontal value is applied to both left and right, and the vertical value to both
        // top and bottom.
        cardView.setShadowPadding(hPadding, vPadding, hPadding, vPadding);
    }

    @Override
    public float getRadius(CardView2 cardView) {
        return getCardBackground(cardView).getRadius();
    }

    @Override
    public ColorStateList getBackgroundColor(CardView2 cardView) {
        return getCardBackground(cardView).getColor();
    }

    @Override
    public float getMaxWidth(CardView2 cardView) {
        return getRadius(cardView) * 2;
    }

    @Override
    public void setElevation2(CardView2 cardView, float elevation) {
        cardView.getCardView().setElevation(elevation);
    }

    @Override
    public float getShadowSize(CardView2 cardView) {
        return getCardBackground(cardView).getShadowSize();
    }

    @Override
    public void refreshShadow(CardView2 cardView) {
        updateShadow(cardView, getShadowSize(cardView));
    }

    @Override
    public float getElevation2(CardView2 cardView) {
        return cardView.getCardView().getElevation();
    }

    @Override
    public void initializeBackground(CardView2 cardView, Context context, ColorStateList backgroundColor,
                                     float radius, float elevation, float maxElevation) {
        CardBackground cardViewBackground = new CardBackground(backgroundColor, radius);
        cardView.setCardBackground(cardViewBackground);
        View view = cardView.getCardView();
        // Drawing of the view is clipped to its outline, so content follows the view's outline
        // rather than its bounding rectangle.
        view.setClipToOutline(true);

        view.setElevation(elevation);
        // The view's elevation is set from elevation, but the background's shadow size comes from
        // maxElevation, which keeps the padding sized for the largest shadow.
        updateShadow(cardView,maxElevation);
    }

    public final CardBackground getCardBackground(CardView2 cardView) {
        // This cast assumes the background was installed by initializeBackground. Any other object
        // here throws ClassCastException.
        return (CardBackground) cardView.getCardBackground();
    }

    @Override
    public void setBackgroundColor(CardView2 cardView, ColorStateList color) {
        getCardBackground(cardView).setColor(color);
    }

    @Override
    public void updateShadow(CardView2 cardView, float maxElevation) {
        // The order matters: the size is stored together with the current compat-padding and
        // corner-overlap flags first, so updatePadding then reads the new shadow size.
        getCardBackground(cardView).setShadowSize(maxElevation, cardView.getUseCompatPadding(), cardView.getPreventCornerOverlap());
        updatePadding(cardView);
    }

}
