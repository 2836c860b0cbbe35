/*
 * Composites ARGB colors with Android's Color helpers. blend combines the two alphas with screen,
 * then weights each RGB channel by those alphas through blendChannel; withAlpha replaces only the
 * alpha byte.
 */
package unnamed;

import android.graphics.Color;

public final class ColorUtils {

  private static final ThreadLocal<double[]> TEMP_ARRAY = new ThreadLocal<double[]>();

  /**
   * Integer screen of two 0-255 values: for example, 128 and 128 give 255 - (127*127)/255 = 255 -
   * 63 = 192.
   */
  public static int screen(int src, int dst) {
    return 255 - (((255 - dst) * (255 - src)) / 255);
  }

  public static int blend(int foreground, int background) {

    final int alphaBack = Color.alpha(background);
    final int alphaFore = Color.alpha(foreground);

    // Calculate the Destination Alpha (i.e. the alpha for the new color int)
    final int outAlpha = screen(alphaFore, alphaBack);

    // Calculate the RGB values for the Destination
    final int outRed = blendChannel(
        Color.red(foreground), alphaFore,
        Color.red(background), alphaBack,
        outAlpha);
    final int outGreen = blendChannel(
        Color.green(foreground), alphaFore,
        Color.green(background), alphaBack,
        outAlpha);
    final int outBlue = blendChannel(
        Color.blue(foreground), alphaFore,
        Color.blue(background), alphaBack,
        outAlpha);

    return Color.argb(outAlpha, outRed, outGreen, outBlue);
  }

  /**
   * The foreground is weighted by its alpha, and the background by its alpha times the
   * foreground's transparency, then both are divided by outAlpha*255. An outAlpha of 0 returns 0,
   * so there is no division by zero.
   */
  public static int blendChannel(int fg, int fgAlpha, int bg, int bgAlpha, int outAlpha) {
    if (outAlpha == 0) {
      return 0;
    }

    return (((fg * 255) * fgAlpha) + ((bg * bgAlpha) * (255 - fgAlpha)))
        / (outAlpha * 255);
  }

  public static int withAlpha(int color, int alpha) {
    if (alpha < 0 || alpha > 255) {
      throw new IllegalArgumentException("alpha must be between 0 and 255.");
    }
    // Keeps the low 24 RGB bits and places alpha in the top byte.
    return (color & 0x00ffffff) | (alpha << 24);
  }
}
