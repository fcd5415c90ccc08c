/*
 * Routes instance callbacks to one of eight static DispatchBusinessManager handlers by a fixed
 * type code, casting the view to the class that handler takes. The shared constants cover codes 0
 * to 7. The constructor is public, so other codes can also be made, and these fall to the default
 * branch. Unlike the business listener, this class holds no manager, because these handlers are
 * static. Params are passed on unchanged.
 */
package ralneRia.dispatch2;

import android.view.View;

import com.oplus.egview.attribute.AttributeView;
import com.oplus.egview.attribute.DispatchBusinessManager;
import com.oplus.egview.layout.AodCropLayout;
import com.oplus.egview.widget.AodImageView;
import com.oplus.egview.widget.AodTextView;
import com.oplus.egview.widget.BaseViewGroup;

/**
 * Forwards instance callbacks to a static {@link DispatchBusinessManager} handler chosen by type.
 */
public final class ViewDispatchListener implements DispatchBusinessManager.OnInstanceListener {

    public final int myType;
    /**
     * Each constant's code is the switch case it selects, so renumbering one changes which handler
     * runs.
     */
    public static final ViewDispatchListener ATTRIBUTE_VIEW = new ViewDispatchListener(0);
    public static final ViewDispatchListener VIEW_GROUP = new ViewDispatchListener(1);
    /**
     * Codes 2, 3 and 4 all cast to AodCropLayout and differ only in the handler: round crop
     * radius, blur bar touch, or GIF replay.
     */
    public static final ViewDispatchListener CROP_LAYOUT_N = new ViewDispatchListener(2);
    public static final ViewDispatchListener CROP_LAYOUT_I = new ViewDispatchListener(3);
    public static final ViewDispatchListener CROP_LAYOUT_F = new ViewDispatchListener(4);
    public static final ViewDispatchListener TEXT_VIEW_T = new ViewDispatchListener(5);
    public static final ViewDispatchListener TEXT_VIEW_S = new ViewDispatchListener(6);
    public static final ViewDispatchListener IMAGE_VIEW = new ViewDispatchListener(7);

    public ViewDispatchListener(int type) {
        this.myType = type;
    }

    @Override
    public final void onInstanceTarget(View view, Object[] params) {
        // A view that is not of the class a case casts to throws ClassCastException.
        switch (this.myType) {
            case 0: {
                DispatchBusinessManager.applyDirection((AttributeView) view, params);
                return;
            }
            case 1: {
                DispatchBusinessManager.applyRequestLayout((BaseViewGroup) view, params);
                return;
            }
            case 2: {
                DispatchBusinessManager.applyRoundCropRadius((AodCropLayout) view, params);
                return;
            }
            case 3: {
                DispatchBusinessManager.notifyBlurBarTouch((AodCropLayout) view, params);
                return;
            }
            case 4: {
                DispatchBusinessManager.applyReplayGif((AodCropLayout) view, params);
                return;
            }
            case 5: {
                DispatchBusinessManager.applyLetterSpacing((AodTextView) view, params);
                return;
            }
            case 6: {
                DispatchBusinessManager.applyTextViewTextWidget((AodTextView) view, params);
                return;
            }
            // Code 7 and any code outside 0 to 6 apply edge blur to an AodImageView.
            default: {
                DispatchBusinessManager.applyEdgeBlur((AodImageView) view, params);
            }
        }
    }
}
