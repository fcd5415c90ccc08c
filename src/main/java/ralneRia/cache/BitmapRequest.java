/*
 * Handle for one image key and scale that gets its bitmap from the owning manager. Construction
 * measures the image and registers the request as a weakly held listener, so the manager must keep
 * the request reachable itself. getBitmap decodes at once when nothing is cached, and load
 * callbacks and size getters require the host to be a ThemeBitmapManager.
 */
package ralneRia.cache;

import android.graphics.Bitmap;

import ralneRia.host.WidgetBitmap;
import ralneRia.element.EngineHost;

public class BitmapRequest implements WidgetBitmap, ImageListener {
    String key;
    float scale;
    BitmapHost host;
    EngineHost visibilitySource;

    public BitmapRequest(BitmapHost host, String key, float scale, EngineHost visibilitySource) {
        this.host = host;
        this.key = key;
        this.scale = scale;
        ((BitmapManager) host).getBitmap(key, scale, 1);

        this.visibilitySource = visibilitySource;
        ((BitmapManager) this.host).registerListener(key, scale, this);
    }

    @Override
    public float getVisibility() {
        if (visibilitySource != null) {
            return visibilitySource.getVisibilityValue();
        }

        return 1.0f;
    }

    @Override
    public void recycle() {
        ((BitmapManager) host).unregisterListener(key, scale, this);
    }

    @Override
    public Bitmap getBitmap() {
        // forceLoad 4 still passes the manager's clamp, so after setMaxForceLoad this may only
        // queue a load and return null.
        return ((BitmapManager) host).getBitmap(key, scale, 4);
    }

    @Override
    public void onBitmapLoaded(String key, float scale, boolean success) {
        ((ThemeBitmapManager) host).onBitmapLoaded(key, scale, success);
    }

    @Override
    public int getWidth() {
        return ((ThemeBitmapManager) host).getEntry(key, scale).getWidth();
    }

    @Override
    public int getHeight() {
        return ((ThemeBitmapManager) host).getEntry(key, scale).getHeight();
    }
}
