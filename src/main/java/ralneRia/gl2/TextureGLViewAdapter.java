/*
 * Adapts a GLTextureView to the GLView interface and drives its redraws from a timer instead of
 * from the view itself. init sets up an OpenGL ES 2 context with 8-bit RGBA, a 16-bit depth
 * buffer, a non-opaque surface and render mode 0, then attaches the renderer. onResume starts a
 * self-reposting task on a background thread that is shared by every adapter, and onPause removes
 * that task. setFrameRate controls the delay between requested frames.
 */
package ralneRia.gl2;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;

import com.oplus.liquidfun.liquidworld.GLView;
import com.oplus.liquidfun.liquidworld.render.GLRenderer;
import com.belnevio.engine.lk_opengl.GLTextureView;

public class TextureGLViewAdapter implements GLView {

    private final GLTextureView view;
    private final Handler handler;
    private long frameDelayMs = 16;

    /**
     * Created lazily by the first adapter and then reused by all later ones, so every adapter's
     * render task runs on this one thread.
     */
    private static HandlerThread sharedThread;

    /**
     * Synchronized so that two adapters built at the same moment cannot each start a thread.
     */
    private static synchronized Looper sharedLooper() {
        if (sharedThread == null) {
            HandlerThread thread = new HandlerThread("TextureGLView");
            thread.start();
            sharedThread = thread;
        }
        return sharedThread.getLooper();
    }

    public TextureGLViewAdapter(GLTextureView view) {
        this.view = view;
        this.handler = new Handler(sharedLooper());
    }

    /**
     * Clamps the rate to 30..70 before dividing, using integer division: 60 gives 16 ms, 30 gives
     * 33 ms, and 100 is clamped to 70, giving 14 ms.
     */
    public void setFrameRate(int rate) {
        if (rate < 30) rate = 30;
        else if (rate > 70) rate = 70;
        frameDelayMs = 1000 / rate;
    }

    @Override
    public Context getContext() {
        return view.getContext();
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void setDebug(boolean enable) {
    }

    @Override
    public void init(GLRenderer renderer) {
        view.setEGLContextClientVersion(2);
        // 8 bits each for red, green, blue and alpha, 16 bits of depth, no stencil.
        view.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        view.setPreserveEGLContextOnPause(true);
        view.setOpaque(false);
        view.setRenderer(renderer);
        view.setRenderMode(0);
    }

    @Override
    public void onPause() {
        // The task is removed first so that no further requestRender calls reach the view once it
        // is paused.
        handler.removeCallbacks(renderTask);
        view.onPause();
    }

    @Override
    public void onResume() {
        // 防止onResume时重复执行
        handler.removeCallbacks(renderTask);
        view.onResume();
        // Runs the first frame right away, and each run schedules the next one.
        handler.post(renderTask);
    }

    /**
     * Reads frameDelayMs on every run, so a setFrameRate call takes effect from the next frame on.
     */
    private final Runnable renderTask = new Runnable() {
        @Override
        public void run() {
            // Schedule the next frame, then request a render for this one.
            handler.postDelayed(this, frameDelayMs);
            view.requestRender();
        }
    };
}
