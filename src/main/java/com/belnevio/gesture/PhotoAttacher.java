/*
 * Maps a displayed image through two matrices: a base matrix fitted to the focus area and a
 * support matrix holding the user's zoom and pan, drawn as base then support. Touches go to
 * CustomGestureDetector, which calls back onDrag and onScale; both change the support matrix, pull
 * it back into bounds with checkBounds, then push the result to the view and the matrix listener.
 * update must run again whenever the image, view size, margins or scale type change, which the
 * setters do. mValues, mDrawMatrix and mDisplayRect are shared scratch objects reused by each
 * call.
 */
package com.belnevio.gesture;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * Drives a PhotoView's image matrix: a base matrix that fits the image to the focus area (the view
 * less the focus margins) by the scale type, and a support matrix that drags and pinch-zooms add
 * to. The image is kept covering the focus area (or centred in it when smaller). The support
 * matrix is what is saved and restored (setDisplayMatrix / checkMatrixBounds) and what the matrix
 * listener receives.
 */
public class PhotoAttacher implements View.OnTouchListener, GestureListener {
    /**
     * Pinching may take the scale down to 0.75 of MIN_SCALE, and a release below MIN_SCALE snaps
     * back to the base fit.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 5.0f;

    private final ImageView mView;
    private final CustomGestureDetector mDetector;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * getDrawMatrix and getImageMatrix hand out this object itself, so the next call overwrites
     * what an earlier caller holds.
     */
    private final Matrix mDrawMatrix = new Matrix();
    /**
     * getDisplayRect returns this shared rectangle, which the next mapping overwrites.
     */
    private final RectF mDisplayRect = new RectF();
    /**
     * Scratch array filled by getScale.
     */
    private final float[] mValues = new float[9];
    private ScaleType mScaleType = ScaleType.FIT_CENTER;
    private boolean mZoomable = true;
    private boolean mAllowParentInterceptOnEdge = true;
    private int mZoomDuration = 200;
    private float mMarginLeft;
    private float mMarginTop;
    private float mMarginRight;
    private float mMarginBottom;
    private Bitmap mImageBitmap;
    private PhotoView.OnMatrixChangeListener mMatrixChangeListener;
    private PhotoView.OnTouchEditStateChangeListener mTouchEditStateChangeListener;

    public PhotoAttacher(ImageView view) {
        mView = view;
        // This replaces any touch listener already set on the view.
        mView.setOnTouchListener(this);
        mDetector = new CustomGestureDetector(view.getContext(), this);
    }

    public boolean isZoomable() {
        return mZoomable;
    }

    public void setZoomable(boolean zoomable) {
        mZoomable = zoomable;
        update();
    }

    public void setZoomTransitionDuration(int milliseconds) {
        mZoomDuration = milliseconds;
    }

    public void setAllowParentInterceptOnEdge(boolean allow) {
        mAllowParentInterceptOnEdge = allow;
    }

    public ScaleType getScaleType() {
        return mScaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        if (scaleType != null && scaleType != mScaleType) {
            mScaleType = scaleType;
            update();
        }
    }

    /**
     * Margins of the focus area as shares of the view size (0.1 or 10 both mean 10%).
     */
    public void setFocusContentMargin(float left, float top, float right, float bottom) {
        // Values above 1 are read as percentages, so 10 and 0.1 both give 0.1, while exactly 1
        // means the whole size.
        mMarginLeft = share(left);
        mMarginTop = share(top);
        mMarginRight = share(right);
        mMarginBottom = share(bottom);
        update();
    }

    public void setImageBitmap(Bitmap bitmap) {
        mImageBitmap = bitmap;
        update();
    }

    public void setOnMatrixChangeListener(PhotoView.OnMatrixChangeListener listener) {
        mMatrixChangeListener = listener;
    }

    public void setOnTouchEditStateChangeListener(PhotoView.OnTouchEditStateChangeListener listener) {
        mTouchEditStateChangeListener = listener;
    }

    /** Copies the support matrix (the user's zoom and pan) into out. */
    public void setDisplayMatrix(Matrix out) {
        out.set(mSuppMatrix);
    }

    /** Drops the user's zoom and pan. */
    public void resetMatrix() {
        mSuppMatrix.reset();
        applyMatrix();
    }

    /**
     * Takes the given support matrix, moves it back inside the bounds, and shows it. Returns true
     * when it needed no correction.
     */
    public boolean checkMatrixBounds(Matrix supportMatrix) {
        mSuppMatrix.set(supportMatrix);
        boolean inside = checkBounds();
        applyMatrix();
        return inside;
    }

    public RectF getDisplayRect() {
        return mapDisplayRect(getDrawMatrix());
    }

    public Matrix getImageMatrix() {
        return getDrawMatrix();
    }

    public float getScale() {
        // For a matrix made of scale and rotation, this length is the zoom factor, e.g. values 2
        // and 0 give a scale of 2.
        mSuppMatrix.getValues(mValues);
        return (float) Math.sqrt(mValues[Matrix.MSCALE_X] * mValues[Matrix.MSCALE_X] + mValues[Matrix.MSKEW_Y] * mValues[Matrix.MSKEW_Y]);
    }

    /** Rebuilds the base matrix from the image, the view size and the scale type. */
    public void update() {
        updateBaseMatrix();
        if (!mZoomable) {
            // While zoomable the support matrix is kept as the user left it; when not, it is
            // pulled back inside the new bounds.
            checkBounds();
        }
        applyMatrix();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event to the view when there is nothing to zoom.
        if (!mZoomable || !hasImage()) {
            return false;
        }
        ViewParent parent = v.getParent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (parent != null) {
                    // Keeps a scrolling parent from stealing the gesture while it starts here.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A pinch released below the base fit, e.g. at 0.8, drops all zoom and pan and
                // recentres the image.
                if (getScale() < MIN_SCALE) {
                    mSuppMatrix.reset();
                    checkBounds();
                    applyAndNotify();
                }
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        // Every event reaches the detector after this bookkeeping, and its callbacks come back as
        // onDrag and onScale.
        mDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Movement during a pinch is skipped here because onScale applies its own dx and dy.
        if (mDetector.isScaling()) {
            return;
        }
        mSuppMatrix.postTranslate(dx, dy);
        boolean inside = checkBounds();
        applyAndNotify();
        // At an edge the parent may take the gesture over.
        ViewParent parent = mView.getParent();
        // When checkBounds had to push the image back, it is at an edge, so a paging parent may
        // take over the swipe.
        if (mAllowParentInterceptOnEdge && !inside && parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY, float dx, float dy) {
        float scale = getScale();
        // Zoom in only below MAX_SCALE and zoom out only above 0.75, so the last step may
        // overshoot: 4.9 times 1.2 gives 5.88, after which only zooming out is accepted.
        if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > MIN_SCALE * 0.75f || scaleFactor > 1f)) {
            mSuppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            mSuppMatrix.postTranslate(dx, dy);
            checkBounds();
            applyAndNotify();
        }
    }

    private static float share(float value) {
        return value > 1f ? value / 100f : value;
    }

    private boolean hasImage() {
        return mView.getDrawable() != null || (mImageBitmap != null && !mImageBitmap.isRecycled());
    }

    private float imageWidth() {
        Drawable d = mView.getDrawable();
        // A drawable with no intrinsic size, such as a plain color, falls through to the bitmap,
        // and with neither the size is 0.
        if (d != null && d.getIntrinsicWidth() > 0) {
            return d.getIntrinsicWidth();
        }
        return mImageBitmap != null && !mImageBitmap.isRecycled() ? mImageBitmap.getWidth() : 0;
    }

    private float imageHeight() {
        Drawable d = mView.getDrawable();
        if (d != null && d.getIntrinsicHeight() > 0) {
            return d.getIntrinsicHeight();
        }
        return mImageBitmap != null && !mImageBitmap.isRecycled() ? mImageBitmap.getHeight() : 0;
    }

    private RectF focusRect() {
        float w = mView.getWidth() - mView.getPaddingLeft() - mView.getPaddingRight();
        float h = mView.getHeight() - mView.getPaddingTop() - mView.getPaddingBottom();
        // The area is measured from (0, 0) in the padded content size; a 1000-pixel-wide view with
        // margins 0.1 and 0.2 gives left 100 and right 800.
        return new RectF(w * mMarginLeft, h * mMarginTop, w * (1f - mMarginRight), h * (1f - mMarginBottom));
    }

    private void updateBaseMatrix() {
        mBaseMatrix.reset();
        float dw = imageWidth();
        float dh = imageHeight();
        RectF focus = focusRect();
        float fw = focus.width();
        float fh = focus.height();
        // Before layout, or with no image, the base stays identity and the other steps are
        // skipped.
        if (dw <= 0 || dh <= 0 || fw <= 0 || fh <= 0) {
            return;
        }
        float sx = fw / dw;
        float sy = fh / dh;
        if (mScaleType == ScaleType.CENTER) {
            mBaseMatrix.postTranslate(focus.left + (fw - dw) / 2f, focus.top + (fh - dh) / 2f);
        } else if (mScaleType == ScaleType.CENTER_CROP || mScaleType == ScaleType.CENTER_INSIDE) {
            // A 2000 by 1000 image in a 1000 by 1000 area gives sx 0.5 and sy 1; CENTER_CROP uses
            // 1 and shifts left by 500, while CENTER_INSIDE uses 0.5 and shifts down by 250, and
            // never enlarges past 1.
            float s = mScaleType == ScaleType.CENTER_CROP ? Math.max(sx, sy) : Math.min(1f, Math.min(sx, sy));
            mBaseMatrix.postScale(s, s);
            mBaseMatrix.postTranslate(focus.left + (fw - dw * s) / 2f, focus.top + (fh - dh * s) / 2f);
        } else if (mScaleType == ScaleType.FIT_XY) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, dw, dh), focus, Matrix.ScaleToFit.FILL);
        } else if (mScaleType == ScaleType.FIT_START) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, dw, dh), focus, Matrix.ScaleToFit.START);
        } else if (mScaleType == ScaleType.FIT_END) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, dw, dh), focus, Matrix.ScaleToFit.END);
        } else if (mScaleType != ScaleType.MATRIX) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, dw, dh), focus, Matrix.ScaleToFit.CENTER);
        }
    }

    private Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        // The support matrix is applied after the base, so drags and zooms act in view pixels
        // rather than image pixels.
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    private RectF mapDisplayRect(Matrix matrix) {
        mDisplayRect.set(0, 0, imageWidth(), imageHeight());
        matrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    /**
     * Moves the support matrix so that the image covers the focus area on each axis where it is
     * larger, and is centred in it where it is smaller. Returns true when nothing had to move.
     */
    private boolean checkBounds() {
        if (!hasImage()) {
            return true;
        }
        RectF rect = mapDisplayRect(getDrawMatrix());
        RectF focus = focusRect();
        float deltaX = 0;
        float deltaY = 0;
        // With a focus 1000 wide, a 500-wide image at left 100 moves by 150 to centre, while a
        // 1500-wide image at left 50 moves by -50 to close the gap.
        if (rect.width() <= focus.width()) {
            deltaX = focus.left + (focus.width() - rect.width()) / 2f - rect.left;
        } else if (rect.left > focus.left) {
            deltaX = focus.left - rect.left;
        } else if (rect.right < focus.right) {
            deltaX = focus.right - rect.right;
        }
        if (rect.height() <= focus.height()) {
            deltaY = focus.top + (focus.height() - rect.height()) / 2f - rect.top;
        } else if (rect.top > focus.top) {
            deltaY = focus.top - rect.top;
        } else if (rect.bottom < focus.bottom) {
            deltaY = focus.bottom - rect.bottom;
        }
        mSuppMatrix.postTranslate(deltaX, deltaY);
        // The half-pixel tolerance absorbs float rounding, so tiny corrections still count as
        // inside.
        return Math.abs(deltaX) < 0.5f && Math.abs(deltaY) < 0.5f;
    }

    private void applyMatrix() {
        mView.setImageMatrix(getDrawMatrix());
    }

    private void applyAndNotify() {
        applyMatrix();
        if (mMatrixChangeListener != null) {
            // The listener gets a copy, so later drags do not change the matrix it was handed.
            mMatrixChangeListener.onMatrixChange(new Matrix(mSuppMatrix));
        }
    }
}
