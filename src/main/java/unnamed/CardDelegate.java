/*
 * Lets a card view hand the work on its background, corner radius, elevation and shadow padding to
 * a delegate. Each method except release is given the CardView2 it acts on.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;

/** How a card view gets its background, corners, elevation and shadow padding. */
public interface CardDelegate {
    void initializeBackground(CardView2 cardView, Context context, ColorStateList backgroundColor, float radius, float elevation, float maxElevation);

    void setRadius(CardView2 cardView, float radius);

    float getRadius(CardView2 cardView);

    void setElevation2(CardView2 cardView, float elevation);

    float getElevation2(CardView2 cardView);

    void initialize(CardView2 cardView);

    void release();

    void updateShadow(CardView2 cardView, float maxElevation);

    float getShadowSize(CardView2 cardView);

    float getMinWidth(CardView2 cardView);

    float getMaxWidth(CardView2 cardView);

    void updatePadding(CardView2 cardView);

    void refreshShadow(CardView2 cardView);

    void setBackgroundColor(CardView2 cardView, ColorStateList color);

    ColorStateList getBackgroundColor(CardView2 cardView);
}
