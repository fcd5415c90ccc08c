/*
 * Decodes an ImageSource into a resource by passing its current frame and the pool given at
 * construction to BitmapDecoders.obtain; width, height and options are not used.
 */
package ralneRia.gif;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.ResourceDecoder;

import java.io.IOException;

import ralneRia.bitmap.BitmapDecoders;
import ralneRia.options.Options;
import ralneRia.pool.BitmapPool;
import ralneRia.resource.Resource;
import ralneRia.source.ImageSource;

public final class ImageSourceDecoder implements ResourceDecoder {

  private final BitmapPool bitmapPool;

  public ImageSourceDecoder(BitmapPool bitmapPool) {
    this.bitmapPool = bitmapPool;
  }

  @Override
  public boolean handles(@NonNull Object source, @NonNull Options options) throws IOException {
    // The cast throws ClassCastException for a source that is not an ImageSource; any ImageSource
    // is accepted.
    ImageSource optimizedSource = (ImageSource) source;
    return true;
  }

  @Override
  public Resource decode(@NonNull Object source, int width, int height, @NonNull Options options) throws IOException {
    return BitmapDecoders.obtain(((ImageSource) source).getFrame(), bitmapPool);
  }
}
