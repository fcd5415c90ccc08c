/*
 * Turns an InputStream into a GifImage resource by reading the whole stream into a byte array,
 * wrapping it in a ByteBuffer and handing it to the ByteBuffer decoder given at construction.
 * handles checks the disable-animation option first and only then asks the header parsers, with
 * the array pool, whether the stream is a GIF. decode returns null without calling the delegate
 * when reading the stream fails.
 */
package ralneRia.gif;

import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.ResourceDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import ralneRia.options.Options;
import ralneRia.pool.ArrayPool;
import ralneRia.resource.Resource;

/**
 * A {@link ResourceDecoder} that wraps a {@link ResourceDecoder} that decodes {@link ByteBuffer}s and uses it to
 * decode {@link InputStream}s.
 *
 * <p>The stream is read fully into memory and handed to the {@link ByteBuffer} based decoder to obtain a
 * {@link GifImage}.
 */
public class StreamGifDecoder implements ResourceDecoder {

  private final ResourceDecoder<ByteBuffer, GifImage> gifDecoder;
  private final ArrayPool arrayPool;
  private final List<ImageHeaderParser> parsers;

  public StreamGifDecoder(List<ImageHeaderParser> parsers,
      ResourceDecoder<ByteBuffer, GifImage> gifDecoder, ArrayPool arrayPool) {
    this.parsers = parsers;
    this.gifDecoder = gifDecoder;
    this.arrayPool = arrayPool;
  }

  @Override
  public boolean handles(@NonNull Object source, @NonNull Options options) throws IOException {
    InputStream is = (InputStream) source;
    // Because && short-circuits, the stream header is never read while animation is disabled.
    return !options.get(GifOptions.disableAnimation)
        && ImageHeaderParserUtils.getType(
                parsers, is, arrayPool)
            == ImageHeaderParser.ImageType.GIF;
  }

  @Override
  public Resource decode(@NonNull Object source, int width, int height, @NonNull Options options) throws IOException {
    InputStream is = (InputStream) source;
    byte[] data = inputStreamToBytes(is);
    if (data == null) {
      return null;
    }
    ByteBuffer byteBuffer = ByteBuffer.wrap(data);
    return gifDecoder.decode(byteBuffer, width, height, options);
  }

  private byte[] inputStreamToBytes(InputStream is) {
    // Each read takes at most 16384 bytes and the output buffer grows as needed, so a 40000-byte
    // stream needs at least three reads.
    final int bufferSize = 16384;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream(bufferSize);
    try {
      int nRead;
      byte[] data = new byte[bufferSize];
      while ((nRead = is.read(data)) != -1) {
        buffer.write(data, 0, nRead);
      }
      buffer.flush();
    } catch (IOException e) {
      if (Log.isLoggable("StreamGifDecoder", Log.WARN)) {
        Log.w("StreamGifDecoder", "Error reading data from stream", e);
      }
      return null;
    }
    return buffer.toByteArray();
  }
}
