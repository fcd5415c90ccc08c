/*
 * Decodes image bytes into bitmaps, resizes them and keeps each result only through a weak
 * reference, so the garbage collector may reclaim it. getOrCreateBitmap finds or creates the entry
 * for a path and scale under the cache lock, then decodes outside that lock through the entry's
 * own synchronized loadBitmap, so two threads asking for one key decode only once. removeEntry
 * forces the next request for that key to decode afresh.
 */
package ralneRia.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;

class BitmapCache {
    /**
     * Keys join path and scale, e.g. "bg.png" at scale 1.0f gives "bg.png_1.0".
     */
    private final HashMap<String, CacheEntry> cachedEntries = new HashMap();

    /**
     * One per key; holds at most a weakly referenced bitmap plus the values used to resize it.
     */
    class CacheEntry {
        private WeakReference<Bitmap> cachedBitmap;
        private int adjustedHeight;
        private int adjustedWidth;
        private String imagePath;
        private float scale;
        private String themeName;

        CacheEntry(String themeName, String imagePath, float scale, int adjustedWidth, int adjustedHeight) {
            this.themeName = themeName;
            this.imagePath = imagePath;
            this.scale = scale;
            this.adjustedWidth = adjustedWidth;
            this.adjustedHeight = adjustedHeight;
        }

        /**
         * Returns the held bitmap while it is alive and not recycled, even when data is null.
         * Otherwise it decodes data, rereads the file through a new FileByteCache when that decode
         * yields null, stamps targetDensity and resizes.
         */
        public synchronized Bitmap loadBitmap(byte[] data, int targetDensity, int inputDensity) {
            Bitmap decoded;
            if (!(this.cachedBitmap == null || (decoded = this.cachedBitmap.get()) == null || decoded.isRecycled())) {
                return decoded;
            }
            if (data == null) {
                return null;
            }

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Nine-patch names are not asked for decoder density scaling and are never resized
            // below.
            boolean isNinePatch = this.imagePath.endsWith(".9.png");
            opts.inScaled = !isNinePatch;
            opts.inDensity = inputDensity;

            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            if (bmp == null) {
                byte[] fileData = new FileByteCache().loadBytes(themeName, imagePath);
                bmp = BitmapFactory.decodeByteArray(fileData, 0, fileData.length);
            }

            if (bmp == null) {
                return null;
            }
            bmp.setDensity(targetDensity);
            // Only for non-nine-patch images: when scale is -1 or the adjusted size is exactly 480
            // by 854, the bitmap is stretched to adjustedWidth by adjustedHeight unless it already
            // matches. Otherwise any scale other than 1.0 multiplies each side with rounding, e.g.
            // 1.5 turns 100x40 into 150x60.
            if (isNinePatch || !(this.scale == -1.0f || (this.adjustedWidth == 480 && this.adjustedHeight == 854))) {
                if (!isNinePatch && this.scale != 1.0f) {
                    bmp = Bitmap.createScaledBitmap(bmp, Math.round(((float) bmp.getWidth()) * this.scale), Math.round(((float) bmp.getHeight()) * this.scale), true);
                }
            } else if (!(bmp.getWidth() == this.adjustedWidth && bmp.getHeight() == this.adjustedHeight)) {
                bmp = Bitmap.createScaledBitmap(bmp, this.adjustedWidth, this.adjustedHeight, true);
            }
            // Only a weak reference is stored, so a bitmap held nowhere else can be collected and
            // the next call decodes again.
            this.cachedBitmap = new WeakReference(bmp);
            return bmp;
        }
    }

    /**
     * Theme, path, scale and adjusted size are taken only from the call that creates the entry;
     * data and densities are used on every call.
     */
    public Bitmap getOrCreateBitmap(String themeName, String imagePath, float scale, int adjustedWidth, int adjustedHeight, byte[] data, int targetDensity, int inputDensity) {
        CacheEntry entry;
        synchronized (this) {
            String key = imagePath + "_" + scale;
            if (this.cachedEntries.get(key) == null) {
                this.cachedEntries.put(key, new CacheEntry(themeName, imagePath, scale, adjustedWidth, adjustedHeight));
            }
            entry = this.cachedEntries.get(key);
        }
        return entry.loadBitmap(data, targetDensity, inputDensity);
    }

    /**
     * The next request for this path and scale builds a new entry, so the old weakly held bitmap
     * is never returned again.
     */
    public synchronized void removeEntry(String imagePath, float scale) {
        String key = imagePath + "_" + scale;
        this.cachedEntries.remove(key);
    }
}
