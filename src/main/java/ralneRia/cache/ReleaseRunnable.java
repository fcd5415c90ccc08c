/*
 * Posted to the main thread by unregisterListener; runs releaseIfUnused for the stored key and
 * scale.
 */
package ralneRia.cache;

class ReleaseRunnable implements Runnable {
    final String key;

    final BitmapManager manager;

    final float scale;

    ReleaseRunnable(BitmapManager bitmapManager, String key, float scale) {
        this.manager = bitmapManager;
        this.key = key;
        this.scale = scale;
    }

    @Override
    public void run() {
        BitmapManager.releaseIfUnused(this.manager, this.key, this.scale);
    }
}
