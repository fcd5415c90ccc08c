/*
 * Lets one ByteBuffer be read again from its start by resetting its position before each handoff.
 * The nested factory reports ByteBuffer as the data type it handles and builds one rewinder per
 * buffer.
 */
package ralneRia.buffer;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.data.DataRewinder;

import java.io.IOException;
import java.nio.ByteBuffer;

public class ByteBufferRewinder implements DataRewinder<ByteBuffer> {
  private final ByteBuffer buffer;

  public ByteBufferRewinder(ByteBuffer buffer) {
    this.buffer = buffer;
  }

  @NonNull
  @Override
  public ByteBuffer rewindAndGet() throws IOException {
    // Only the position moves back to zero; the limit is left as it is, so a buffer read to its
    // limit is fully readable again.
    buffer.position(0);
    return buffer;
  }

  @Override
  public void cleanup() {
    // Do nothing.
  }

  public static class ByteBufferRewinderFactory implements DataRewinder.Factory<ByteBuffer> {

    @NonNull
    @Override
    public Class<ByteBuffer> getDataClass() {
      return ByteBuffer.class;
    }

    @NonNull
    @Override
    public DataRewinder<ByteBuffer> build(ByteBuffer data) {
      return new ByteBufferRewinder(data);
    }
  }
}
