/*
 * Draws a card's filled rounded rectangle and reports the same shape as its outline, which the
 * platform uses for elevation shadows. updateBounds keeps a float and an int copy of the bounds:
 * the float copy is drawn and the int copy gives the outline. Both copies shrink together when the
 * shadow padding inset is on. Any change to the radius or the shadow settings recomputes the
 * bounds before the redraw.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A card's background: a rounded rectangle in the color for the current state. With padding for
 * the shadow, the rectangle is inset by the shadow padding on each side.
 */
public class CardBackground extends Drawable {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    public final RectF boundsF = new RectF();
    public final Rect boundsI = new Rect();
    public float radius;
    public float shadowSize;
    public boolean insetForPadding;
    public boolean insetForRadius = true;
    public ColorStateList color;

    public CardBackground(ColorStateList backgroundColor, float radius) {
        this.radius = radius;
        setColor(backgroundColor);
        updateBounds(null);
    }

    public void setColor(ColorStateList color) {
        // A null color list becomes a single transparent color (0), so the paint and the state
        // lookups never see null.
        this.color = color == null ? ColorStateList.valueOf(0) : color;
        paint.setColor(this.color.getColorForState(getState(), this.color.getDefaultColor()));
        invalidateSelf();
    }

    public ColorStateList getColor() {
        return color;
    }

    public void setRadius(float radius) {
        // An equal value returns early and skips the bounds pass and the redraw.
        if (radius == this.radius) {
            return;
        }
        this.radius = radius;
        updateBounds(null);
        invalidateSelf();
    }

    public float getRadius() {
        return radius;
    }

    public void setShadowSize(float shadowSize, boolean insetForPadding, boolean insetForRadius) {
        if (shadowSize == this.shadowSize && this.insetForPadding == insetForPadding && this.insetForRadius == insetForRadius) {
            return;
        }
        this.shadowSize = shadowSize;
        this.insetForPadding = insetForPadding;
        this.insetForRadius = insetForRadius;
        updateBounds(null);
        invalidateSelf();
    }

    public float getShadowSize() {
        return shadowSize;
    }

    public final void updateBounds(Rect bounds) {
        if (bounds == null) {
            // With no bounds given, the drawable's current bounds are used; in the constructor
            // these are still the default empty ones.
            bounds = getBounds();
        }
        boundsF.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
        boundsI.set(bounds);
        if (insetForPadding) {
            float h = RoundRectShadow.calculateHorizontalPadding(shadowSize, radius, insetForRadius);
            float v = RoundRectShadow.calculateVerticalPadding(shadowSize, radius, insetForRadius);
            // Rounding up keeps the inset at least as large as the padding; for example, bounds
            // 0,0,100,50 with paddings 3.2 and 4.5 are inset by 4 and 5, giving 4,5,96,45.
            boundsI.inset((int) Math.ceil(h), (int) Math.ceil(v));
            // The float rectangle is copied from the rounded integer one so that the drawn shape
            // and the outline match.
            boundsF.set(boundsI);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(boundsF, radius, radius, paint);
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateBounds(bounds);
    }

    @Override
    public void getOutline(Outline outline) {
        outline.setRoundRect(boundsI, radius);
    }

    @Override
    public boolean isStateful() {
        return color.isStateful() || super.isStateful();
    }

    @Override
    public boolean onStateChange(int[] state) {
        // Returns true only when the new state picks a different color, which tells the framework
        // to redraw.
        int newColor = color.getColorForState(state, color.getDefaultColor());
        if (newColor == paint.getColor()) {
            return false;
        }
        paint.setColor(newColor);
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
