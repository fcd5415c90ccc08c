package com.oplus.egview.typeface;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The typefaces of the AOD widgets, by the path or asset name a layout gives: loaded ones are
 * cached, and a view that asks for one not yet loaded registers a LoadListener for it.
 */
public class EgTypefaceLoader {

    private static final String DEFAULT_TYPEFACE_NAME = "sans-serif";

    private static volatile EgTypefaceLoader sInstance;

    private final Map<String, Typeface> mTypefaces = new HashMap<>();

    private final Map<String, List<LoadListener>> mListeners = new HashMap<>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public interface LoadListener {
        void callback(String typefacePath, Typeface typeface);
    }

    public static EgTypefaceLoader getInstance() {
        if (sInstance == null) {
            synchronized (EgTypefaceLoader.class) {
                if (sInstance == null) {
                    sInstance = new EgTypefaceLoader();
                }
            }
        }
        return sInstance;
    }

    public synchronized Typeface getTypeface(String path) {
        return mTypefaces.get(path);
    }

    /**
     * Caches the typeface and hands it to every listener waiting for that path.
     */
    public void addCustomTypeface(String path, Typeface typeface) {
        List<LoadListener> waiting;
        synchronized (this) {
            mTypefaces.put(path, typeface);
            waiting = mListeners.remove(path);
        }
        if (waiting != null) {
            for (LoadListener listener : waiting) {
                listener.callback(path, typeface);
            }
        }
    }

    public synchronized void addListener(String path, LoadListener listener) {
        List<LoadListener> list = mListeners.get(path);
        if (list == null) {
            list = new ArrayList<>();
            mListeners.put(path, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void removeListener(String path, LoadListener listener) {
        List<LoadListener> list = mListeners.get(path);
        if (list != null) {
            list.remove(listener);
            if (list.isEmpty()) {
                mListeners.remove(path);
            }
        }
    }

    /**
     * Loads every typeface that a listener waits for, from a file path or else from the assets,
     * and delivers each on the main thread. Runs off the main thread (ralneRia.task2.DispatchTask).
     */
    public static void loadTypefaces(EgTypefaceLoader loader, Context context) {
        List<String> paths;
        synchronized (loader) {
            paths = new ArrayList<>(loader.mListeners.keySet());
        }
        for (String path : paths) {
            Typeface typeface = null;
            try {
                if (new File(path).isFile()) {
                    typeface = Typeface.createFromFile(path);
                } else if (context != null) {
                    typeface = Typeface.createFromAsset(context.getAssets(), path);
                }
            } catch (RuntimeException e) {
                typeface = null;
            }
            if (typeface != null) {
                final Typeface loaded = typeface;
                loader.mMainHandler.post(() -> loader.addCustomTypeface(path, loaded));
            }
        }
    }

    public static Typeface getDefaultTypeface() {
        return Typeface.DEFAULT;
    }

    /**
     * The name under which TypeFaceCache keeps the variations of a typeface: the system default
     * has its family name, any other typeface a name of its own.
     */
    public static String getDefaultTypefaceName(Typeface typeface) {
        if (typeface == null || typeface.equals(Typeface.DEFAULT)) {
            return DEFAULT_TYPEFACE_NAME;
        }
        return DEFAULT_TYPEFACE_NAME + "@" + Integer.toHexString(System.identityHashCode(typeface));
    }

    /**
     * Whether the font of the current language takes a weight variation.
     */
    public static boolean isCurrentLanguageSupportVariationFont() {
        Paint paint = new Paint();
        paint.setTypeface(Typeface.DEFAULT);
        return paint.setFontVariationSettings("'wght' 500");
    }
}
