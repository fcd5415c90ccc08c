/*
 * Keeps one CachedBitmap per image key and scale, each with weakly held listeners, and loads their
 * bitmaps on demand under a memory budget derived from the screen size. getBitmap decides per call
 * whether to return what is cached, measure the image, queue a byte prefetch or decode on the
 * loader thread, or decode at once; all decoding goes through decodeBitmap into BitmapCache. Each
 * measured entry is appended to loadedEntries with an estimated byte count, and that order drives
 * preloadEntries and trimCache. Results reach listeners on the main thread, and setScreenSize must
 * run before loadBudget and unloadThreshold are nonzero.
 */
package ralneRia.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import ralneRia.clock.ThemeEngine;
import ralneRia.compat.StatisticsUtils;
import ralneRia.image.ImageDecoder2;
import ralneRia.resource.PathResolver;

public class BitmapManager {
    /**
     * Keyed by buildKey, so one image at two scales gives two entries.
     */
    private HashMap<String, CachedBitmap> entries = new HashMap();
    private BitmapCache bitmapCache;
    /**
     * Shared by decodeBitmap and prefetch work; removeEntry and destroy lock it before touching
     * its entries map.
     */
    private FileByteCache resourceLoader = new FileByteCache();
    public String themeName;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread loaderThread;
    private TrimHandler trimHandler;
    private AsyncLoadHandler asyncLoader;
    private SyncLoadHandler syncLoader;
    /**
     * Delay scheduleTrim waits before trimCache runs.
     */
    private long trimDelayMs = 5000;
    /**
     * The first this-many entries in loadedEntries are never cut off by the preload budget or
     * trimmed, and the same number of requests after setScrolling(true) decode synchronously.
     */
    private int minPreloadCount = 1;
    private float unloadScale = 1.0f;
    private float loadScale = 1.0f;
    private long unloadThreshold;
    private long loadBudget;
    /**
     * Entries in the order they were first sized; earlier entries win both the preload budget and
     * trimming.
     */
    private ArrayList<CachedBitmap> loadedEntries = new ArrayList();
    /**
     * Estimated bytes per entry at 4 bytes per pixel, e.g. a 100x200 entry counts 80,000.
     */
    private HashMap<CachedBitmap, Long> entrySizes = new HashMap();
    private int screenWidth = -1;
    private int screenHeight = -1;
    private int maxForceLoad = 4;
    private int minForceLoad = 0;
    private boolean scrolling = false;
    /**
     * Incremented by every getBitmap call; reset to -1 by setScrolling(true), so the next call
     * gets id 0.
     */
    private int requestCounter = -1;
    /**
     * Once destroy sets this, postNotify and notifyListeners do nothing and TrimHandler skips
     * trimming.
     */
    private boolean destroyed = false;
    private boolean loadEnabled = true;
    private boolean cacheEnabled = true;
    /**
     * Set when preloadEntries schedules SyncLoadHandler; that handler reads and zeroes it, so the
     * load time is reported once.
     */
    private long loadStartTime = 0;
    protected final ThemeEngine host;

    public BitmapManager(ThemeEngine host) {
        this.host = host;
        this.bitmapCache = new BitmapCache();
        // Priority 19 is the lowest Android thread priority; this one looper serves both
        // AsyncLoadHandler and SyncLoadHandler, so their loads run one at a time.
        this.loaderThread = new HandlerThread("BitmapManager", 19);
        this.loaderThread.start();
    }

    public synchronized void setMaxForceLoad(int maxForceLoad) {
        this.maxForceLoad = maxForceLoad;
    }

    public synchronized void setMinForceLoad(int minForceLoad) {
        this.minForceLoad = minForceLoad;
    }

    /**
     * Restores the full 0 to 4 range that getBitmap clamps forceLoad into.
     */
    public synchronized void resetForceLoad() {
        this.maxForceLoad = 4;
        this.minForceLoad = 0;
    }

    /** While false, no load is queued. */
    public synchronized void setEnabled(boolean enabled) {
        this.loadEnabled = enabled;
    }

    /** While false, every decode starts fresh instead of reusing the weak second cache. */
    public synchronized void setCacheEnabled(boolean enabled) {
        this.cacheEnabled = enabled;
    }

    public synchronized void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
        if (scrolling) {
            this.requestCounter = -1;
        }
    }

    /**
     * Same format as BitmapCache keys, so each manager entry lines up with one cache entry.
     */
    protected String buildKey(String key, float scale) {
        return key + "_" + scale;
    }

    public synchronized CachedBitmap getEntry(String key, float scale) {
        return entries.get(buildKey(key, scale));
    }

    /**
     * With create false this only looks up, so a removed entry stays removed.
     */
    private synchronized CachedBitmap getOrCreateEntry(String key, float scale, boolean create) {
        String entryKey = buildKey(key, scale);
        CachedBitmap entry = entries.get(entryKey);
        if (!create || entry != null) {
            return entry;
        }
        CachedBitmap newEntry = new CachedBitmap(key, scale);
        entries.put(entryKey, newEntry);
        return newEntry;
    }

    /**
     * Creates the async handler lazily; hasMessages with the entry as object skips a duplicate
     * while the same kind of load for the same entry is still queued.
     */
    private synchronized void postLoad(CachedBitmap cachedBitmap, boolean previewOnly) {
        if (asyncLoader == null) {
            asyncLoader = new AsyncLoadHandler(loaderThread.getLooper());
        }
        if (loadEnabled) {
            // what 0 only prefetches the bytes, what 1 decodes the bitmap
            int loadMode = !previewOnly ? 1 : 0;
            if (!asyncLoader.hasMessages(loadMode, cachedBitmap)) {
                Message msg = asyncLoader.obtainMessage(loadMode, cachedBitmap);
                asyncLoader.sendMessage(msg);
            }
        }
    }

    /**
     * Listeners are always called on the main looper; nothing is posted after destroy.
     */
    private void postNotify(final String key, final float scale, final boolean success) {
        if (!destroyed) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BitmapManager.notifyListeners(BitmapManager.this, key, scale, success);
                }
            });
        }
    }

    /**
     * For scale -1 the target is the current screen size; for any other scale it stays 0 by 0, so
     * BitmapCache multiplies by scale instead. Any Throwable, including a failed read or
     * out-of-memory, yields null.
     */
    private Bitmap decodeBitmap(String key, float scale) {
        int targetWidth = 0;
        int targetHeight = 0;
        if (scale == -1.0f) {
            synchronized (this) {
                targetWidth = this.screenWidth;
                targetHeight = this.screenHeight;
            }
        }
        try {
            if (bitmapCache == null) {
                return null;
            }
            // Dropping the BitmapCache entry first means an earlier weakly held bitmap is not
            // reused.
            if (!cacheEnabled) {
                bitmapCache.removeEntry(key, scale);
            }
            return bitmapCache.getOrCreateBitmap(themeName, key, scale, targetWidth, targetHeight, resourceLoader.loadBytes(themeName, key), host.getTargetDensity(), host.getSourceDensity());
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Runs on the main thread via postNotify. Callbacks run while the entry's listener list is
     * locked, so another thread registering or unregistering on that entry waits until they
     * finish.
     */
    static void notifyListeners(BitmapManager dm, String key, float scale, boolean success) {
        if (!dm.destroyed) {
            BitmapManager bitmapManager = dm;
            CachedBitmap ce = bitmapManager.getOrCreateEntry(key, scale, false);
            if (ce != null && ce.pruneListeners() != 0) {
                synchronized (ce.listeners) {
                    Iterator<WeakReference<ImageListener>> iterator = ce.listeners.iterator();
                    while (iterator.hasNext()) {
                        ImageListener listener = iterator.next().get();
                        if (listener != null) {
                            listener.onBitmapLoaded(ce.key, ce.scale, success);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reached through ReleaseRunnable after unregisterListener; the bitmap is cleared only when no
     * listener remains, so a shared image stays while anyone still uses it.
     */
    static void releaseIfUnused(BitmapManager manager, String key, float scale) {
        CachedBitmap ce = manager.getOrCreateEntry(key, scale, false);
        if (ce != null && ce.pruneListeners() == 0) {
            ce.clearBitmap();
        }
    }

    /**
     * Creates the entry if needed; a listener already present by identity is not added twice, and
     * the list holds it weakly, so the caller must keep its own reference.
     */
    public void registerListener(String key, float scale, ImageListener listener) {
        CachedBitmap ce = getOrCreateEntry(key, scale, true);
        synchronized (ce.listeners) {
            for (WeakReference weakReference : ce.listeners) {
                if (weakReference.get() == listener) {
                    return;
                }
            }
            ce.listeners.add(new WeakReference(listener));
        }
    }

    /**
     * Only the first matching reference is removed; the release check is posted to the main thread
     * even when nothing matched.
     */
    public void unregisterListener(String key, float scale, ImageListener listener) {
        CachedBitmap ce = getEntry(key, scale);
        if (ce != null) {
            synchronized (ce.listeners) {
                Iterator<WeakReference<ImageListener>> iterator = ce.listeners.iterator();
                while (iterator.hasNext()) {
                    WeakReference<ImageListener> reference = iterator.next();
                    if (reference.get() == listener) {
                        ce.listeners.remove(reference);
                        break;
                    }
                }
            }
            this.mainHandler.post(new ReleaseRunnable(this, key, scale));
        }
    }

    public Bitmap getDefaultBitmap() {
        // Subclasses supply the default bitmap.
        throw null;
    }

    /**
     * forceLoad 0 returns only what is cached, 1 only measures, 2 queues a byte prefetch, 3 queues
     * a background decode and 4 decodes on the calling thread. The value is first clamped into
     * minForceLoad..maxForceLoad, e.g. after setMaxForceLoad(2) a request for 4 becomes a
     * prefetch.
     */
    public Bitmap getBitmap(String key, float scale, int forceLoad) {
        synchronized (this) {
            int currentRequestId = ++this.requestCounter;
            if (forceLoad > this.maxForceLoad) {
                forceLoad = this.maxForceLoad;
            } else if (forceLoad < this.minForceLoad) {
                forceLoad = this.minForceLoad;
            }
            // While scrolling, the first minPreloadCount requests after setScrolling(true) decode
            // synchronously, overriding the clamp.
            if (this.scrolling && currentRequestId < this.minPreloadCount) {
                forceLoad = 4;
            }
        }
        CachedBitmap ce = getOrCreateEntry(key, scale, true);
        Bitmap bit = ce.getBitmap();
        // A live bitmap is returned without any bookkeeping; with forceLoad 0 and nothing cached
        // this returns null.
        if ((bit != null && !bit.isRecycled()) || forceLoad == 0) {
            return bit;
        }
        try {
            // Measures once per entry and never for synchronous loads, reading only the bounds of
            // the resolved resource, or of the raw key when resolution gives an empty string.
            if (forceLoad != 4 && !ce.hasSize()) {
                String resKey = PathResolver.resolve(this.themeName, key);
                if (TextUtils.isEmpty(resKey)) {
                    resKey = key;
                }
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                ImageDecoder2.decode(resKey, opts);
                // Scale -1 sizes the entry to the screen instead of the image bounds.
                if (scale == -1.0f) {
                    int width;
                    int height;
                    synchronized (this) {
                        width = this.screenWidth;
                        height = this.screenHeight;
                    }
                    ce.setSize(width, height);
                } else {
                    // Rounds half up: a 101x51 image at scale 0.5 gets 51x26.
                    ce.setSize((int) (opts.outWidth * scale + 0.5f), (int) (opts.outHeight * scale + 0.5f));
                }
                int pixels = ce.getWidth() * ce.getHeight();
                synchronized (this) {
                    // Adding only once keeps each entry at its first position in loadedEntries.
                    if (!this.entrySizes.containsKey(ce)) {
                        this.entrySizes.put(ce, pixels * 4L);
                        this.loadedEntries.add(ce);
                    }
                }
            }
        } catch (Exception e) {
            // A failed measurement is only logged; the load below still runs.
            this.host.logError("BitmapManager", "getBitmap init size failed! forceLoad=" + forceLoad + " e=" + e);
        }
        if (forceLoad == 2) {
            try {
                postLoad(ce, true);
            } catch (Exception e) {
                this.host.logError("BitmapManager", "getBitmap postLoadBitmap failed! forceLoad=2 e=" + e);
            }
        } else if (forceLoad == 3) {
            try {
                postLoad(ce, false);
            } catch (Exception e) {
                this.host.logError("BitmapManager", "getBitmap postLoadBitmap failed! forceLoad=3 e=" + e);
            }
        } else if (forceLoad == 4) {
            // Decodes on the calling thread, records the size if the entry has none yet and
            // notifies listeners on the main thread.
            Bitmap decoded = decodeBitmap(key, scale);
            if (decoded != null) {
                ce.setBitmap(decoded);
                int pixels = ce.getWidth() * ce.getHeight();
                synchronized (this) {
                    if (!this.entrySizes.containsKey(ce)) {
                        this.entrySizes.put(ce, pixels * 4L);
                        this.loadedEntries.add(ce);
                    }
                }
                postNotify(key, scale, true);
            }
        }
        return ce.getBitmap();
    }

    /**
     * Cancels any pending trim first, so bitmaps loaded here are not dropped by a trim that was
     * already scheduled.
     */
    public void preloadEntries() {
        synchronized (this) {
            if (this.trimHandler != null) {
                this.trimHandler.removeMessages(0);
            }
        }
        ArrayList<CachedBitmap> needLoad = new ArrayList();
        long size = 0;
        int i;
        synchronized (this) {
            for (i = 0; i < this.loadedEntries.size(); i++) {
                CachedBitmap ce = this.loadedEntries.get(i);
                // Only entries with listeners count toward loadBudget, and the walk stops at the
                // first one that pushes the total past it, never inside the first minPreloadCount
                // indices. Example: with a budget of about 11.4 million bytes and three 6 million
                // byte entries, it stops at index 1, so only index 0 is considered here.
                if (ce.pruneListeners() != 0) {
                    size += this.entrySizes.get(ce);
                    if (size > loadBudget && i > minPreloadCount - 1) {
                        break;
                    }
                    if (ce.getBitmap() == null) {
                        needLoad.add(ce);
                    }
                }
            }
        }

        for (CachedBitmap pending : needLoad) {
            // Of those, only entries with a fully visible listener are decoded synchronously here.
            if (pending.hasFullyVisibleListener()) {
                Bitmap bit = decodeBitmap(pending.key, pending.scale);
                if (bit != null) {
                    pending.setBitmap(bit);
                    postNotify(pending.key, pending.scale, true);
                }
            }
        }
        // Entries past the budget are loaded later on the loader thread.
        synchronized (this) {
            // The walk ended early only when i is short of the list size. Any earlier sync handler
            // is cancelled and replaced, and message what 0 selects the decode path in
            // SyncLoadHandler, which walks the whole list.
            if (i != this.loadedEntries.size()) {
                this.loadStartTime = System.currentTimeMillis();
                cancelSyncLoader();
                this.syncLoader = new SyncLoadHandler(this.loaderThread.getLooper());
                this.syncLoader.sendEmptyMessageDelayed(0, 50);
            }
        }
    }

    /**
     * Clears every tracked bitmap but keeps entries and sizes, so a later preloadEntries can load
     * them again.
     */
    public synchronized void releaseAll() {
        cancelSyncLoader();
        for (int i = 0; i < this.loadedEntries.size(); i++) {
            CachedBitmap ce = this.loadedEntries.get(i);
            ce.clearBitmap();
            postNotify(ce.key, ce.scale, false);
        }
    }

    /**
     * Keeps a running total over entries holding a bitmap in list order; from the point it reaches
     * unloadThreshold, each entry at index minPreloadCount or later is cleared unless it holds the
     * default bitmap. With a threshold of about 11.4 million bytes and 6 million byte entries,
     * index 0 stays and indices 1 and up are cleared; cleared sizes still count toward the total.
     */
    public synchronized void trimCache() {
        long max = 0;
        for (int i = 0; i < this.loadedEntries.size(); i++) {
            CachedBitmap ce = this.loadedEntries.get(i);
            if (ce.getBitmap() != null) {
                max += this.entrySizes.get(ce).longValue();
                if (max >= this.unloadThreshold && i >= this.minPreloadCount && (getDefaultBitmap() == null || getDefaultBitmap() != ce.getBitmap())) {
                    ce.clearBitmap();
                    postNotify(ce.key, ce.scale, false);
                }
            }
        }
    }

    /**
     * The next AsyncLoadHandler message waits up to delayMs before its work; resumeAsyncLoader
     * ends the wait early.
     */
    public synchronized void scheduleAsyncLoad(long delayMs) {
        if (this.asyncLoader == null) {
            this.asyncLoader = new AsyncLoadHandler(this.loaderThread.getLooper());
        }
        this.asyncLoader.scheduleDelay(delayMs);
    }

    /**
     * Sets cancelled, wakes a waiting handler so it returns without loading, removes queued
     * prefetch messages and drops the handler, so the next postLoad or scheduleAsyncLoad builds a
     * new one. Queued decode messages stay but are ignored by the cancelled handler.
     */
    public synchronized void cancelAsyncLoader() {
        if (this.asyncLoader != null) {
            AsyncLoadHandler handler = this.asyncLoader;
            synchronized (handler) {
                handler.cancelled = true;
                synchronized (this.asyncLoader) {
                    this.asyncLoader.pending = false;
                    this.asyncLoader.notify();
                }
                this.asyncLoader.removeMessages(0);
            }

            this.asyncLoader = null;
        }
    }

    public synchronized void resumeAsyncLoader() {
        if (this.asyncLoader != null) {
            AsyncLoadHandler handler = this.asyncLoader;
            synchronized (handler) {
                handler.pending = false;
                handler.notify();
            }
        }
    }

    /**
     * Work already running on the old handler checks cancelled and stops between entries.
     */
    private synchronized void cancelSyncLoader() {
        if (this.syncLoader != null) {
            SyncLoadHandler handler = this.syncLoader;
            synchronized (handler) {
                handler.cancelled = true;
            }

            this.syncLoader = null;
        }
    }

    /**
     * The byte cache is cleared by key alone, dropping the bytes shared by every scale of that
     * key.
     */
    protected synchronized void removeEntry(String key, float scale) {
        String entryKey = buildKey(key, scale);
        CachedBitmap entry = entries.remove(entryKey);

        synchronized (resourceLoader) {
            resourceLoader.entries.remove(key);
        }

        bitmapCache.removeEntry(key, scale);
        if (entry != null) {
            entrySizes.remove(entry);
            loadedEntries.remove(entry);
        }
    }

    /**
     * destroyed is set first, so nothing reaches listeners during teardown; once bitmapCache is
     * null, decodeBitmap returns null.
     */
    public void destroy() {
        synchronized (this) {
            this.destroyed = true;
            cancelAsyncLoader();
            releaseAll();
            this.loaderThread.quit();
            if (this.trimHandler != null) {
                this.trimHandler.removeMessages(0);
            }
            this.entries.clear();

            synchronized (this.resourceLoader) {
                this.resourceLoader.entries.clear();
            }

            this.bitmapCache = null;
            this.loadedEntries.clear();
            this.entrySizes.clear();
        }
    }

    /**
     * Each call restarts the delay, so trimCache runs on the main thread trimDelayMs after the
     * last call; a pending sync load is cancelled.
     */
    public void scheduleTrim() {
        long delayMs = this.trimDelayMs;
        synchronized (this) {
            delayMs = delayMs >= 0 ? delayMs : 0;
            if (this.trimHandler == null) {
                this.trimHandler = new TrimHandler(Looper.getMainLooper());
            }
            cancelSyncLoader();
            this.trimHandler.removeMessages(0);
            this.trimHandler.sendEmptyMessageDelayed(0, delayMs);
        }
    }

    /**
     * A 480x853 size is stored as 480x854. Budgets are (scale + 0.1) times the screen's byte size
     * at 4 bytes per pixel: 1080x2400 gives 10,368,000 bytes, so at the default scales of 1.0 both
     * limits come to about 11.4 million.
     */
    public synchronized void setScreenSize(int width, int height) {
        if (width == 480 && height == 853) {
            height = 854;
        }
        this.screenWidth = width;
        this.screenHeight = height;
        float baseSize = width * height * 4L;
        this.unloadThreshold = (long) ((this.unloadScale + 0.1f) * baseSize);
        this.loadBudget = (long) ((this.loadScale + 0.1f) * baseSize);
    }

    /**
     * Counts bitmaps held by entries plus the default bitmap, but not ManagedBitmap buffers.
     */
    public synchronized int getAllocatedBytes() {
        int total;
        total = 0;
        for (CachedBitmap entry : entries.values()) {
            total += entry.getBitmap() != null ? entry.getBitmap().getAllocationByteCount() : 0;
        }
        Bitmap defaultBitmap;
        if ((defaultBitmap = getDefaultBitmap()) != null) {
            total += defaultBitmap.getAllocationByteCount();
        }
        return total;
    }

    /**
     * Loads the entries preloadEntries left beyond its synchronous budget.
     */
    class SyncLoadHandler extends Handler {
        public volatile boolean cancelled = false;

        public SyncLoadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The timestamp is taken and zeroed before the cancel check, so a cancelled run still
            // consumes it.
            long timeStamp = BitmapManager.this.loadStartTime;
            BitmapManager.this.loadStartTime = 0;
            synchronized (this) {
                if (this.cancelled) {
                    return;
                }
            }
            // The list is copied under the manager lock, so the slow loads below run without
            // holding it.
            ArrayList<CachedBitmap> needLoad = new ArrayList();
            synchronized (BitmapManager.this) {
                for (int i = 0; i < BitmapManager.this.loadedEntries.size(); i++) {
                    needLoad.add((CachedBitmap) BitmapManager.this.loadedEntries.get(i));
                }
            }
            for (int i = 0; i < needLoad.size(); i++) {
                synchronized (this) {
                    if (this.cancelled) {
                        return;
                    }
                }
                CachedBitmap ce = (CachedBitmap) needLoad.get(i);
                // Loads only entries still listened to, with a fully visible listener and no
                // bitmap; what 1 only warms the byte cache, and any other what decodes.
                if (ce.hasFullyVisibleListener() && ce.pruneListeners() != 0 && ce.getBitmap() == null) {
                    if (msg.what == 1) {
                        synchronized (this) {
                            if (this.cancelled) {
                                return;
                            }
                        }
                        BitmapManager.this.resourceLoader.loadBytes(BitmapManager.this.themeName, ce.key);
                    } else {
                        Bitmap bit = BitmapManager.this.decodeBitmap(ce.key, ce.scale);
                        if (bit != null) {
                            // Checked again after the decode, so a cancelled run never publishes a
                            // bitmap.
                            synchronized (this) {
                                if (this.cancelled) {
                                    return;
                                }
                            }
                            ce.setBitmap(bit);
                            BitmapManager.this.postNotify(ce.key, ce.scale, true);
                        }
                    }
                }
            }
            // Time is reported only by the run that consumed a timestamp from preloadEntries.
            if (timeStamp > 0) {
                long dt = System.currentTimeMillis() - timeStamp;
                StatisticsUtils.sendConsumeTimeEvent(BitmapManager.this.host.getTracker(), "theme_load_bmp_sync", dt);
            }
        }
    }

    /**
     * Handles postLoad messages one at a time on the loader thread; scheduleDelay makes the next
     * message wait first.
     */
    class AsyncLoadHandler extends Handler {
        public volatile boolean cancelled = false;
        public volatile boolean pending = false;
        private volatile long delayMs = 0;

        public AsyncLoadHandler(Looper looper) {
            super(looper);
        }

        public synchronized void scheduleDelay(long delayMs) {
            this.pending = true;
            this.delayMs = delayMs;
        }

        @Override
        public void handleMessage(Message msg) {
            if (!this.cancelled) {
                synchronized (this) {
                    // The wait happens once per scheduleDelay call because pending is cleared
                    // afterwards; notify from resumeAsyncLoader or cancelAsyncLoader cuts it
                    // short.
                    if (this.pending) {
                        try {
                            wait(this.delayMs);
                        } catch (InterruptedException e) {
                        }
                        this.pending = false;
                    }
                }
                if (!this.cancelled) {
                    CachedBitmap ce = (CachedBitmap) msg.obj;
                    // Entries that already have a bitmap are skipped, so a repeated message costs
                    // nothing.
                    if (ce.getBitmap() == null) {
                        if (msg.what == 0) {
                            BitmapManager.this.resourceLoader.loadBytes(BitmapManager.this.themeName, ce.key);
                            return;
                        }
                        Bitmap bit = BitmapManager.this.decodeBitmap(ce.key, ce.scale);
                        if (bit != null && !this.cancelled) {
                            ce.setBitmap(bit);
                            BitmapManager.this.postNotify(ce.key, ce.scale, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Lives on the main looper and runs trimCache when the delayed message from scheduleTrim
     * arrives.
     */
    class TrimHandler extends Handler {
        public TrimHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (!BitmapManager.this.destroyed) {
                BitmapManager.this.trimCache();
            }
        }
    }
}
