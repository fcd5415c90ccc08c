/*
 * Extends BitmapManager to hand out one BitmapRequest per key and scale, hold a default bitmap and
 * a set of ManagedBitmap buffers, and report to the ThemeEngine host. Requests register as
 * listeners, and their successful load callbacks come back through onBitmapLoaded to
 * host.onBitmapReady. Managed buffers are allocated again before each preload and dropped in
 * releaseAll, and each trim and preload is followed by a host callback.
 */
package ralneRia.cache;

import android.graphics.Bitmap;

import com.oplus.apm.method.ConsumeTime;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import ralneRia.host.WidgetBitmap;
import ralneRia.clock.ThemeEngine;
import ralneRia.compat.StatisticsUtils;
import ralneRia.element.EngineHost;

public class ThemeBitmapManager extends BitmapManager implements ImageListener, BitmapHost {
    private HashMap<String, BitmapRequest> requests = new HashMap();
    private Bitmap defaultBitmap;
    private final HashSet<ManagedBitmap> managedBitmaps = new HashSet();

    public ThemeBitmapManager(ThemeEngine host) {
        super(host);
    }

    /**
     * Managed buffers are dropped before the cached bitmaps; preloadEntries allocates them again.
     */
    @Override
    public void releaseAll() {
        Iterator<ManagedBitmap> it = this.managedBitmaps.iterator();
        while (it.hasNext()) {
            ((ManagedBitmap) it.next()).recycle();
        }
        super.releaseAll();
    }

    @Override
    public synchronized void trimCache() {
        super.trimCache();
        this.host.onBitmapsTrimmed();
    }

    public ManagedBitmap createManagedBitmap(int width, int height, Bitmap.Config config) {
        ManagedBitmap mb = new ManagedBitmap(width, height, config);
        this.managedBitmaps.add(mb);
        return mb;
    }

    /**
     * A request goes together with its manager entry and cached bytes; a managed bitmap is only
     * forgotten, not recycled.
     */
    public void releaseBitmap(WidgetBitmap bitmap) {
        if (bitmap instanceof BitmapRequest) {
            BitmapRequest br = (BitmapRequest) bitmap;
            removeRequest(br.key, br.scale);
        } else if (bitmap instanceof ManagedBitmap) {
            ManagedBitmap mb = (ManagedBitmap) bitmap;
            if (this.managedBitmaps != null) {
                this.managedBitmaps.remove(mb);
            }
        }
    }

    /**
     * The first call for a key and scale fixes the request and its visibility source; later calls
     * reuse it, though each still runs getBitmap with its own forceLoad.
     */
    public synchronized BitmapRequest getBitmapRequest(String key, float scale, int forceLoad, EngineHost visibilitySource) {
        getBitmap(key, scale, forceLoad);
        String requestKey = buildKey(key, scale);
        BitmapRequest br = (BitmapRequest) this.requests.get(requestKey);
        if (br == null) {
            br = new BitmapRequest(this, key, scale, visibilitySource);
            this.requests.put(requestKey, br);
        }
        return br;
    }

    /**
     * Drops the entry, its size bookkeeping and cached bytes before forgetting the request.
     */
    public synchronized void removeRequest(String key, float scale) {
        removeEntry(key, scale);
        key = buildKey(key, scale);
        if (this.requests != null) {
            this.requests.remove(key);
        }
    }

    @Override
    public float getVisibility() {
        return 1.0f;
    }

    /**
     * Failed or cleared loads are ignored; only keys with a live request reach the host, and
     * exceptions thrown by the host are swallowed.
     */
    @Override
    public void onBitmapLoaded(String key, float scale, boolean success) {
        if (!success) {
            return;
        }

        try {
            key = buildKey(key, scale);
            BitmapRequest br;
            synchronized (this) {
                br = (BitmapRequest) this.requests.get(key);
            }
            if (br == null) {
                return;
            }

            this.host.onBitmapReady(br);
        } catch (Exception e) {
        }
    }

    @Override
    public synchronized Bitmap getDefaultBitmap() {
        return this.defaultBitmap;
    }

    public void setDefaultBitmap(Bitmap bitmap) {
        this.defaultBitmap = bitmap;
    }

    @Override
    @ConsumeTime(methodName = "theme_load_bmp")
    public void preloadEntries() {
        // Any Throwable, including out-of-memory while allocating buffers, is reported to the
        // tracker instead of propagating, and onBitmapsPreloaded is then skipped.
        try {
            Iterator<ManagedBitmap> it = this.managedBitmaps.iterator();
            while (it.hasNext()) {
                ((ManagedBitmap) it.next()).allocate();
            }
            super.preloadEntries();

            this.host.onBitmapsPreloaded();
        } catch (Throwable t) {
            StatisticsUtils.sendJavaExceptionEvent(this.host.getTracker(), "load mem failed!", t, null);
        }
    }

    @Override
    public synchronized void destroy() {
        // After this the request map is null, so removeRequest only removes the manager entry.
        super.destroy();
        this.requests = null;
        this.defaultBitmap = null;
    }
}
