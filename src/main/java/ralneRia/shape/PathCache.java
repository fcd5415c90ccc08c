package ralneRia.shape;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.MainThread;

/**
 * Builds smooth rounded-corner paths for a rect, reusing a single Path instance
 */
@MainThread
public class PathCache {

    /**
     * Created lazily without locking, so it stays a single instance only under main-thread use.
     */
    private static PathCache instance;

    // Shared by both builders; each call overwrites the previous result
    private Path cacheRoundedRectPath;

    private PathCache() {
        cacheRoundedRectPath = new Path();
    }

    public static PathCache getInstance() {
        if (instance == null) {
            instance = new PathCache();
        }
        return instance;
    }

    /**
     * Returns the shared Path. Draw or copy it before either builder runs again.
     */
    public Path buildRoundedPath(Rect rect, float radius) {
        RectF rectF = new RectF(rect);
        Path path = cacheRoundedRectPath;
        SmoothCorners.addRoundRect(path, rectF, radius);
        return path;
    }

    public Path buildRoundedRectFPath(RectF rect, float radius) {
        Path path = cacheRoundedRectPath;
        SmoothCorners.addRoundRect(path, rect, radius);
        return path;
    }
}
