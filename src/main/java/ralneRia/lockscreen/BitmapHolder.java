/*
 * Holder that exposes a bitmap and its width and height through WidgetBitmap. The sizes are set by
 * callers, not read from the bitmap, and recycle only clears the reference.
 */
package ralneRia.lockscreen;

import android.graphics.Bitmap;

import ralneRia.host.WidgetBitmap;

public class BitmapHolder implements WidgetBitmap {

	public int width;
	public int height;
	public Bitmap bitmap;

	@Override
	public void recycle() {
		try {
			if (this.bitmap != null) {
				this.bitmap = null;
			}
		} catch (Throwable ignored) {
		}
	}

	@Override
	public Bitmap getBitmap() {
		return this.bitmap;
	}

	@Override
	public int getHeight() {
		return this.height;
	}

	@Override
	public int getWidth() {
		return this.width;
	}
}
