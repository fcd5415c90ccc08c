/*
 * Per-Context cache that returns mutated drawables, tinted when a ColorStateList is stored for the
 * drawable id. getInstance keys instances by Context in a static WeakHashMap. Each instance holds
 * its Context through a WeakReference, so the cache does not keep the Context alive.
 * getTintedDrawable returns null once that Context has been collected.
 */
package ralneRia.tint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import ralneRia.collection.LruCache;

public final class ContextTintCache {
    private static final PorterDuff.Mode TINT_MODE;
    private static final WeakHashMap<Context, ContextTintCache> CONTEXT_CACHE;
    private static final ColorFilterCache FILTER_CACHE;
    /**
     * Tint lists keyed by drawable id; it stays null until an entry is stored.
     */
    private SparseArray<ColorStateList> tintLists;
    private final WeakReference<Context> contextRef;

    static {
        TINT_MODE = PorterDuff.Mode.SRC_IN;
        CONTEXT_CACHE = new WeakHashMap<>();
        FILTER_CACHE = new ColorFilterCache(6);
    }

    private ContextTintCache(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    public static ContextTintCache getInstance(Context context) {
        // Instances are looked up with the Context's equals and hashCode, so each distinct Context
        // gets its own instance.
        ContextTintCache cache = CONTEXT_CACHE.get(context);
        if (cache == null) {
            cache = new ContextTintCache(context);
            CONTEXT_CACHE.put(context, cache);
        }
        return cache;
    }

    /**
     * Returns null when the Context is gone or the resource yields no drawable.
     */
    public Drawable getTintedDrawable(int drawableId) {
        Context context = contextRef.get();
        if (context != null) {
            Drawable drawable = ContextCompat.getDrawable(context, drawableId);
            if (drawable != null) {
                // mutate gives this drawable its own state, so tinting it does not change other
                // drawables loaded from the same resource.
                drawable = drawable.mutate();
                Context currentContext = contextRef.get();
                // Null when there is no table or no entry for the id; the drawable is then
                // returned without a tint.
                ColorStateList tintList = currentContext != null && tintLists != null ? tintLists.get(drawableId) : null;

                if (tintList != null) {
                    if (tintLists == null) {
                        tintLists = new SparseArray<>();
                    }
                    tintLists.append(drawableId, tintList);
                }

                if (tintList != null) {
                    drawable.setTintList(tintList);
                } else {
                    Context ctx = contextRef.get();
                }
                return drawable;
            }
        }
        return null;
    }

    /**
     * LRU cache of color filters keyed by Integer, created with a maximum size of 6.
     */
    private static class ColorFilterCache extends LruCache<Integer, PorterDuffColorFilter> {
        public ColorFilterCache(int maxSize) {
            super(maxSize);
        }
    }
}
