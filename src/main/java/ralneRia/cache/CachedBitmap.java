/*
 * Holds one bitmap for a key and scale, along with its pixel size and a set of weakly held
 * listeners. Width and height start at -1 and are filled either from an assigned bitmap or by
 * setSize, so the size can be known before a bitmap arrives and after it is dropped. The bitmap
 * and size accessors lock the object itself, while the listener methods lock the listener set.
 */
package ralneRia.cache;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.HashSet;

class CachedBitmap {
    private Bitmap bitmap;
    private int height = -1;
    public final HashSet<WeakReference<ImageListener>> listeners = new HashSet<>();
    String key;
    float scale;
    private int width = -1;

    CachedBitmap(String key, float scale) {
        this.key = key;
        this.scale = scale;
    }

    public synchronized Bitmap getBitmap() {
        return this.bitmap;
    }

    public synchronized int getHeight() {
        return this.height;
    }

    public synchronized int getWidth() {
        return this.width;
    }

    /**
     * Returns true as soon as a listener that is still reachable reports a visibility of exactly
     * 1.0f; cleared references are skipped.
     */
    public boolean hasFullyVisibleListener() {
        new HashSet();
        synchronized (this.listeners) {
            for (WeakReference<ImageListener> next : this.listeners) {
                if (next.get() != null && next.get().getVisibility() == 1.0f) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Only the bitmap is dropped; width and height are kept, so hasSize still returns true
     * afterwards.
     */
    public synchronized void clearBitmap() {
        if (this.bitmap != null) {
            this.bitmap = null;
        }
    }

    /**
     * Rebuilds the set with only the references whose listener is still alive, and returns what
     * remains; for example, three references with one collected leave 2.
     */
    public int pruneListeners() {
        int size;
        synchronized (this.listeners) {
            HashSet hashSet = new HashSet();
            for (WeakReference<ImageListener> weakReference : this.listeners) {
                if (weakReference.get() != null) {
                    hashSet.add(weakReference);
                }
            }
            this.listeners.clear();
            this.listeners.addAll(hashSet);
            size = this.listeners.size();
        }
        return size;
    }

    /**
     * A null bitmap clears the image but keeps the previous width and height.
     */
    public synchronized void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            this.width = bitmap.getWidth();
            this.height = bitmap.getHeight();
        }
    }

    public synchronized void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public synchronized boolean hasSize() {
        return (this.width == -1 || this.height == -1) ? false : true;
    }
}
