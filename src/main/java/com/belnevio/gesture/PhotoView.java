package com.belnevio.gesture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private PorterDuffXfermode xfermode;
    private Bitmap bitmap;
    private Rect rect = new Rect();

    private PhotoAttacher attacher = new PhotoAttacher(this);

    private ScaleType pendingScaleType;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The ImageView itself always draws through a matrix; the requested scale type is kept by
        // the attacher, which builds that matrix.
        super.setScaleType(ScaleType.MATRIX);
        // While super() runs, the field initializers have not yet run, so attacher is null and
        // setScaleType only stores the value in pendingScaleType. Apply it now that the attacher
        // exists.
        if (null != pendingScaleType) {
            setScaleType(pendingScaleType);
            pendingScaleType = null;
        }
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    public boolean isZoomable() {
        return attacher.isZoomable();
    }

    public void setDisplayMatrix(Matrix finalMatrix) {
        attacher.setDisplayMatrix(finalMatrix);
    }

    /**
     * 重置Matrix
     */
    public void resetMatrix() {
        attacher.resetMatrix();
    }

    /**
     * Checks the given Matrix against the bounds of the image
     *
     * @param supportMatrix the Matrix of ImageView's canvas for drawing
     * @return the result of the check
     */
    public boolean checkMatrixBounds(Matrix supportMatrix) {
        return attacher.checkMatrixBounds(supportMatrix);
    }

    /**
     * 利用PorterDuffXfermode的特性来实现遮罩效果（图片在遮罩范围内的部分会绘制，其他部门则会被遮罩起来）
     * @param bitmap the bitmap indicate the mask
     * @param xfermode the mode to draw the image
     */
    public void setMaskBitmap(Bitmap bitmap, PorterDuffXfermode xfermode) {
        this.bitmap = bitmap;
        this.xfermode = xfermode;
    }

    public PhotoAttacher getAttacher() {
        return attacher;
    }

    /**
     * fetch the display rectangle
     *
     * @return the display rectangle
     */
    public RectF getDisplayRect() {
        return attacher.getDisplayRect();
    }

    /**
     * the Matrix for transform image
     *
     * @return the Matrix
     */
    @Override
    public Matrix getImageMatrix() {
        return attacher.getImageMatrix();
    }

    public float getScale() {
        return attacher.getScale();
    }

    /**
     * Returns the attacher's scale type, not the ImageView's, which is always MATRIX.
     */
    @Override
    public ScaleType getScaleType() {
        return attacher.getScaleType();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The mask bitmap is recycled here, so the caller's bitmap can't be drawn again.
        // setMaskBitmap must be called with a new bitmap after the view is re-attached.
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The offscreen layer makes the xfermode combine the mask only with this view's image, not
        // with whatever is already drawn under the view.
        int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        // The image is drawn first, so the mask draws over it as the source of the xfermode.
        super.onDraw(canvas);
        Rect rect = this.rect;
        Paint paint = this.paint;
        if (null != bitmap){
            paint.setColor(Color.RED);
            paint.setXfermode(xfermode);
            // A nine-patch mask stretches through its chunk so its borders stay intact; a plain
            // bitmap is scaled to fill rect.
            if (null != bitmap.getNinePatchChunk()){
                new NinePatch(bitmap, bitmap.getNinePatchChunk(), null).draw(canvas, rect, paint);
            } else {
                canvas.drawBitmap(bitmap, null, rect, paint);
            }
        }
        // The shared paint is reused on every draw, so the xfermode is cleared here.
        paint.setXfermode(null);
        canvas.restoreToCount(saved);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The mask rect extends one pixel past every edge of the view, e.g. 0..100 becomes
        // -1..101.
        rect.set(-1, -1, w + 1, h + 1);
    }

    /**
     * Whether the parent is allowed to intercept the touch event on the edge of PhotoView
     * @param allow whether it is allowed to intercept the touch event on the edge of PhotoView
     */
    public void setAllowParentInterceptOnEdge(boolean allow) {
        attacher.setAllowParentInterceptOnEdge(allow);
    }

    public void setCustomImageBitmap(Bitmap mCustomImageBitmap) {
        if(attacher!=null) {
            attacher.setImageBitmap(mCustomImageBitmap);
        }
        setImageBitmap(mCustomImageBitmap);
    }

    /**
     * setFocusContentMarginPercent
     *
     * @param focusContentMarginPercent the focus content margin percent
     */
    public void setFocusContentMarginPercent(RectF focusContentMarginPercent) {
        // A null margin is ignored. The left, top, right and bottom values are passed on
        // unchanged.
        if (null != focusContentMarginPercent) {
            attacher.setFocusContentMargin(focusContentMarginPercent.left, focusContentMarginPercent.top, focusContentMarginPercent.right, focusContentMarginPercent.bottom);
        }
    }

    /**
     * 如果大小或位置发生改变则通知attacher更新
     * Whenever the frame of PhotoView has changed, notify the attacher to update
     * @param l 左边位置
     * @param t 顶部位置
     * @param r 右边位置
     * @param b 底部位置
     * @return frame是否发生改变
     */
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // The attacher only recomputes when the frame actually changed.
        boolean changed = super.setFrame(l, t, r, b);
        if (changed) {
            attacher.update();
        }
        return changed;
    }

    /**
     * The null checks are needed because the super constructor can set an image from XML
     * attributes before the attacher field is assigned.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (null != attacher) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (null != attacher) {
            attacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (null != attacher) {
            attacher.update();
        }
    }

    /**
     * 监听图片的矩阵是否发生变化
     * @param listener the OnMatrixChangeListener
     */
    public void setOnMatrixChangeListener(OnMatrixChangeListener listener) {
        attacher.setOnMatrixChangeListener(listener);
    }

    /**
     * 监听是否正在触摸编辑
     * @param listener the OnTouchEditStateChangeListener
     */
    public void setOnTouchEditStateChangeListener(OnTouchEditStateChangeListener listener) {
        attacher.setOnTouchEditStateChangeListener(listener);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Calls made while the super constructor runs are held in pendingScaleType and applied at
        // the end of the constructor.
        if (null == attacher) {
            pendingScaleType = scaleType;
        } else {
            attacher.setScaleType(scaleType);
        }
    }

    /**
     * Sets the duration of the zoom transition
     * @param milliseconds the time in milliseconds
     */
    public void setZoomTransitionDuration(int milliseconds) {
        attacher.setZoomTransitionDuration(milliseconds);
    }

    /**
     * 设置PhotoView是否能够放大缩小
     * Controls whether the image will be zoomable or not
     * @param zoomable 图片能否放大缩小
     */
    public void setZoomable(boolean zoomable) {
        attacher.setZoomable(zoomable);
    }

    /**
     * 当前触摸view的状态
     */
    public interface OnTouchEditStateChangeListener {
    }

    public interface OnMatrixChangeListener {
        /**
         * The user's zoom and pan (the support matrix) after a change.
         */
        void onMatrixChange(Matrix matrix);
    }

}
