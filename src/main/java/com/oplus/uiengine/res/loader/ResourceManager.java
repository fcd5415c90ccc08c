/*
 * Loads images, nine-patches, raw files and a language string table through a ResourceLoader and
 * keeps decoded bitmaps in a two-level cache. getBitmap first asks getCacheInfo, which looks in a
 * byte-bounded LRU of strong references and then in a map of weak references, moving entries
 * between them. On a miss, loadBitmapInfo decodes through the loader, registers the result in both
 * maps and remembers names that failed. Each BitmapInfo points back at the weak map so that its
 * finalizer removes its own entry once it is collected. Nine-patches and mask buffers are kept in
 * plain maps, and clear() empties the caches and recycles the mask buffers.
 */
package com.oplus.uiengine.res.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.os.MemoryFile;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.oplus.uiengine.data.IndexedStringVariable;
import com.oplus.uiengine.data.Variables;
import com.oplus.uiengine.res.ResourceLoader;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ralneRia.compat.Logger2;
import ralneRia.util.TextBuilder;

/**
 * Resource Manager
 * This class includes:
 * 1.loading of resources through a {@link ResourceLoader}.
 * 2.resource cache.
 */

public class ResourceManager {
    private static final String LOG_TAG = "ResourceManager";
    /**
     * sizeOf measures this limit in bitmap bytes: 150 MiB is 157,286,400 bytes, and a 1080 x 1920
     * ARGB_8888 bitmap takes 8,294,400, so 18 such bitmaps fit before the least recently used one
     * is evicted.
     */
    private static final int CACHE_SIZE = 150 * 1024 * 1024;
    /**
     * These locate the string table at values/strings.xml and name the root and child tags read by
     * setVariables.
     */
    private static final String STRING_FILE_PATH = "values";
    private static final String STRING_FILE_NAME = "strings.xml";
    private static final String STRING_ROOT_TAG = "strings";
    private static final String STRING_TAG = "string";

    private final ResourceLoader mResourceLoader;
    /**
     * the current resource density.
     */
    private int mResourceDensity;
    /**
     * the current screen target density.
     */
    private int mTargetDensity;

    protected final HashMap<String, NinePatch> mNinePatches = new HashMap<>();
    /**
     * Created on first use by getMaskBufferBitmap and null until then, which clear() checks for.
     */
    private HashMap<String, Bitmap> mMaskBitmaps;

    /**
     * defines that the strong reference cache of bitmap.
     */
    protected final LruCache<String, BitmapInfo> mBitmapCache;
    /**
     * defines that the weak reference cache of bitmap.
     */
    private final HashMap<String, WeakReference<BitmapInfo>> mWeakRefBitmapCache;


    /**
     * Names whose load returned null; loadBitmapInfo answers null for them at once without asking
     * the loader again.
     */
    private HashSet<String> mFailedBitmaps;

    /**
     * the extra resource folder
     */
    private String mExtraResourceFolder;


    /**
     * construct of Resource manager
     *
     * @param resourceLoader the tool of get resources.
     */
    public ResourceManager(ResourceLoader resourceLoader) {
        mResourceLoader = resourceLoader;
        // Eviction from this LRU drops only the strong reference, so an entry still held elsewhere
        // stays reachable through mWeakRefBitmapCache and getCacheInfo can restore it.
        mBitmapCache = new LruCache<String, BitmapInfo>(CACHE_SIZE) {
            @Override
            protected int sizeOf(String key, BitmapInfo bitmapInfo) {
                Bitmap bitmap = null;
                if (bitmapInfo == null) {
                    bitmap = null;
                } else {
                    bitmap = bitmapInfo.mBitmap;
                }
                return bitmap == null ? 0 : bitmap.getAllocationByteCount();
            }
        };
        mWeakRefBitmapCache = new HashMap<>();
        mFailedBitmaps = new HashSet<>();
    }

    /**
     * Returns true when the patch is null, when its bitmap is null or recycled, or when the bitmap
     * cannot be obtained. A NoSuchMethodError from getBitmap falls back to reading the mBitmap
     * field by reflection; if that also fails the bitmap stays null, so the patch counts as
     * recycled and getNinePatch rebuilds it.
     */
    private boolean checkNinePatchRecycled(NinePatch ninePatch) {
        if (null == ninePatch) {
            return true;
        }
        Bitmap tmpBitmap = null;
        try {
            tmpBitmap = ninePatch.getBitmap();
        } catch (NoSuchMethodError e) {
            try {
                Class clazz = ninePatch.getClass();
                Field field = clazz.getDeclaredField("mBitmap");
                field.setAccessible(true);
                tmpBitmap = (Bitmap) field.get(ninePatch);
            } catch (NoSuchFieldException noSuchField) {
                Log.e("ResourceManager", TextBuilder.start("checkNinePatchRecycled NoSuchFieldException e : ").append(noSuchField.getMessage()).toString());
            } catch (IllegalAccessException illegalAccess) {
                Log.e("ResourceManager", TextBuilder.start("checkNinePatchRecycled IllegalAccessException e : ").append(illegalAccess.getMessage()).toString());
            } catch (IllegalArgumentException illegalArgument) {
                Log.e("ResourceManager", TextBuilder.start("checkNinePatchRecycled IllegalArgumentException e : ").append(illegalArgument.getMessage()).toString());
            }
        }

        return tmpBitmap == null || tmpBitmap.isRecycled();
    }

    /**
     * Only the first <strings> element is used, and each <string> under it becomes an
     * IndexedStringVariable named by its name attribute and set to its value attribute. Returns
     * false only when no <strings> element exists, so a root with no entries still returns true.
     */
    private static boolean setVariables(Document doc, Variables variables) {
        // set the app's language strings
        NodeList stringsList = doc.getElementsByTagName(STRING_ROOT_TAG);
        if (stringsList.getLength() <= 0) {
            return false;
        }

        Element stringsNode = (Element) stringsList.item(0);
        NodeList stringNodes = stringsNode.getElementsByTagName(STRING_TAG);

        for (int i = 0; i < stringNodes.getLength(); i++) {
            Element stringElement = (Element) stringNodes.item(i);
            String name = stringElement.getAttribute("name");
            String value = stringElement.getAttribute("value");

            IndexedStringVariable var = new IndexedStringVariable(name, variables);
            var.set(value);
        }

        return true;
    }


    /**
     * clear the bitmap cache
     */
    public void clear() {
        // Each bitmap map is locked on itself, as in getCacheInfo, loadBitmapInfo and
        // BitmapInfo.finalize.
        synchronized (mBitmapCache) {
            mBitmapCache.evictAll();
        }
        synchronized (mWeakRefBitmapCache) {
            mWeakRefBitmapCache.clear();
        }
        // Mask buffers are recycled, not just dropped, so any bitmap earlier returned by
        // getMaskBufferBitmap is unusable after this call.
        if (mMaskBitmaps != null) {
            for (Bitmap bitmap : mMaskBitmaps.values()) {
                bitmap.recycle();
            }
            mMaskBitmaps.clear();
        }
        mNinePatches.clear();
        mResourceLoader.clear();
    }


    /**
     * get bitmap resource
     *
     * @param resName resource name
     * @return Bitmap bitmap
     */
    public Bitmap getBitmap(String resName) {
        Bitmap bm;
        // A miss on both cache levels falls through to loadBitmapInfo, which returns null for
        // empty names and for names that failed before.
        BitmapInfo bitmapInfo = getCacheInfo(resName);
        if (bitmapInfo != null) {
            bm = bitmapInfo.mBitmap;
        } else {
            bitmapInfo = loadBitmapInfo(resName);
            if (bitmapInfo != null) {
                bm = bitmapInfo.mBitmap;
            } else {
                bm = null;
            }
        }
        return bm;
    }

    /**
     * Keeps both levels in step: an LRU hit refreshes a missing or cleared weak reference, and a
     * weak-only hit puts the object back into the LRU so it is strongly held again. Each hit
     * updates mLastVisitTime; null means the bitmap has to be loaded.
     */
    public BitmapInfo getCacheInfo(String resName) {
        BitmapInfo bitmapInfo;
        synchronized (mBitmapCache) {
            bitmapInfo = mBitmapCache.get(resName);
        }

        WeakReference<BitmapInfo> ref;
        synchronized (mWeakRefBitmapCache) {
            ref = mWeakRefBitmapCache.get(resName);
        }

        if (bitmapInfo != null) {
            bitmapInfo.mLastVisitTime = SystemClock.elapsedRealtime();
            if (ref == null || ref.get() == null) {
                synchronized (mWeakRefBitmapCache) {
                    mWeakRefBitmapCache.put(resName, new WeakReference<>(bitmapInfo));
                }
            }
        } else if (ref != null) { //try get from weak ref cache
            bitmapInfo = ref.get();
            if (bitmapInfo != null) {
                bitmapInfo.mLastVisitTime = SystemClock.elapsedRealtime();
                synchronized (mBitmapCache) {
                    mBitmapCache.put(resName, bitmapInfo);
                }
            } else {
                // The weak reference was cleared, so the object is gone; null is returned.
                synchronized (mBitmapCache) {
                    mBitmapCache.remove(resName);
                }
            }
        }
        return bitmapInfo;
    }

    /**
     * get MemoryFile by file name and folder
     *
     * @param fileName file name
     * @param filePath folder of the file
     * @return MemoryFile
     */
    public MemoryFile getFile(String fileName, String filePath) {
        return mResourceLoader.getFile(fileName, filePath);
    }

    /**
     * get InputStream by resource name
     */
    public InputStream getInputStream(String resName) {
        return mResourceLoader.getInputStream(resName);
    }

    /**
     * get InputStream by resource name and stream length
     */
    public InputStream getInputStream(String resName, long[] streamLen) {
        return mResourceLoader.getInputStream(resName, streamLen);
    }

    /**
     * get the mainifest.xml by context
     *
     * @param context context
     * @return Element manifest root
     */
    public Element getManifestRoot(Context context) {
        return mResourceLoader.getManifestRoot(context);
    }

    /**
     * get the buffer bitmap
     *
     * @param maxWidth  max width
     * @param maxHeight max height
     * @param id        mask ID
     * @return Bitmap buffer bitmap
     */
    public Bitmap getMaskBufferBitmap(int maxWidth, int maxHeight, String id) {
        if (mMaskBitmaps == null) {
            mMaskBitmaps = new HashMap<>();
        }
        Bitmap cachedBitmap = mMaskBitmaps.get(id);
        // Buffers only grow. A cached buffer is reused when it is at least as large as requested
        // on both sides; otherwise it is replaced by one whose sides are the larger of old and
        // requested. For example, a 200 x 100 buffer asked for 150 x 300 becomes 200 x 300, and
        // the old bitmap is recycled.
        if (cachedBitmap == null || cachedBitmap.getHeight() < maxHeight || cachedBitmap.getWidth() < maxWidth) {
            if (null != cachedBitmap) {
                maxWidth = Math.max(cachedBitmap.getWidth(), maxWidth);
                maxHeight = Math.max(cachedBitmap.getHeight(), maxHeight);
                cachedBitmap.recycle();
            }
            cachedBitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
            cachedBitmap.setDensity(mResourceDensity);
            mMaskBitmaps.put(id, cachedBitmap);
        }
        return cachedBitmap;
    }

    /**
     * get the NinePatch
     *
     * @param resName Resource Name
     * @return NinePatch NinePatch
     */
    public NinePatch getNinePatch(String resName) {
        NinePatch ninePatch = mNinePatches.get(resName);
        checkNinePatchRecycled(ninePatch);
        // A patch is reused only while its bitmap is alive; otherwise the entry is dropped and
        // rebuilt from getBitmap, and stored only when that bitmap carries a nine-patch chunk.
        if (checkNinePatchRecycled(ninePatch)) {
            mNinePatches.remove(resName);
            Bitmap bitmap = this.getBitmap(resName);
            if (null != bitmap && null != bitmap.getNinePatchChunk()) {
                ninePatch = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
                mNinePatches.put(resName, ninePatch);
            }
        }
        return ninePatch;
    }

    /**
     * the path is the string form of the resource loader
     */
    public String getPath() {
        return mResourceLoader.toString();
    }

    public String getPathForLanguage(String path, String languageCode) {
        return mResourceLoader.getPathForLanguage(path, languageCode);
    }

    /**
     * load the language
     *
     * @param variables Variables
     * @return boolean load result
     */
    public boolean loadLanguage(Variables variables) {
        //no available language resources
        boolean flag;
        // A null file means there is no string table, and false is returned without touching
        // variables.
        MemoryFile stringFile = mResourceLoader.getFile(STRING_FILE_NAME, STRING_FILE_PATH);
        if (stringFile == null) {
            Log.w(LOG_TAG, "no available string resources to load.");
            return false;
        }

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                // With this feature the parser rejects documents that contain a DOCTYPE
                // declaration; a parser that does not know it throws here, and parsing goes on
                // without it.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // the parser does not support this feature
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(stringFile.getInputStream());
            flag = setVariables(doc, variables);
        } catch (Exception e) {
            Log.e(LOG_TAG, "loadLanguage error : " + e.getMessage());
            flag = false;
        } finally {
            stringFile.close();
        }

        return flag;
    }

    public void onRenderThreadStoped(boolean isHasAttachedWin) {
        // Caches are dropped only when no window is attached.
        if (!isHasAttachedWin) {
            clear();
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    public void setExtraResourceDensity(int extraDensity) {
        Logger2.getInstance().debug(LOG_TAG, TextBuilder.start("setExtraResourceDensity------mExtraResourceFolder=").append(mExtraResourceFolder).toString());
        // This method and setExtraResourceScreenWidth write the same field, so the later call
        // wins, giving for example den480 or sw360; the log above shows the value being replaced.
        mExtraResourceFolder = "den" + extraDensity;
    }

    public void setExtraResourceScreenWidth(int extraScreenWidth) {
        Logger2.getInstance().debug(LOG_TAG, TextBuilder.start("setExtraResourceScreenWidth------mExtraResourceFolder=").append(mExtraResourceFolder).toString());
        mExtraResourceFolder = "sw" + extraScreenWidth;
    }

    public void setResourceDensity(int mResourceDensity) {
        this.mResourceDensity = mResourceDensity;
    }

    public void setTargetDensity(int mTargetDensity) {
        this.mTargetDensity = mTargetDensity;
    }

    /**
     * update the last visit time of bitmap
     *
     * @param bitmapKey The bitmap key
     */
    public void updateBitmapLastVisitTime(String bitmapKey) {
        // Empty keys are ignored. The lookup goes through getCacheInfo, so a bitmap found only in
        // the weak map is also put back into the LRU.
        if (TextUtils.isEmpty(bitmapKey)) {
            return;
        }
        BitmapInfo bitmapInfo = getCacheInfo(bitmapKey);
        if (bitmapInfo != null && !bitmapInfo.mBitmap.isRecycled()) {
            bitmapInfo.mLastVisitTime = SystemClock.elapsedRealtime();
        }
    }

    private BitmapInfo loadBitmapInfo(String resName) {
        if (TextUtils.isEmpty(resName) || mFailedBitmaps.contains(resName)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Names ending in .9.png are decoded without density scaling; others are scaled by
        // inTargetDensity / inDensity, so 320 to 480 turns a 100-pixel image into 150 pixels.
        options.inScaled = !resName.endsWith(".9.png");
        options.inTargetDensity = mTargetDensity;
        options.inDensity = mResourceDensity;
        BitmapInfo bitmapInfo = mResourceLoader.getBitmapInfo(resName, options);
        if (bitmapInfo != null) {
            bitmapInfo.mKey = resName;
            bitmapInfo.mWeakRefCache = mWeakRefBitmapCache;
            // Tagged with the target density, so drawing at that density does not rescale it
            // again.
            bitmapInfo.mBitmap.setDensity(mTargetDensity);
            bitmapInfo.mLastVisitTime = SystemClock.elapsedRealtime();

            synchronized (mBitmapCache) {
                mBitmapCache.put(resName, bitmapInfo);
            }
            synchronized (mWeakRefBitmapCache) {
                mWeakRefBitmapCache.put(resName, new WeakReference<>(bitmapInfo));
            }
        } else {
            // The name is remembered so that later calls return null without retrying the load.
            mFailedBitmaps.add(resName);
            Log.e("ResourceManager", "fail to load image: " + resName);
        }
        return bitmapInfo;
    }

    /**
     * Returns its argument unchanged.
     */
    public static int translateDensity(int density) {
        return density;
    }

    /**
     * bitmap information
     */
    public static class BitmapInfo {
        public final Rect mPadding;
        public Bitmap mBitmap;
        /**
         * Set by loadBitmapInfo to the manager's weak map so that finalize can remove mKey from
         * it.
         */
        public HashMap<String, WeakReference<BitmapInfo>> mWeakRefCache;
        public String mKey;
        /**
         * Time of the last access, in SystemClock.elapsedRealtime milliseconds.
         */
        public long mLastVisitTime;

        public BitmapInfo(Bitmap bitmap, Rect padding) {
            mBitmap = bitmap;
            mPadding = padding;
        }

        @Override
        protected void finalize() throws Throwable {
            // On collection the object removes its key under the map's own lock and then drops the
            // reference, so the removal runs at most once.
            HashMap<String, WeakReference<BitmapInfo>> cache = mWeakRefCache;
            if (cache != null) {
                synchronized (cache) {
                    cache.remove(mKey);
                }
                mWeakRefCache = null;
            }
            super.finalize();
        }
    }
}
