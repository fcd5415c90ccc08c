/*
 * Wraps a non-null byte array as a resource whose size is the array length and whose value is that
 * same array.
 */
package ralneRia.buffer;

import androidx.annotation.NonNull;

import java.util.Objects;

import ralneRia.engine.Resource;

public class ByteArrayResource implements Resource<byte[]> {

  private final byte[] bytes;

  public ByteArrayResource(byte[] bytes) {
    // A null array fails here, at construction, rather than later in getSize or get.
    this.bytes = Objects.requireNonNull(bytes, "Argument must not be null");
  }

  @Override
  public int getSize() {
    return bytes.length;
  }

  @NonNull
  @Override
  public Class<byte[]> getResourceClass() {
    return byte[].class;
  }

  @NonNull
  @Override
  public byte[] get() {
    return bytes;
  }

  /**
   * Nothing is released, since the resource holds no state beyond the array.
   */
  @Override
  public void recycle() {
    // Do nothing.
  }
}
