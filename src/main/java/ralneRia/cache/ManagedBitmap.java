/*
 * Blank bitmap of fixed size and config, allocated at construction. recycle only drops the
 * reference, and allocate creates a new bitmap of the same size and config when none is held,
 * which ThemeBitmapManager does before each preload.
 */
package ralneRia.cache;

import android.graphics.Bitmap;

import ralneRia.host.WidgetBitmap;

public class ManagedBitmap implements WidgetBitmap {
    public Bitmap bitmap;
    public Bitmap.Config config;
    public int height;
    public int width;

    public ManagedBitmap(int width, int height, Bitmap.Config config) {
        this.width = width;
        this.height = height;
        this.config = config;
        allocate();
    }

    @Override
    public synchronized void recycle() {
        if (this.bitmap != null) {
            synchronized (this.bitmap) {
                this.bitmap = null;
            }
        }
    }

    /**
     * Does nothing while a bitmap is held, so repeated calls never replace it.
     */
    public synchronized void allocate() {
        if (this.bitmap == null) {
            this.bitmap = Bitmap.createBitmap(this.width, this.height, this.config);
        }
    }

    @Override
    public synchronized Bitmap getBitmap() {
        return this.bitmap;
    }

    @Override
    public synchronized int getHeight() {
        return this.height;
    }

    @Override
    public synchronized int getWidth() {
        return this.width;
    }
}
