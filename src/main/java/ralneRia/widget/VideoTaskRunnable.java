/*
 * Carries out one video action on a VideoTextureView. Kind 0 calls VideoTextureView.pauseAsync on
 * it. Any other kind invalidates the view's parent, which must be an EngineVideoView or the cast
 * throws ClassCastException.
 */
package ralneRia.widget;

import com.belnevio.engine.lk_view.EngineVideoView;
import com.belnevio.engine.lk_view.VideoTextureView;

public final class VideoTaskRunnable implements Runnable {

    public final int kind;

    public final VideoTextureView view;

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                VideoTextureView.pauseAsync(this.view);
                break;
            }

            default: {
                ((EngineVideoView) this.view.getParent()).invalidate();
                break;
            }
        }
    }

    public VideoTaskRunnable(VideoTextureView textureView, int kind) {
        this.kind = kind;
        this.view = textureView;
    }
    
}
