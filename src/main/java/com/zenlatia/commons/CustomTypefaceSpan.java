package com.zenlatia.commons;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Span that draws and measures text with a given Typeface, faking bold or italic when the old
 * typeface had a style the new one lacks.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

  public final Typeface typeface;

  /**
   * A span which sets the custom font family on affected text.
   *
   * @param family the font family for this typeface.  Example families are
   * monospace, serif, and sans-serif
   * @param typeface the typeface for the font family
   */
  public CustomTypefaceSpan(final String family, final Typeface typeface) {
    super(family);
    this.typeface = typeface;
  }

  @Override
  public void updateDrawState(final TextPaint paint) {
    applyStyle(paint, typeface);
  }

  @Override
  public void updateMeasureState(final TextPaint paint) {
    applyStyle(paint, typeface);
  }

  public static void applyStyle(final Paint paint, final Typeface t) {
    final Typeface old = paint.getTypeface();
    // A paint with no typeface counts as style 0, so nothing is faked for it.
    final int oldStyle = old == null ? 0 : old.getStyle();

    // Styles of the old typeface that the new one lacks are faked on the paint
    final int fake = oldStyle & ~t.getStyle();
    if ((fake & Typeface.BOLD) != 0) {
      paint.setFakeBoldText(true);
    }

    if ((fake & Typeface.ITALIC) != 0) {
      // A skew of -0.25 slants the glyphs to stand in for a missing italic face.
      paint.setTextSkewX(-0.25f);
    }

    paint.setTypeface(t);
  }
}
