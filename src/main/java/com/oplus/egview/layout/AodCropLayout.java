package com.oplus.egview.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.egview.R;
import com.oplus.egview.attribute.DispatchBusinessManager;
import com.oplus.egview.listener.OnCropListener;
import com.oplus.egview.parse.GifResourceBean;
import com.oplus.egview.parse.ViewBean;
import com.oplus.egview.util.LogUtil;
import com.oplus.egview.widget.AodCropOperationView;
import com.oplus.egview.widget.AodCropView;
import com.oplus.egview.widget.ICustomizeView;

import java.io.File;

/**
 * Wrapper layout for crop image
 */
public class AodCropLayout extends AodGroupLayout implements AodCropOperationView.OnTouchDownOrUpListener, OnCropListener, ICustomizeView {
    /** Class name */
    public static final String TAG = "AodCropLayout";

    private static final String PNG_SUFFIX = ".png";

    private AodCropOperationView mOperationView;

    private AodCropView mCropView;

    private int mGifToastTipRes = -1;

    private String mFolder;

    /**
     * Whether mask cropping is supported, set by {@link #setSupportMaskCrop}
     */
    protected boolean mSupportMaskCrop;

    /**
     * Whether touch cropping is supported, set by {@link #setSupportTouchCrop}
     */
    protected boolean mSupportTouchCrop;

    public AodCropLayout(@NonNull Context context) {
        this(context, null);
    }

    public AodCropLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        // -1 is passed through unchanged as defStyleAttr.
        this(context, attrs, -1);
    }

    public AodCropLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void setSupportCacheViews(String tag, boolean support) {
        DispatchBusinessManager.setSupportCacheViews(mContext, this, tag, support);
    }

    public void setSupportMaskCrop(boolean supportMaskCrop) {
        // Records the flag locally and registers it with DispatchBusinessManager under the
        // "supportMaskCrop" tag.
        mSupportMaskCrop = supportMaskCrop;
        setSupportCacheViews("supportMaskCrop", supportMaskCrop);
    }

    public void setSupportTouchCrop(boolean supportTouchCrop) {
        // Records the flag locally and registers it with DispatchBusinessManager under the
        // "supportTouchCrop" tag.
        mSupportTouchCrop = supportTouchCrop;
        setSupportCacheViews("supportTouchCrop", supportTouchCrop);
    }

    /**
     * Reads the width of the crop source image without decoding it
     *
     * @param fileName File Name
     * @return original image width
     */
    private int calculateRoundRadiusScale(String fileName) {
        // Reads only the image header, so no pixel memory is allocated. With folder "/aod/res" and
        // fileName "clock", the path is "/aod/res/clock.png". A null folder becomes "", so the
        // path then starts with the separator.
        String folder = mFolder == null ? "" : mFolder;
        String filePath = folder + File.separator + fileName + PNG_SUFFIX;
        LogUtil.normal("Engine", TAG, "folder:" + folder + ",filePath:" + filePath);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // With inJustDecodeBounds the decode returns no bitmap and only fills the bounds fields.
        // If the file is missing or cannot be decoded, outWidth stays -1.
        return options.outWidth;
    }

    private void init() {
        mGroupLayout = 3;
        mGravity = 2;
        mOperationView = new AodCropOperationView(mContext);
        final int size = mContext.getResources().getDimensionPixelSize(R.dimen.aod_crop_view_size);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
        mOperationView.setLayoutParams(layoutParams);
        mOperationView.setTouchDownOrUpListener(this);
        // Still -1 here because no setter has run yet. setGifToastTipRes forwards any later value.
        mOperationView.setGifToastTipRes(mGifToastTipRes);
        // The operation view is added first and the crop view second. The crop view is therefore
        // drawn on top of the image being moved. Both get full width and the same height.
        addView(mOperationView);

        mCropView = new AodCropView(mContext);
        layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
        mCropView.setLayoutParams(layoutParams);
        addView(mCropView);
    }

    @Override
    public void clear() {
        if (mOperationView != null) {
            mOperationView.clear();
        }
        if (mCropView != null) {
            mCropView.clear();
        }
    }

    public AodCropOperationView getAodOperationView() {
        return mOperationView;
    }

    /**
     * set crop image bitmap
     *
     * @param bitmap crop image
     */
    public void setImageBitmap(Bitmap bitmap) {
        if (mOperationView == null) {
            return;
        }
        mOperationView.setImageBitmap(bitmap);
    }

    /**
     * @return blur radius
     */
    public int getBlurRadius() {
        return mCropView == null ? 0 : mCropView.getBlurRadius();
    }

    /**
     * @return corner size
     */
    public int getRoundRadius() {
        return mCropView == null ? 0 : mCropView.getRoundRadius();
    }

    /**
     * @return crop box height
     */
    public int getCropHeight() {
        return mOperationView == null ? 0 : mOperationView.getCropHeight();
    }

    /**
     * @return crop box width
     */
    public int getCropWidth() {
        return mOperationView == null ? 0 : mOperationView.getCropWidth();
    }

    /**
     * @return crop box position
     */
    @Override
    public int[] getCropPosition() {
        if (mOperationView != null) {
            return mOperationView.getCropPosition();
        }
        // Without an operation view this returns a zero-filled array of four, never null.
        return new int[4];
    }

    /**
     * set gif source
     *
     * @param gif gif bean
     */
    public void setGif(GifResourceBean gif) {
        if (mOperationView == null) {
            return;
        }
        mOperationView.setGif(gif);
    }

    /**
     * gif res
     *
     * @return gif
     */
    public GifResourceBean getGif() {
        if (mOperationView == null) {
            return null;
        }
        return mOperationView.getGif();
    }

    /**
     * @return whether there is no image source
     */
    public boolean isEmptySource() {
        // A missing operation view counts as an empty source.
        return mOperationView == null || mOperationView.isEmptySource();
    }

    /**
     * @return whether the source is a gif
     */
    public boolean isGif() {
        if (mOperationView == null) {
            LogUtil.normal("Engine", TAG, "isGif return, mOperationView is null");
            return false;
        }
        return mOperationView.isGif();
    }

    /**
     * @return Drawable of mOperationView
     */
    public Drawable getDrawable() {
        return mOperationView == null ? null : mOperationView.getDrawable();
    }

    /**
     * @return image Matrix of mOperationView
     */
    public Matrix getImageMatrix() {
        return mOperationView == null ? null : mOperationView.getImageMatrix();
    }

    /**
     * set whether operation is allowed
     *
     * @param flag whether operation is allowed
     */
    public void setAllowOperation(boolean flag) {
        if (mCropView != null) {
            mCropView.setAllowOperation(flag);
        }
    }

    /**
     * blur bar setting blur
     *
     * @param radius blur radius
     */
    public void setBlurCropRadius(int radius) {
        if (mCropView != null) {
            mCropView.setBlurCropRadius(radius);
        }
    }

    /**
     * @param listener 容器通过此属性，监听按压响应事件
     */
    public void setCropListener(AodCropOperationView.OnCropListener listener) {
        if (mOperationView != null) {
            mOperationView.setCropListener(listener);
        }
    }

    /**
     * round bar setting corner
     *
     * @param radius corner size
     */
    public void setRoundCropRadius(int radius) {
        if (mCropView != null) {
            mCropView.setRoundCropRadius(radius);
        }
    }

    /**
     * set crop box height
     *
     * @param height: crop box height
     */
    @Override
    public void setCropHeight(int height) {
        // Both views get the same height so the drawn crop box matches the touch area. The same
        // holds for the top margin and width setters.
        if (mCropView != null) {
            mCropView.setCropHeight(height);
        }
        if (mOperationView != null) {
            mOperationView.setCropHeight(height);
        }
    }

    /**
     * set crop box marginTop
     *
     * @param topMargin marginTop
     */
    @Override
    public void setCropTopMargin(int topMargin) {
        if (mCropView != null) {
            mCropView.setCropTopMargin(topMargin);
        }
        if (mOperationView != null) {
            mOperationView.setCropTopMargin(topMargin);
        }
    }

    /**
     * set crop box width
     *
     * @param width: crop box width
     */
    @Override
    public void setCropWidth(int width) {
        if (mCropView != null) {
            mCropView.setCropWidth(width);
        }
        if (mOperationView != null) {
            mOperationView.setCropWidth(width);
        }
    }

    public int getRectSize() {
        return mOperationView == null ? 0 : mOperationView.getRectSize();
    }

    public void setImageChanged(boolean isImageChanged) {
        if (mOperationView != null) {
            mOperationView.setImageChanged(isImageChanged);
        }
    }

    /**
     * set Is the picture manually selected
     *
     * @param isImageManualSelected Is the picture manually selected
     */
    public void setImageManualSelected(boolean isImageManualSelected) {
        if (mOperationView != null) {
            mOperationView.setImageManualSelected(isImageManualSelected);
        }
    }

    public void setGifToastTipRes(int gifToastTipRes) {
        // Stored as well as forwarded, so the value is kept in the field even without an operation
        // view.
        mGifToastTipRes = gifToastTipRes;
        if (mOperationView != null) {
            mOperationView.setGifToastTipRes(mGifToastTipRes);
        }
    }

    public boolean isShowingDashBorder() {
        return mCropView == null ? false : mCropView.isShowingDashBorder();
    }

    /**
     * set viewBean
     * @param viewBean element information
     */
    @Override
    public void setViewBean(ViewBean viewBean) {
        super.setViewBean(viewBean);
        if (mOperationView != null) {
            // viewBean must not be null, since it is dereferenced here. The operation view gets
            // both the main and custom folders, while only the main folder is kept for reading the
            // image width.
            mOperationView.setFolder(viewBean.getFolder());
            mOperationView.setExtraFolder(viewBean.getCustomFolder());
        }
        mFolder = viewBean.getFolder();
    }

    /**
     * set crop
     *
     * @param fileName file name
     */
    @Override
    public void setCropImageFile(String fileName) {
        if (mOperationView != null) {
            mOperationView.setCropImageFile(fileName);
        }
        // The width is only forwarded once setViewBean has stored a non-empty folder, so
        // setViewBean must run before this call for the crop view to get the source width. A
        // missing file forwards -1.
        if (mCropView != null && !TextUtils.isEmpty(mFolder)) {
            mCropView.setOriginalBitmapWidth(calculateRoundRadiusScale(fileName));
        }
    }

    @Override
    public Rect getCustomizeRect() {
        if (!getSupportCustomize()) {
            return null;
        }
        // No null check is needed because init always creates both views and nothing in this class
        // clears them. A layout without customize support yields null here.
        return mOperationView.getCustomizeRect();
    }

    @Override
    public boolean hasCustomizeChange() {
        if (!getSupportCustomize()) {
            return false;
        }
        // A change in either view counts as a customize change.
        return mCropView.isChanged() || mOperationView.isChanged();
    }

    /**
     * show Dash Border
     *
     * @param delay hold time passed to the crop view
     */
    public void showDashBorder(long delay) {
        if (mCropView == null) {
            return;
        }
        mCropView.showDashBorderWithHold(delay);
    }

    /**
     * hide Dash Border Immediately
     */
    public void hideDashBorderImmediately() {
        if (mCropView == null) {
            return;
        }
        mCropView.hideDashBorderImmediately();
    }

    /**
     * gif replay
     */
    public void replayGif() {
        if (mOperationView != null) {
            mOperationView.replayGif();
        }
    }

    public void showFinalPreview() {
        if (mCropView == null) {
            return;
        }
        mCropView.showFinalPreview();
    }

    /**
     * point event
     *
     * @param isDown down
     */
    @Override
    public void onTouchDownOrUp(boolean isDown) {
        if (mCropView == null) {
            return;
        }
        // Touch down and up on the image are relayed to the crop view, because this layout is the
        // operation view's touch listener.
        mCropView.onTouchDownOrUp(isDown);
    }

    /**
     * slide the blur bar to adjust the callback
     *
     * @param isTouching whether the bar is being touched
     */
    public void onBlurBarTouchChanged(boolean isTouching) {
        if (mCropView == null) {
            return;
        }
        mCropView.onBlurBarTouchChanged(isTouching);
    }

    /**
     * Callback for sliding the corner bar to adjust
     *
     * @param isTouching whether the bar is being touched
     */
    public void onRoundBarTouchChanged(boolean isTouching) {
        if (mCropView == null) {
            return;
        }
        mCropView.onRoundBarTouchChanged(isTouching);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reassigned before every measure, so the superclass always measures with the same values
        // as init, whatever was assigned to these fields in between.
        mGroupLayout = 3;
        mGravity = 2;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void initWithFeature() {
        // The superclass feature setup runs first. After that, the operation view gets the invoke
        // callback.
        super.initWithFeature();
        if (mOperationView != null) {
            mOperationView.initAodCropOperation(getInvokeCallback());
        }
    }
}
