package ralneRia.cache;

/**
 * Posted to the main handler so the release runs after notifications already queued there.
 */
class ReleaseRunnable implements Runnable {
    final String key;

    final BitmapManager manager;

    final float scale;

    ReleaseRunnable(BitmapManager bitmapManager, String str, float f) {
        this.manager = bitmapManager;
        this.key = str;
        this.scale = f;
    }

    @Override
    public void run() {
        BitmapManager.releaseIfUnused(this.manager, this.key, this.scale);
    }
}
