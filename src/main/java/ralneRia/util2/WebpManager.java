/*
 * Loads one animated WebP at a time into an ImageView through Glide and controls its playback for
 * a ThemeEngine. load records the requested path in src and starts a Glide request, and its
 * listener ignores results whose path no longer matches src. A matching result goes through
 * handleReady, which swaps the held WebpDrawable and either starts or pauses it. autoPlay and
 * loopCount carry over between loads, so calls made before a drawable arrives still decide how the
 * next one plays. Once the engine's destroyed flag is set, load and startPlay do nothing.
 */
package ralneRia.util2;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;

import java.lang.reflect.Field;

import ralneRia.clock.ThemeEngine;
import ralneRia.util.PathHelper;
import com.bumptech.glide.manager.ConnectivityMonitor;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import ralneRia.util.TextBuilder;
import com.bumptech.glide.integration.webp.WebpGlideLibraryModule;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;

public class WebpManager {

    private final ThemeEngine themeEngine;
    /**
     * A value of zero or less means loop forever: setLoopCount and startPlay pass -1 to the
     * drawable in that case.
     */
    private int loopCount = -1;
    /**
     * Decides whether a newly ready drawable plays. startPlay sets it; pause and destroy clear it.
     */
    private boolean autoPlay = true;
    private WebpDrawable drawable;
    /**
     * Path of the latest load. Callbacks compare against it to drop results from loads that were
     * replaced.
     */
    private String src;

    /** The Glide instance that has the webpdecoder library's decoders (no generated Glide module adds them here). */
    private static Glide sWebpGlide;

    public WebpManager(ThemeEngine engine) {
        this.themeEngine = engine;
    }

    /** Glide for the context, with the webpdecoder library's decoders registered once per Glide instance. */
    private static synchronized RequestManager withWebp(Context context) {
        // Glide.get returns the process-wide instance. Comparing it with sWebpGlide re-registers
        // the decoders only when a new instance has replaced the old one, and synchronized keeps
        // two threads from registering twice.
        Glide glide = Glide.get(context);
        if (sWebpGlide != glide) {
            new WebpGlideLibraryModule().registerComponents(context, glide, glide.getRegistry());
            sWebpGlide = glide;
        }
        return Glide.with(context);
    }

    /**
     * The tag includes hashCode so that log lines from several managers can be told apart.
     */
    private void logDebug(String msg) {
        themeEngine.debug(TextBuilder.start("WebpManager").append(this.hashCode()).toString(), msg);
    }

    private void logWarn(String msg) {
        themeEngine.warn(TextBuilder.start("WebpManager").append(this.hashCode()).toString(), msg);
    }

    private void logError(String msg) {
        themeEngine.error(TextBuilder.start("WebpManager").append(this.hashCode()).toString(), msg);
    }

    /**
     * Only stops the drawable, which stays held so it can be started again.
     */
    private void stopCurrent() {
        final WebpDrawable webpDrawable = drawable;
        if (webpDrawable == null) {
            return;
        }
        try {
            if (webpDrawable.isRunning()) {
                webpDrawable.stop();
            }
        } catch (Exception e) {
            logError(TextBuilder.start("stopWebp failed! src=").append(src).append(", e=").append(e.getMessage()).toString());
        }
    }

    /**
     * Stops and recycles the previous drawable before replacing it. Returning false lets Glide set
     * the new drawable on the view. Returning true when the engine is destroyed tells Glide the
     * result was handled, so the view is left alone.
     */
    static boolean handleReady(WebpManager manager, WebpDrawable webpDrawable, WebpCallback callback) {
        manager.stopCurrent();
        WebpDrawable webpDrawableRef = manager.drawable;
        if (webpDrawableRef != null) {
            webpDrawableRef.recycle();
        }
        ThemeEngine engine = manager.themeEngine;
        if (engine.destroyed) {
            return true;
        }
        manager.drawable = webpDrawable;
        // Plays only when wanted and the engine is resumed. Otherwise it pauses, which also clears
        // autoPlay, so a later startPlay is then needed.
        if (manager.autoPlay && engine.isResume()) {
            manager.startPlay(false);
        } else {
            manager.pause();
        }
        if (callback != null) {
            callback.onSuccess(webpDrawable);
        }
        return false;
    }

    /**
     * Cancels any request for this view and releases what Glide holds for it.
     */
    public void clear(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Glide.with(themeEngine.context).clear(imageView);
    }

    /**
     * Clears autoPlay, so a later load will not play by itself until startPlay is called. An empty
     * path or a failed load also ends up here.
     */
    public void destroy() {
        logDebug("destroy");
        stopCurrent();
        src = null;
        autoPlay = false;
        if (drawable != null) {
            drawable.recycle();
            drawable = null;
        }
    }

    public boolean isRunning() {
        return drawable == null ? false : drawable.isRunning();
    }

    public void load(String path, ImageView view, WebpCallback callback) {
        logDebug(TextBuilder.start("loadWebp path=", path, " destroyed=").append(themeEngine.destroyed).toString());
        if (themeEngine.destroyed) {
            return;
        }
        // Set before anything else so that callbacks still pending from an earlier load see a
        // mismatch and are ignored.
        src = path;
        if (view != null) {
            // Cancels the request previously bound to this view.
            Glide.with(themeEngine.context).clear(view);
        }
        if (TextUtils.isEmpty(path)) {
            destroy();
            if (view != null) {
                view.setImageDrawable(null);
            }
            return;
        }
        // Reads Glide's private connectivityMonitor field by name and calls onStop and onDestroy
        // on it, so this request manager stops listening for connectivity changes. If the field is
        // missing or inaccessible, the error is only logged and the load goes on.
        RequestManager requestManager = withWebp(themeEngine.context);
        // Stop and destroy the request manager's connectivity monitor via reflection
        try {
            Field connField = RequestManager.class.getDeclaredField("connectivityMonitor");
            connField.setAccessible(true);
            LifecycleListener connMonitor = (ConnectivityMonitor) connField.get(requestManager);
            connMonitor.onStop();
            connMonitor.onDestroy();
        } catch (Exception e) {
            logError(PathHelper.join(TextBuilder.start("getRequestManager stop monitor failed! "), e.getMessage()));
        }
        requestManager.as(WebpDrawable.class)
                .load(path)
                .listener(new RequestListener<WebpDrawable>() {
                    @Override
                    public boolean onResourceReady(WebpDrawable drawable, Object model, Target<WebpDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (!TextUtils.equals(src, path)) {
                            logWarn(TextBuilder.start("onResourceReady src changed! mSrc=").append(src).append(" path=").append(path).toString());
                            return true;
                        }
                        logDebug(TextBuilder.start("onResourceReady destroyed=").append(themeEngine.destroyed).append(" path=").append(path).toString());
                        return handleReady(WebpManager.this, drawable, callback);
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException exception, Object model, Target<WebpDrawable> target, boolean isFirstResource) {
                        if (!TextUtils.equals(src, path)) {
                            logWarn(TextBuilder.start("onLoadFailed src changed! mSrc=").append(src).append(" path=").append(path).toString());
                            return true;
                        }
                        // destroy runs before the callback. Returning true tells Glide the failure
                        // was handled, so the target's own failure handling is skipped.
                        logError(TextBuilder.start("onLoadFailed destroyed=").append(themeEngine.destroyed).append(" path=").append(path).append(" e=").append(exception).toString());
                        destroy();
                        if (!themeEngine.destroyed && callback != null) {
                            callback.onFailure(exception);
                        }
                        return true;
                    }
                })
                .into(view);
    }

    /**
     * Does nothing for an unchanged value. Otherwise it applies the count at once and forces a
     * restart so it takes effect; setLoopCount(0) passes -1 and loops forever.
     */
    public void setLoopCount(int maxLoop) {
        if (loopCount == maxLoop) {
            return;
        }
        loopCount = maxLoop;
        if (drawable != null) {
            if (maxLoop > 0) {
                drawable.setLoopCount(maxLoop);
            } else {
                drawable.setLoopCount(-1);
            }
        }
        if (drawable != null) {
            startPlay(true);
        }
    }

    /**
     * autoPlay is set even when there is no drawable yet, so the next ready drawable starts if the
     * engine is resumed. forceStart restarts a drawable that is already running.
     */
    public void startPlay(boolean forceStart) {
        if (themeEngine.destroyed) {
            return;
        }
        autoPlay = true;
        if (drawable == null) {
            return;
        }
        if (!forceStart && drawable.isRunning()) {
            logWarn("startPlay webp is running!");
            return;
        }
        try {
            int currentMaxLoop = loopCount;
            WebpDrawable webpDrawable = this.drawable;
            if (webpDrawable != null) {
                if (currentMaxLoop > 0) {
                    webpDrawable.setLoopCount(currentMaxLoop);
                } else {
                    webpDrawable.setLoopCount(-1);
                }
            }
            drawable.start();
        } catch (Exception e) {
            logError(TextBuilder.start("startPlay failed! src=").append(src).append(", e=").append(e.getMessage()).toString());
        }
    }

    /**
     * Clears autoPlay as well as stopping, so a drawable that arrives later stays paused.
     */
    public void pause() {
        autoPlay = false;
        stopCurrent();
    }

    /**
     * onSuccess fires after the new drawable is installed, and onFailure after destroy, skipped
     * once the engine is destroyed. Neither fires for a load that was replaced by a newer one.
     */
    public interface WebpCallback {
        void onSuccess(WebpDrawable drawable);

        void onFailure(@Nullable Exception e);
    }
}
