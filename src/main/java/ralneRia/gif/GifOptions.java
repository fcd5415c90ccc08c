package ralneRia.gif;

import com.bumptech.glide.load.DecodeFormat;

import ralneRia.options.Option;

/**
 * Options available to modify GIF decoding behavior.
 */
public final class GifOptions {

  /**
   * The target {@link DecodeFormat} for decoded frames.
   *
   * <p>The default is {@link DecodeFormat#PREFER_ARGB_8888}.
   */
  public static final Option<DecodeFormat> decodeFormat = Option.create(
      "com.bumptech.glide.load.resource.gif.GifOptions.DecodeFormat",
      DecodeFormat.PREFER_ARGB_8888);

  /**
   * Set to {@code true} to disable GIF animations. Defaults to {@code false}.
   */
  public static final Option<Boolean> disableAnimation = Option.create(
      "com.bumptech.glide.load.resource.gif.GifOptions.DisableAnimation", false);

}
