/*
 * Host-supplied bitmap exposing its pixels, its size and a recycle call.
 */
package ralneRia.host;

import android.graphics.Bitmap;

public interface WidgetBitmap {
  public abstract Bitmap getBitmap();

  public abstract int getHeight();

  public abstract int getWidth();

  public abstract void recycle();

}
