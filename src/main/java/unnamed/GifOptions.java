package unnamed;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Option;

/**
 * Options for the loading and display of GIF images.
 */
public final class GifOptions {
  /**
   * Disables the GIF animation; defaults to false.
   */
  public static final Option<Boolean> DISABLE_ANIMATION =
      Option.memory(
          "com.bumptech.glide.load.resource.gif.GifOptions.DisableAnimation",
          false);

  /**
   * Decode format used for GIF frames.
   *
   * <p>
   *   Defaults to {@link DecodeFormat#DEFAULT}.
   * </p>
   */
  public static final Option<DecodeFormat> DECODE_FORMAT = Option
      .memory(
          "com.bumptech.glide.load.resource.gif.GifOptions.DecodeFormat",
          DecodeFormat.DEFAULT);
}
