/*
 * Shows a static image or a GIF in a matrix-scaled ImageView and, when operation is allowed, lets
 * the user pan and pinch it inside a centred crop rectangle that clip() later exports. Static
 * images come from a PNG in mFolder or mExtraFolder, or else from a packaged resource. A GIF first
 * shows a thumbnail loaded synchronously while GifLoadTask decodes the file off the main thread;
 * once decoded, onDraw plays the frames once. The first layout and each change of measured width
 * load and fit the image, and fitCenterBitmap sets the initial scale and offsets. GestureMediator
 * callbacks edit mMatrix, and when the finger lifts, zoomCheck and DragHandler clamp the zoom and
 * animate the image back toward the crop area. initAodCropOperation must be called first, because
 * it sets the matrix scale type and creates the gesture and spring-back objects.
 */
package com.oplus.egview.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.oplus.aodimpl.utils.CommonUtils;
import com.oplus.decoder.GifDecoder;
import com.oplus.egview.R;
import com.oplus.egview.parse.GifResourceBean;
import com.oplus.egview.util.EgCommonHelper;
import com.oplus.egview.util.EgGifUtil;
import com.oplus.egview.util.EgViewHelper;
import com.oplus.egview.util.GestureMediator;
import com.oplus.egview.util.LogUtil;
import com.oplus.egview.util.ReflectionUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * this is a Cropper view class
 */
public class AodCropOperationView extends AppCompatImageView implements com.oplus.egview.listener.OnCropListener {

    // Set scaling limit
    public static final float MAX_SCALE = 6.0f;

    protected static final String TAG = "AodCropOperationView";

    /**
     * Spring-back splits its correction into 25 steps posted 2 ms apart; a 30 px correction
     * therefore moves the image 1.2 px per step.
     */
    private static final int COUNTS = 25;
    private static final int DELAY_MILLIS = 2;
    /**
     * Message code that DragHandler handles; messages with any other code are ignored.
     */
    private static final int DRAG_SPRING_BACK = 0;
    private static final float DEFAULT_SCALE = 1.0f;
    /**
     * Lower bound on the zoom relative to mInitScale, enforced by zoomCheck after a pinch;
     * MAX_SCALE is the upper bound.
     */
    private static final float MIN_SCALE = 0.25f;
    // Gif repeat most times
    private static final int GIF_REPEAT_MAX_COUNT = 1;
    // GIF replay need to hold for 500 millisecond
    private static final long GIF_REPLAY_HOLD_DURATION = 500L;
    private static final String GIF_SUFFIX = ".gif";
    /**
     * Sentinel for "not set": mZoomFactor stays negative until initZoomFactor runs, and a toast
     * tip resource below 1 produces empty tip text.
     */
    private static final int CONSTANT_M_1 = -1;
    /**
     * Number of values Matrix.getValues writes for a 3x3 matrix.
     */
    private static final int MATRIX_LENGTH = 9;
    private static final String PNG_SUFFIX = ".png";
    /**
     * Left offset of the crop rectangle, recomputed in onMeasure as half of the width left over
     * beside the crop area. mVerticalPadding comes from the top margin instead.
     */
    protected int mHorizontalPadding;
    protected int mVerticalPadding;
    protected int mCropWidth;
    protected int mCropHeight;
    protected String mCropImageFile;
    protected Context mContext;
    /**
     * Minimum overlap, in pixels, that zoomCheck keeps between the image edges and the far edges
     * of the crop area.
     */
    private int mMaxExpand;
    private int mBorderWidth;
    /**
     * Steps done in the current spring-back animation; DragHandler resets it to 0 after the 25th
     * step.
     */
    private int mCount;
    /**
     * Focus of the last pinch step; zoomCheck uses it as the pivot for its scale correction.
     */
    private float mCenterXLast;
    private float mCenterYLast;

    // Dragging spring-back handler
    private DragHandler mHandler;

    // Display and editing matrix
    private Matrix mMatrix;
    private float[] mMatrixValues;
    /**
     * Fit scale and offsets computed by fitCenterBitmap. drawFrameToCanvas reuses them to place
     * GIF frames, and onScale measures zoom relative to mInitScale.
     */
    private float mInitScale;
    private float mInitTranslateX;
    private float mInitTranslateY;
    /**
     * Factor of the latest pinch event; zoomCheck may replace it with a clamped value.
     */
    private float mScaleFactor;

    // Operation record member variable
    private float mScale;
    /**
     * mTotalPostX and mTotalPostY sum every scroll offset, and mTotalScale multiplies every pinch
     * factor; setReload applies these totals.
     */
    private float mTotalPostX = 0;
    private float mTotalPostY = 0;
    private float mTotalScale = DEFAULT_SCALE;
    private float mZoomFactor = CONSTANT_M_1;
    /**
     * Set by onScaleBegin and cleared on up, cancel or pointer up; while it is set, onScroll
     * ignores events so that a pinch doesn't also pan.
     */
    private boolean mIsOnScale = false;
    private boolean mIsAllowOperation;
    private boolean mFlagFirstIn = true;
    /**
     * Makes onOperationPic(true) fire once per gesture and pairs it with a single
     * onOperationPic(false) on up or cancel.
     */
    private boolean mIsOnOperation = false;
    /**
     * Set whenever a scroll moves the image; read through isChanged and reset only by
     * setImageChanged.
     */
    private boolean mImageChanged = false;
    private OnCropListener mCropListener;
    private String mFolder;
    private String mExtraFolder;
    /**
     * setWidth and setHeight pass both dimensions to EgViewHelper.setSize together, so setting one
     * reuses the other's last stored value.
     */
    private int mWidth = -2;
    private int mHeight = -2;
    private GifResourceBean mGifResourceBean = null;
    private Bitmap mGifThumbnail = null;
    private GifDecoder mGifDecoder;
    private GifLoadTask mGifLoadTask;
    /**
     * Playback state for drawGif: the next frame to draw, the loop start time used by replayGif's
     * hold check, the completed loops, and whether more frames are being scheduled.
     */
    private int mCurrentFrameIndex = 0;
    private long mGifStartTime = 0L;
    private int mGifRepeatCount = 0;
    private boolean mIsGifStarted;
    private Toast mGifToast;
    private int mGifToastTipRes = CONSTANT_M_1;

    /**
     * Follows toast visibility through mToastCallback, so that showGifToastMessage doesn't show
     * the tip again while it is still on screen.
     */
    private boolean mIsShowGifTipToast = false;
    private OnTouchDownOrUpListener mOnTouchDownOrUpListener;
    private Toast.Callback mToastCallback;
    /**
     * Set before the first layout when the caller has already supplied an image; onLayout and
     * onMeasure then skip their own load.
     */
    private boolean mImageManualSelected = false;
    private int mLastMeasuredWidth = 0;
    private ExecutorService mEx = Executors.newFixedThreadPool(1);
    /**
     * Posted by drawGif after each frame's duration. It invalidates only while the view still
     * holds a GIF, so clearing the GIF stops the frame loop.
     */
    private Runnable mGifUpdateRunnable = () -> invalidateIfGifView();
    /**
     * Alpha applied for parent type 1 when the item supplies no Float through reflection.
     */
    private float mImageAlpha = 0.62f;

    public AodCropOperationView(Context context) {
        this(context, null);
    }

    public AodCropOperationView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, CONSTANT_M_1);
    }

    public AodCropOperationView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        mContext = context;
    }

    /**
     * The matrix scale type makes setImageMatrix take effect. The gesture mediator and DragHandler
     * are created only if operation is allowed at the moment this runs, so calling
     * setAllowOperation(true) later adds no gestures.
     */
    public void initAodCropOperation(Object item) {
        setScaleType(ScaleType.MATRIX);

        int themeType = EgCommonHelper.INSTANCE.getParentType(mContext);
        if (1 == themeType) {
            float imageAlpha = mImageAlpha;
            if (item != null) {
                // Asks the item, through its invokeDataMethod, for getAodImageAlpha; a null item
                // or any result other than a Float keeps the default alpha.
                Object object = ReflectionUtils.methodInvoke(item, "invokeDataMethod", new Class[]{String.class, Object[].class}, "getAodImageAlpha", null);
                if (object instanceof Float) {
                    imageAlpha = (float) object;
                }
            }
            setAlpha(imageAlpha);
        }

        if (3 == themeType) {
            mIsAllowOperation = true;
        }

        mInitScale = DEFAULT_SCALE;
        mMaxExpand = getResources().getDimensionPixelOffset(R.dimen.aod_crop_preview_max_expand);
        mBorderWidth = getResources().getDimensionPixelOffset(R.dimen.aod_crop_border_width);

        if (isAllowOperation()) {
            mHandler = new DragHandler(this);
            // Setting this view support for Scale/Scroll gestures
            GestureMediator gestureMediator = new GestureMediator(mContext, new CropGestureDetectorListener());
            gestureMediator.attachToView(this);
        } else {
            // Without gesture handling, parent type 2 still gets a click listener that replays a
            // GIF.
            if (2 == themeType) {
                setOnClickListener(view -> {
                    if (AodCropOperationView.this.isGif()) {
                        AodCropOperationView.this.replayGif();
                    }
                });
            }
        }

        // Keeps mIsShowGifTipToast equal to the toast's real visibility, so the tip can be shown
        // again once it has hidden.
        mToastCallback = new Toast.Callback() {
            @Override
            public void onToastHidden() {
                super.onToastHidden();
                mIsShowGifTipToast = false;
            }

            @Override
            public void onToastShown() {
                super.onToastShown();
                mIsShowGifTipToast = true;
            }
        };
    }

    /**
     * Load order: a GIF file found in either folder comes first, then a GIF bean set earlier, and
     * only then the static bitmap from getBitmap.
     */
    private void initBitmap() {
        LogUtil.normal("Engine", TAG, "initBitmap");
        File gifFrom = loadGifFromFolder();
        if (gifFrom == null) {
            if (mGifResourceBean != null) {
                setGif(mGifResourceBean);
            } else {
                Bitmap bitmap = getBitmap();
                setImageBitmap(bitmap);
            }
        } else {
            setGif(new GifResourceBean(gifFrom.getAbsolutePath(), null));
        }
    }

    /**
     * Ratio of system density to app density; for example, 480 dpi against 420 dpi gives about
     * 1.143. Only static images are multiplied by it.
     */
    private void initZoomFactor() {
        Resources system = Resources.getSystem();
        DisplayMetrics systemDisplayMetrics = system.getDisplayMetrics();
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        mZoomFactor = (float) systemDisplayMetrics.densityDpi / displayMetrics.densityDpi;
    }

    private void fitCenterGifThumbnailView() {
        fitCenterBitmap(mGifThumbnail);
    }

    private void fitCenterImageBitmapView(Bitmap bitmap) {
        fitCenterBitmap(bitmap);
    }

    private void fitCenterBitmap(GifDecoder gifDecoder) {
        if (gifDecoder == null) {
            LogUtil.normal("Engine", TAG, "fitCenterBitmap,movie is null");
            return;
        }
        mMatrix = new Matrix();
        mMatrixValues = new float[MATRIX_LENGTH];
        int movieWidth = gifDecoder.getWidth();
        int movieHeight = gifDecoder.getHeight();
        LogUtil.normal("Engine", TAG, "fitCenterBitmap,movieHeight:" + movieHeight
                + ",movieWidth:" + movieWidth);
        fitCenterBitmap(movieWidth, movieHeight);
    }

    private void fitCenterBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            LogUtil.normal("Engine", TAG, "fitCenterBitmap, bitmap=null or bitmap.isRecycled");
            return;
        }

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        LogUtil.normal("Engine", TAG, "fitCenterBitmap,bitmapHeight:" + bitmapHeight
                + ",bitmapWidth:" + bitmapWidth);
        fitCenterBitmap(bitmapWidth, bitmapHeight);
    }

    /**
     * Fits the source into the crop area and centres it there. For example, a 800x400 image in a
     * 400x300 crop area gives width scale 0.5 and height scale 0.75; the smaller, 0.5, is used, so
     * the image fills the width and is 200 px tall.
     */
    private void fitCenterBitmap(int sourceWidth, int sourceHeight) {
        if (sourceWidth == 0 || sourceHeight == 0) {
            return;
        }

        float widthScale;
        float heightScale;
        // Images larger than the crop area in either dimension, and every GIF, are scaled to fit;
        // smaller static images start at scale 1 before the zoom factor is applied.
        if (sourceWidth > mCropWidth || sourceHeight > mCropHeight || isGif()) {
            widthScale = ((float) mCropWidth) / sourceWidth;
            heightScale = ((float) mCropHeight) / sourceHeight;
        } else {
            widthScale = DEFAULT_SCALE;
            heightScale = DEFAULT_SCALE;
        }

        if (mZoomFactor < 0) {
            initZoomFactor();
        }

        float mShowingScale = Math.min(widthScale, heightScale);
        mInitScale = !isGif() ? (mShowingScale * mZoomFactor) : mShowingScale;
        mMatrix = new Matrix();
        mMatrix.postScale(mInitScale, mInitScale);
        mInitTranslateX = 0;
        mInitTranslateY = 0;
        // At this point mMatrix holds only the scale, so the mapped rect starts at the origin.
        // Continuing the example, a 400x200 rect gets translateX = padding and translateY =
        // vertical padding + 50.
        if (getDrawable() != null) {
            RectF rectF = getMatrixRectF();
            LogUtil.normal("Engine", TAG, "fitCenterBitmap, rectF:" + rectF);
            if (rectF.width() >= rectF.height()) {
                float deltaXForWidth = mHorizontalPadding - rectF.left;
                mInitTranslateX = deltaXForWidth + (mCropWidth - rectF.width()) / 2;
                float deltaYForHeight = mVerticalPadding;
                mInitTranslateY = deltaYForHeight + (mCropHeight - rectF.height()) / 2;
            } else {
                float deltaXForWidth = mHorizontalPadding;
                mInitTranslateX = deltaXForWidth + (mCropWidth - rectF.width()) / 2;
                float deltaYForHeight = mVerticalPadding - rectF.top;
                mInitTranslateY = deltaYForHeight + (mCropHeight - rectF.height()) / 2;
            }
        }
        // The offsets stay in the mInitTranslate fields so that drawFrameToCanvas places GIF
        // frames exactly where the fitted bitmap would be.
        mMatrix.postTranslate(mInitTranslateX, mInitTranslateY);

        LogUtil.normal("Engine", TAG, "fitCenterBitmap," +
                "mZoomFactor:" + mZoomFactor +
                ",mInitScale:" + mInitScale +
                "mInitTranslateX:" + mInitTranslateX +
                "mInitTranslateY:" + mInitTranslateY +
                ",mHorizontalPadding:" + mHorizontalPadding +
                ", mVerticalPadding:" + mVerticalPadding +
                ", matrix:" + mMatrix);
        setImageMatrix(mMatrix);
    }

    private void invalidateIfGifView() {
        if (isGif()) {
            postInvalidate();
        }
    }

    /**
     * 绘制Gif
     *
     * @param canvas 画布
     */
    private void drawGif(Canvas canvas) {
        LogUtil.normal("Engine", TAG, "drawGif, mGifDecoder is null: " + (null == mGifDecoder));
        if (mGifThumbnail == null) {
            LogUtil.normal("Engine", TAG, "drawGif, mGifThumbnail is null, return");
            return;
        }

        // 第一次绘制Gif时，传递进来的解码器可能为null，使用缩略图暂时填充，等解码器加载完成再使用
        if (mGifDecoder == null) {
            drawFrameToCanvas(canvas, mGifThumbnail);
            return;
        }

        // 1. 记录第一次开始时的时间
        if (mCurrentFrameIndex == 0 && mGifRepeatCount == 0) {
            mIsGifStarted = true;
            mCurrentFrameIndex = 0;
            mGifStartTime = SystemClock.uptimeMillis();
        }

        // 2. 获取总帧数
        int totalFrameCount = mGifDecoder.getTotalFrameCount();
        // 帧索引越界时回到第一帧，未达到最大循环次数则重置开始时间，否则停止播放
        if (mCurrentFrameIndex >= totalFrameCount) {
            mCurrentFrameIndex = 0;
            mGifRepeatCount++;
            if (mGifRepeatCount >= GIF_REPEAT_MAX_COUNT) {
                mIsGifStarted = false;
            } else {
                mGifStartTime = SystemClock.uptimeMillis();
            }
        }

        Bitmap currentFrameBitmap = mGifDecoder.getFrameBitmap(mCurrentFrameIndex);
        if (currentFrameBitmap != null) {
            drawFrameToCanvas(canvas, currentFrameBitmap);
        }

        int delay = getFrameDuration(mCurrentFrameIndex);
        LogUtil.normal("Engine", TAG, "drawGif,"
                + "mMovieStartTime:" + mGifStartTime
                + ",totalFrameCount:" + totalFrameCount
                + ",delay:" + delay
                + ",mCurrentFrameIndex:" + mCurrentFrameIndex);

        // 播放中才用handler去加载下一帧
        if (mIsGifStarted) {
            // Trace for three frames: successive draws show frames 0, 1 and 2. The next draw finds
            // index 3, wraps to 0 and counts one loop, which reaches GIF_REPEAT_MAX_COUNT. Frame 0
            // is drawn and nothing more is posted until replayGif resets the counters.
            mCurrentFrameIndex++;
            // Removing the pending runnable first keeps exactly one frame update queued, even when
            // other invalidations call onDraw in between.
            removeCallbacks(mGifUpdateRunnable);
            postDelayed(mGifUpdateRunnable, delay);
        }
    }

    /**
     * 根据帧图{@link Bitmap}去适配与缩放，并绘制到画布上{@link Canvas}上
     */
    private void drawFrameToCanvas(Canvas canvas, Bitmap bitmap) {
        if (canvas == null) {
            return;
        }
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        // The canvas is scaled, so the offset is divided by the scale to land on the same view
        // pixels. With scale 0.5 and translateX 100, the matrix translates 200, which the canvas
        // scale turns back into 100.
        canvas.save();
        canvas.scale(mInitScale, mInitScale);
        Matrix matrix = new Matrix();
        matrix.postTranslate(mInitTranslateX / mInitScale, mInitTranslateY / mInitScale);
        canvas.drawBitmap(bitmap, matrix, null);
        canvas.restore();
    }

    /**
     * Touch start and end are reported only for non-GIF content, because GIFs can't be panned or
     * pinched.
     */
    private void onTouchDownOrUp(boolean isTouchDwon) {
        if (isGif()) {
            return;
        }

        if (mOnTouchDownOrUpListener != null) {
            mOnTouchDownOrUpListener.onTouchDownOrUp(isTouchDwon);
        }
    }

    // 处理onDraw()，onMeasure()这些个方法
    @Override
    protected void onDraw(Canvas canvas) {
        // GIF content bypasses ImageView drawing entirely, so gesture changes to mMatrix don't
        // affect it; only the fit values are used.
        if (isGif()) {
            drawGif(canvas);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only the first layout loads content. If the caller chose an image before that, the flag
        // is consumed and the load is skipped.
        if (mFlagFirstIn) {
            mFlagFirstIn = false;
            if (mImageManualSelected) {
                LogUtil.normal("Engine", TAG, "onLayout, manualLoad:" + mImageManualSelected);
                mImageManualSelected = false;
                return;
            }
            initBitmap();
        }
        // Clipping to the outline is set again on every layout, not only the first.
        setClipToOutline(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isGif()) {
            // 量测得到 widthMode 和 heightMode
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            // 量测得到 defaultWidth 和 defaultHeight
            int defaultWidth = MeasureSpec.getSize(widthMeasureSpec);
            int defaultHeight = MeasureSpec.getSize(heightMeasureSpec);

            int width;
            int height;
            // An exact spec wins; otherwise the GIF's own size is used, taken from the decoder
            // when it exists and from the thumbnail before decoding finishes.
            if (widthMode == MeasureSpec.EXACTLY) {
                width = defaultWidth;
            } else {
                if (mGifDecoder != null) {
                    width = mGifDecoder.getWidth();
                } else {
                    width = mGifThumbnail.getWidth();
                }
            }

            if (heightMode == MeasureSpec.EXACTLY) {
                height = defaultHeight;
            } else {
                if (mGifDecoder != null) {
                    height = mGifDecoder.getHeight();
                } else {
                    height = mGifThumbnail.getHeight();
                }
            }

            setMeasuredDimension(width, height);
            // This centres the crop area; for example, width 1080 and crop width 600 give a
            // padding of 240.
            mHorizontalPadding = (width - mCropWidth) / 2;
            return;
        }

        // reload and re-fit the bitmap when the measured width changes
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mHorizontalPadding = (getMeasuredWidth() - mCropWidth) / 2;
        LogUtil.normal("Engine", TAG, "onMeasure, getMeasuredWidth():" + getMeasuredWidth()
                + ", mLastMeasuredWidth:" + mLastMeasuredWidth);
        // mLastMeasuredWidth starts at 0, so the first measure always reloads. After that, the
        // bitmap is reloaded and refitted only when the width changes, because the fit depends on
        // the paddings derived from it. An image picked manually before the first layout is kept,
        // as onLayout keeps it.
        if (mLastMeasuredWidth != getMeasuredWidth()) {
            mLastMeasuredWidth = getMeasuredWidth();
            if (!mImageManualSelected) {
                setImageBitmap(getBitmap());
            }
        }
    }

    @Override
    public void setCropHeight(int cropHeight) {
        // Converts the dp value to pixels. The new size is used by the next fit and hit test; the
        // current matrix is left as it is.
        mCropHeight = (int) EgCommonHelper.INSTANCE.dpToPixels(mContext, cropHeight);
        invalidate();
    }

    @Override
    public void setCropWidth(int cropWidth) {
        mCropWidth = (int) EgCommonHelper.INSTANCE.dpToPixels(mContext, cropWidth);
        invalidate();
    }

    @Override
    public void setCropTopMargin(int cropTopMargin) {
        mVerticalPadding = (int) EgCommonHelper.INSTANCE.dpToPixels(mContext, cropTopMargin);
        invalidate();
    }

    @Override
    public void setCropImageFile(String cropImageFile) {
        // The name has no extension; getBitmap and getRealFile append the suffixes. setImageBitmap
        // also drops any GIF state.
        mCropImageFile = cropImageFile;
        Bitmap bitmap = getBitmap();
        setImageBitmap(bitmap);
        invalidate();
    }

    /**
     * Lookup order: a PNG in mFolder, then in mExtraFolder; if neither exists, a packaged resource
     * with the same name, or null when no resource id is found.
     */
    private Bitmap getBitmap() {
        String folder = mFolder != null ? mFolder : "";
        String filePath = folder + File.separator + mCropImageFile + PNG_SUFFIX;
        LogUtil.normal("Engine", TAG, "folder:" + folder + ",filePath:" + filePath);
        Bitmap bitmap;
        // 首先从文件夹中获取
        File realFile = getRealFile(PNG_SUFFIX);
        if (realFile == null) {
            // 取不到就从预设的资源包中取静态图片资源
            int resourceId = getImageResourceId(mCropImageFile);
            bitmap = resourceId == -1 ? null : BitmapFactory.decodeResource(getResources(), resourceId);
        } else {
            bitmap = BitmapFactory.decodeFile(realFile.getAbsolutePath());
            if (bitmap != null) {
                // A decoded file is stretched to exactly the crop size, so the later fit sees an
                // image that already matches the crop area.
                bitmap = Bitmap.createScaledBitmap(bitmap, getCropWidth(), getCropHeight(), true);
            } else {
                // A PNG file exists but couldn't be decoded, so the GIF file of the same name is
                // tried instead and BitmapFactory returns its first frame.
                File gifFile = getRealFile(GIF_SUFFIX);
                if (gifFile != null) {
                    bitmap = BitmapFactory.decodeFile(gifFile.getAbsolutePath());
                }
            }
        }
        return bitmap;
    }

    /**
     * 获取实际的位图文件，两层文件查找逻辑：
     * 1.资源文件夹
     * 2.额外文件夹
     */
    private File getRealFile(String suffix) {
        // Checks mFolder first, then mExtraFolder, and returns the first match. A null mFolder
        // becomes an empty string, so the path starts at the separator.
        String folder = mFolder != null ? mFolder : "";
        String filePath = folder + File.separator + mCropImageFile + suffix;
        File targetFile = new File(filePath);
        boolean isExists = checkFileExists(targetFile, GIF_SUFFIX.equals(suffix));
        if (isExists) {
            return targetFile;
        }

        filePath = mExtraFolder + File.separator + mCropImageFile + suffix;
        targetFile = new File(filePath);
        isExists = checkFileExists(targetFile, GIF_SUFFIX.equals(suffix));
        if (isExists) {
            return targetFile;
        }

        return null;
    }

    private boolean checkFileExists(File file, boolean ensureGif) {
        if (file == null) {
            LogUtil.normal("Engine", TAG, "checkFileExists,file is null");
            return false;
        }
        boolean fileExists = file.exists();
        boolean isGif = EgGifUtil.INSTANCE.isGif(file);
        // A GIF lookup also requires the content to be a GIF; other suffixes only need the file to
        // exist. The GIF check runs in both cases for the log.
        fileExists = ensureGif ? fileExists && isGif : fileExists;
        LogUtil.normal("Engine", TAG, "checkFileExists," +
                "fileExists:" + fileExists +
                ", isFileGif:" + isGif +
                ",file:" + file.getAbsolutePath());
        return fileExists;
    }

    /**
     * Any exception from the lookup is logged and turned into -1, which getBitmap treats as "no
     * resource".
     */
    private int getImageResourceId(String cropImageFile) {
        try {
            return CommonUtils.getImageResourceId(mContext, cropImageFile);
        } catch (Exception e) {
            Log.e(TAG, "setImageResourceId()-->Exception:" + e.toString());
        }
        return -1;
    }

    /**
     * 刷新预览界面图片的位置
     */
    public void setReload() {
        // Applies the recorded scale product about the origin, then the summed scroll offset, on
        // top of whatever mMatrix currently holds.
        mMatrix.postScale(mTotalScale, mTotalScale);
        mMatrix.postTranslate(mTotalPostX, mTotalPostY);
        setImageMatrix(mMatrix);
    }

    public int getRectSize() {
        // Returns the longer side of the crop area in pixels.
        return Math.max(mCropWidth, mCropHeight);
    }

    /**
     * Decodes a GIF off the main thread. It holds the view only weakly, so a pending decode
     * doesn't keep a discarded view alive.
     */
    private static final class GifLoadTask extends AsyncTask<GifResourceBean, Void, GifDecoder> {

        private final WeakReference<AodCropOperationView> mOperationViewRef;

        public GifLoadTask(AodCropOperationView operationView) {
            mOperationViewRef = new WeakReference<>(operationView);
        }

        @Override
        protected final GifDecoder doInBackground(GifResourceBean... params) {
            // Only the first bean is used. Resource types other than 0 and 1 fall through and
            // yield a null decoder.
            if (params.length == 0) {
                return null;
            }

            GifDecoder gifDecoder = null;
            GifResourceBean bean = params[0];

            // resource type 0: file path, 1: uri
            if (bean.getResourceType() == 0) {
                File gifFile = new File(bean.getGifPath());
                if (!gifFile.exists()) {
                    LogUtil.normal("Engine", TAG, "GifLoadTask doInBackground return, gif file is null or not exist");
                    return null;
                }

                try {
                    long startTime = System.currentTimeMillis();
                    gifDecoder = new GifDecoder(gifFile.getAbsolutePath());
                    long cost = System.currentTimeMillis() - startTime;
                    LogUtil.normal("Engine", TAG, "GifLoadTask decode cost: " + cost + "ms");
                } catch (Exception e) {
                    LogUtil.normal("Engine", TAG,
                            "GifLoadTask doInBackground return, exception: " + e.getMessage());
                }
            } else if (bean.getResourceType() == 1) {
                Uri gifUri = bean.getGifUri();
                if (gifUri != null && gifUri.toString().isEmpty()) {
                    LogUtil.normal("Engine", TAG,
                            "GifLoadTask doInBackground return, gif file is null or not exist");
                    return null;
                }

                try {
                    long startTime = System.currentTimeMillis();
                    // The uri is opened read-only through the content resolver of the view that
                    // started the task.
                    gifDecoder = new GifDecoder(
                            mOperationViewRef.get().getContext().getContentResolver().openFileDescriptor(gifUri, "r"));
                    long cost = System.currentTimeMillis() - startTime;
                    LogUtil.normal("Engine", TAG, "GifLoadTask decode cost: " + cost + "ms");
                } catch (Exception e) {
                    LogUtil.normal("Engine", TAG,
                            "GifLoadTask doInBackground return, exception: " + e.getMessage());
                }
            }

            return gifDecoder;
        }

        @Override
        protected void onPostExecute(GifDecoder movie) {
            final AodCropOperationView operationView = mOperationViewRef.get();
            if (operationView == null) {
                LogUtil.normal("Engine", TAG, "GifLoadTask onPostExecute return, aodCropOperationView is null");
                return;
            }

            if (movie == null) {
                LogUtil.normal("Engine", TAG, "GifLoadTask onPostExecute return, gifDecoder is null");
                return;
            }

            // Runs on the main thread. The decoder replaces the thumbnail for sizing, the fit is
            // recomputed from the decoded size, and playback restarts from frame 0.
            operationView.setGifDecoder(movie);
            operationView.fitCenterBitmap(movie);
            operationView.resetGifConfig();
            operationView.invalidate();
        }

        @Override
        protected void onCancelled(GifDecoder movie) {
            // AsyncTask calls this instead of onPostExecute for a cancelled task, so a decoder
            // finished after cancellation is closed here rather than installed.
            if (movie != null) {
                movie.close();
            }
        }
    }

    /**
     * 获取当前的缩放比例
     *
     * @return 当前的缩放比例
     */
    public final float getScale() {
        // Reads the horizontal scale from the matrix; the gestures here only scale uniformly and
        // translate, so this is the current zoom.
        mMatrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }

    /**
     * 获取当前的图片矩阵参数
     */
    private RectF getMatrixRectF() {
        // Maps the content bounds through mMatrix to get the image's on-screen rect. GIFs use the
        // decoder size, or the thumbnail size before decoding finishes. With no content, the rect
        // stays empty.
        Matrix matrix = mMatrix;
        RectF rectF = new RectF();
        Drawable d = getDrawable();
        // 这里是左上右下分别是0,0,寬，高
        if (isGif()) {
            if (mGifDecoder != null) {
                rectF.set(0, 0, mGifDecoder.getWidth(), mGifDecoder.getHeight());
            } else {
                rectF.set(0, 0, mGifThumbnail.getWidth(), mGifThumbnail.getHeight());
            }
            matrix.mapRect(rectF);
        } else if (d != null) {
            rectF.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rectF);
        }
        return rectF;
    }

    @Override
    public int[] getCropPosition() {
        // Left, top, right and bottom of the crop area in view coordinates.
        int[] cropPosition = new int[4];
        cropPosition[0] = mHorizontalPadding;
        cropPosition[1] = mVerticalPadding;
        cropPosition[2] = cropPosition[0] + mCropWidth;
        cropPosition[3] = cropPosition[1] + mCropHeight;

        return cropPosition;
    }

    // 导出修剪后的图片
    public Bitmap clip() {
        // Renders the whole view and cuts out the crop area inset by the border on every side. For
        // example, paddings 50 and 100, border 4 and crop 400x300 give a 392x292 bitmap starting
        // at (54, 104).
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return Bitmap.createBitmap(bitmap, mHorizontalPadding + mBorderWidth,
                mVerticalPadding + mBorderWidth, mCropWidth - mBorderWidth * 2, mCropHeight - mBorderWidth * 2);
    }

    public boolean isChanged() {
        return mImageChanged;
    }

    public void setImageChanged(boolean imageChanged) {
        mImageChanged = imageChanged;
    }

    /**
     * 是否可以操作，重写该方法可以设置不同的操作条件
     */
    public boolean isAllowOperation() {
        return mIsAllowOperation;
    }

    public void setAllowOperation(boolean allowOperation) {
        this.mIsAllowOperation = allowOperation;
    }

    public void setCropListener(OnCropListener cropListener) {
        mCropListener = cropListener;
    }

    /**
     * drag spring-back handler class
     */
    private final class DragHandler extends Handler {
        private WeakReference<AodCropOperationView> mCropViewWeakReference;

        private DragHandler(AodCropOperationView view) {
            mCropViewWeakReference = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each message moves the image by 1/25 of the total correction and reposts itself with
            // the same arguments until 25 steps are done.
            AodCropOperationView clipView = mCropViewWeakReference.get();
            switch (msg.what) {
                case DRAG_SPRING_BACK:
                    clipView.mCount++;
                    if (clipView.mCount <= COUNTS) {
                        clipView.mMatrix.postTranslate(
                                (msg.arg1 * 1.0f) / COUNTS, (msg.arg2 * 1.0f) / COUNTS);
                        setImageMatrix(clipView.mMatrix);
                        Message message = Message.obtain(clipView.mHandler,
                                DRAG_SPRING_BACK, msg.arg1, msg.arg2);
                        clipView.mHandler.sendMessageDelayed(message, DELAY_MILLIS);
                    } else {
                        clipView.mCount = 0;
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * gesture listener class
     */
    private class CropGestureDetectorListener extends GestureMediator.GestureListener {
        @Override
        public void onShowPress(MotionEvent event) {
            // On press, the listener is told an operation has started, unless the preview is
            // showing or the content is a GIF.
            if (isGif()) {
                return;
            }
            if (isAllowOperation()) {
                if (mCropListener != null && mCropListener.isOnPreViewShowing()) {
                    return;
                }

                onTouchDownOrUp(true);
                if (mCropListener != null && !mIsOnOperation) {
                    mCropListener.onOperationPic(true);
                    mIsOnOperation = true;
                }
            }
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // The scaling flag is set even for GIFs, so onScroll also stays quiet during a GIF
            // pinch.
            mIsOnScale = true;
            if (isGif()) {
                return super.onScaleBegin(detector);
            }
            if (isAllowOperation()) {
                onTouchDownOrUp(true);
                Log.d(TAG, "onScaleBegin: mIsOnScale = " + mIsOnScale);
            }
            return super.onScaleBegin(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (!isAllowOperation()) {
                return false;
            }

            if (isGif()) {
                showGifToastMessage();
                return false;
            }

            // don't scale preview
            if (mCropListener == null || mCropListener.isOnPreViewShowing()) {
                return false;
            }

            // don't scale background
            if (getDrawable() == null) {
                return false;
            }

            if (mCropListener != null && !mIsOnOperation) {
                mCropListener.onOperationPic(true);
                mIsOnOperation = true;
            }
            // to determine if can continue pinch ZoomView
            mScale = getScale() / mInitScale;
            mScaleFactor = detector.getScaleFactor();

            if (getDrawable() == null) {
                return true;
            }

            // mTotalScale records the product of the factors, while the matrix scales about each
            // event's focus point.
            mTotalScale *= mScaleFactor;
            mMatrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());
            setImageMatrix(mMatrix);
            mCenterXLast = detector.getFocusX();
            mCenterYLast = detector.getFocusY();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
        }

        @Override
        public void onUp(MotionEvent evt) {
            // Ends the operation, then lets zoomCheck clamp the zoom and spring the image back.
            onTouchDownOrUp(false);
            mIsOnScale = false;
            if (mCropListener != null && mIsOnOperation) {
                mCropListener.onOperationPic(false);
                mIsOnOperation = false;
            }
            super.onUp(evt);
            zoomCheck();
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            boolean isInKeyboard = false;
            // While the soft keyboard is showing, a tap only hides it and triggers nothing else.
            if (mContext instanceof Activity) {
                isInKeyboard = EgCommonHelper.INSTANCE.isShowKeyboard((Activity) mContext);
            }

            if (isInKeyboard && mCropListener != null) {
                mCropListener.onHideKeyboard();
                return super.onSingleTapUp(e);
            }

            boolean isClickingPic = false;
            // Strict bounds: a tap exactly on the crop border counts as outside.
            if (e.getX() > mHorizontalPadding && e.getX() < (mHorizontalPadding + mCropWidth)
                    && e.getY() > mVerticalPadding && e.getY() < (mVerticalPadding + mCropHeight)) {
                isClickingPic = true;
            }

            if (mCropListener != null && isAllowOperation()) {
                // Tapping outside the crop area shows the preview; tapping inside it selects a picture,
                // unless the preview is showing
                if (!isClickingPic) {
                    mCropListener.onAodPreview();
                } else {
                    if (!mCropListener.isOnPreViewShowing()) {
                        LogUtil.normal("Engine", TAG, "onSingleTapUp selectPicture()");
                        mCropListener.selectPicture();
                    } else {
                        if (isGif()) {
                            replayGif();
                            return super.onSingleTapUp(e);
                        }
                        mCropListener.onAodPreview();
                    }
                }
            }
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Guard order matters: a pinch, a visible preview or disallowed operation stop the
            // scroll silently, and only then does a GIF show its tip toast.
            if (mIsOnScale) {
                return false;
            }

            if (mCropListener != null && mCropListener.isOnPreViewShowing()) {
                return false;
            }

            if (!isAllowOperation()) {
                return false;
            }

            if (isGif()) {
                showGifToastMessage();
                return false;
            }

            if (mCropListener != null && !mIsOnOperation) {
                mCropListener.onOperationPic(true);
                mIsOnOperation = true;
            }
            onTouchDownOrUp(true);

            if (getDrawable() == null) {
                return false;
            }

            if (distanceX == 0 && distanceY == 0) {
                return true;
            }

            // GestureDetector reports the distance as previous minus current position, so the
            // negated value moves the image with the finger.
            mMatrix.postTranslate(-distanceX, -distanceY);
            mTotalPostX -= distanceX;
            mTotalPostY -= distanceY;
            setImageMatrix(mMatrix);
            mImageChanged = true;
            return true;
        }

        @Override
        public void onActionCancel(MotionEvent event) {
            // A cancelled gesture is closed the same way as a lift: the operation ends, then the
            // clamp and spring-back run.
            onTouchDownOrUp(false);
            mIsOnScale = false;
            if (mCropListener != null && mIsOnOperation) {
                mCropListener.onOperationPic(false);
                mIsOnOperation = false;
            }
            super.onActionCancel(event);
            zoomCheck();
        }

        @Override
        public void onPointerUp(MotionEvent evt) {
            super.onPointerUp(evt);
            // this is necessary, for the finger may be raised after press
            mIsOnScale = false;
        }
    }

    private void zoomCheck() {
        boolean changed = false;
        // MIN_SCALE and MAX_SCALE are limits on the scale relative to mInitScale. mScale was read
        // before the last onScale step, so mScaleFactor * mScale is the relative scale after that
        // step. The step factor is replaced with the value that brings this product onto the
        // limit, and its ratio to the step already applied is applied around the last pinch focus.
        float stepFactor = mScaleFactor;
        if (mScaleFactor * mScale < MIN_SCALE && mScaleFactor != 0) {
            mScaleFactor = MIN_SCALE / mScale;
            changed = true;
        }
        if (mScaleFactor * mScale > MAX_SCALE && mScaleFactor != 0) {
            mScaleFactor = MAX_SCALE / mScale;
            changed = true;
        }
        if (changed) {
            float correction = mScaleFactor / stepFactor;
            mMatrix.postScale(correction, correction, mCenterXLast, mCenterYLast);
            setImageMatrix(mMatrix);
        }

        Message resetMsg = null;
        if (getDrawable() != null) {
            RectF rectF = getMatrixRectF();
            int moveX = 0;
            int moveY = 0;

            // Keeps at least mMaxExpand of the image over the crop area on each axis. For example,
            // with padding 50 and mMaxExpand 20, a right edge at 40 gives moveX = 30. The vertical
            // bounds are relative to mVerticalPadding and mCropHeight.
            if (rectF.left > getWidth() - mHorizontalPadding - mMaxExpand) {
                moveX = (int) (getWidth() - mHorizontalPadding - mMaxExpand - rectF.left);
            }
            if (rectF.right < mHorizontalPadding + mMaxExpand) {
                moveX = (int) (mHorizontalPadding + mMaxExpand - rectF.right);
            }
            if (rectF.top > mVerticalPadding + mCropHeight - mMaxExpand) {
                moveY = (int) (mCropHeight + mVerticalPadding - mMaxExpand - rectF.top);
            }
            if (rectF.bottom < mVerticalPadding + mMaxExpand) {
                moveY = (int) (mVerticalPadding + mMaxExpand - rectF.bottom);
            }

            // A message is sent whenever a drawable exists, even when both moves are 0; the
            // handler then runs its 25 steps without moving the image.
            resetMsg = Message.obtain(mHandler, DRAG_SPRING_BACK, moveX, moveY);
        }

        if (resetMsg != null) {
            mHandler.sendMessage(resetMsg);
        }
    }

    public void setGifToastTipRes(int toastTipRes) {
        mGifToastTipRes = toastTipRes;
    }

    public GifResourceBean getGif() {
        return mGifResourceBean;
    }

    /**
     * 是否是Gif资源
     * 判断Gif资源的条件：当前设置的GifResourceBean不是空，且Gif解码器或者Gif缩略图任一不是空
     */
    public boolean isGif() {
        // Both a non-empty bean and a decoder or thumbnail are required, so a GIF whose thumbnail
        // failed to load counts as a GIF only after decoding finishes.
        GifResourceBean bean = getGif();
        if (bean == null || bean.isEmptyResource()) {
            LogUtil.normal("Engine", TAG, "isGif gif resource is null or empty");
            return false;
        }
        return mGifDecoder != null || mGifThumbnail != null;
    }

    /**
     * 判断数据源是否为空
     */
    public boolean isEmptySource() {
        // Empty only when there is no drawable and no usable GIF bean.
        return getDrawable() == null && (getGif() == null || getGif().isEmptyResource());
    }

    protected void clearGif() {
        // Drops all GIF state, stops any decode and removes the queued frame update, so no further
        // frame draws are scheduled.
        mIsShowGifTipToast = false;
        mGifResourceBean = null;
        if (mGifThumbnail != null && !mGifThumbnail.isRecycled()) {
            mGifThumbnail.recycle();
        }
        mGifThumbnail = null;
        if (mGifDecoder != null) {
            mGifDecoder.close();
            mGifDecoder = null;
        }
        cancelGifLoadTask();
        mGifLoadTask = null;
        removeCallbacks(mGifUpdateRunnable);
    }

    private void cancelGifLoadTask() {
        // Only a running task is cancelled; a task that is still pending or has finished is simply
        // dropped by the caller.
        if (mGifLoadTask != null && mGifLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
            mGifLoadTask.cancel(true);
        }
    }

    private int getFrameDuration(int frameIndex) {
        if (mGifDecoder == null) {
            return 0;
        }
        return mGifDecoder.getFrameDuration(frameIndex);
    }

    private long getTotalDuration() {
        if (mGifDecoder == null) {
            return 0;
        }

        // Sums every frame's duration, then adds the last frame's duration once more.
        long ret = 0L;
        for (int i = 0; i < mGifDecoder.getTotalFrameCount(); i++) {
            int duration = getFrameDuration(i);
            ret += duration;
        }

        ret = ret + getFrameDuration(mGifDecoder.getTotalFrameCount() - 1);
        return ret;
    }

    /**
     * set image bitmap
     * @param bitmap Bitmap
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // The GIF state is cleared first, so isGif turns false and the fit takes the bitmap path
        // with a fresh matrix.
        clearGif();

        mMatrix = new Matrix();
        mMatrixValues = new float[MATRIX_LENGTH];
        super.setImageBitmap(bitmap);

        // we believe that the image aspect ratio may be different with default crop area, so we scale
        // it to keep at least one side fitted in crop area
        if (isAllowOperation()) {
            // the view has no size before layout, so fit it afterwards
            if (getWidth() == 0 || getHeight() == 0) {
                // The view has no size yet, so the fit is posted to run after layout, with the
                // same bitmap captured.
                post(() -> fitCenterImageBitmapView(bitmap));
            } else {
                fitCenterBitmap(bitmap);
            }
        } else {
            fitCenterBitmap(bitmap);
        }
    }

    public void setGif(GifResourceBean gifResourceBean) {
        // Passing null straight to the super method drops the current drawable without running
        // clearGif. Passing a null or empty bean then stops here and leaves any previous GIF state
        // in place.
        super.setImageBitmap(null);
        if (gifResourceBean == null || gifResourceBean.isEmptyResource()) {
            LogUtil.normal("Engine", TAG, "setGif return, gifResourceBean is null or empty");
            return;
        }

        mGifResourceBean = gifResourceBean;
        // The old decoder is closed and cleared before the new task starts, so onDraw shows the
        // thumbnail until onPostExecute installs the new decoder.
        if (mGifDecoder != null) {
            mGifDecoder.close();
        }
        setGifDecoder(null);
        cancelGifLoadTask();
        mGifLoadTask = new GifLoadTask(this);
        mGifLoadTask.execute(mGifResourceBean);

        long beginTime = System.currentTimeMillis();
        if (mGifThumbnail != null && !mGifThumbnail.isRecycled()) {
            mGifThumbnail.recycle();
        }
        // The thumbnail loads synchronously on the calling thread; the previous one is recycled
        // first. A null thumbnail skips the fit and leaves the matrix as it was.
        mGifThumbnail = getGifThumbnail(mGifResourceBean);
        LogUtil.normal("Engine", TAG, "thumbnail get is null? " + (null == mGifThumbnail));

        long endTime = System.currentTimeMillis();
        LogUtil.normal("Engine", TAG, "setGif getThumbnail cost: " + (endTime - beginTime) + "ms");

        if (mGifThumbnail == null) {
            return;
        }

        // 首次加载，如果是gif，执行fitCenter，在onLayout前会有宽高都为0的情况，需要在onLayout后再适配
        mMatrix = new Matrix();
        mMatrixValues = new float[MATRIX_LENGTH];
        if (getWidth() == 0 || getHeight() == 0) {
            post(() -> fitCenterGifThumbnailView());
        } else {
            fitCenterBitmap(mGifThumbnail);
        }
    }

    /**
     * 获取Gif的缩略图
     */
    private Bitmap getGifThumbnail(GifResourceBean resourceBean) {
        // EgGifUtil builds the thumbnail from the bean, whichever resource type it holds.
        return EgGifUtil.INSTANCE.getBitmap(resourceBean, mContext);
    }

    public void setGifDecoder(GifDecoder gifDecoder) {
        mGifDecoder = gifDecoder;
    }

    private void resetGifConfig() {
        mIsGifStarted = false;
        mCurrentFrameIndex = 0;
        mGifRepeatCount = 0;
        removeCallbacks(mGifUpdateRunnable);
    }

    private void showGifToastMessage() {
        if (mIsShowGifTipToast) {
            return;
        }

        // The flag is set before showing, so repeated scroll or scale events in one gesture show
        // the toast only once.
        mIsShowGifTipToast = true;
        try {
            if (mGifToast == null) {
                // The toast is created once and reused; a tip resource of 0 or below gives empty
                // text.
                String tipMsg = (mGifToastTipRes > 0) ? mContext.getString(mGifToastTipRes) : "";
                // In right-to-left locales, the escaped character is prefixed to the tip text.
                if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                    tipMsg = "\u200F" + tipMsg;
                }
                mGifToast = Toast.makeText(mContext, tipMsg, Toast.LENGTH_LONG);
                if (mGifToast != null) {
                    mGifToast.addCallback(mToastCallback);
                }
            }
            mGifToast.show();
        } catch (Exception error) {
            LogUtil.normal("Engine", TAG, "showGifToastMessage error: " + error.getMessage());
        }
    }

    public void replayGif() {
        if (mGifDecoder == null) {
            LogUtil.normal("Engine", TAG, "replayGif return mMovie is null");
            return;
        }

        long now = SystemClock.uptimeMillis();
        // A replay is allowed when playback has stopped, or when it has run at least 500 ms since
        // the loop started. A tap 200 ms into a loop is ignored.
        boolean isShouldReplay = !mIsGifStarted || (now - mGifStartTime >= GIF_REPLAY_HOLD_DURATION);
        if (!isShouldReplay) {
            return;
        }

        resetGifConfig();
        invalidate();
    }

    public void setImageManualSelected(boolean manualLoad) {
        mImageManualSelected = manualLoad;
    }

    public void setFolder(String folder) {
        this.mFolder = folder;
    }

    public void setExtraFolder(String folder) {
        this.mExtraFolder = folder;
    }

    public void setWidth(int width) {
        // The view's size is applied through EgViewHelper each time, using both stored dimensions.
        this.mWidth = width;
        EgViewHelper.INSTANCE.setSize(this, mWidth, mHeight);
    }

    public void setHeight(int height) {
        this.mHeight = height;
        EgViewHelper.INSTANCE.setSize(this, mWidth, mHeight);
    }

    public void setTouchDownOrUpListener(OnTouchDownOrUpListener listener) {
        mOnTouchDownOrUpListener = listener;
    }

    public File loadGifFromFolder() {
        return getRealFile(GIF_SUFFIX);
    }

    public Rect getCustomizeRect() {
        // The crop area in screen coordinates, taken from the global visible rect shifted by the
        // paddings.
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        rect.left += mHorizontalPadding;
        rect.right = rect.left + getCropWidth();
        rect.top += mVerticalPadding;
        rect.bottom = rect.top + getCropHeight();
        return rect;
    }

    /**
     * Callbacks the view drives: selectPicture on a tap inside the crop area, onHideKeyboard when
     * a tap meets an open keyboard, onAodPreview for preview taps, onOperationPic around each
     * gesture, and isOnPreViewShowing as a gate for gestures.
     */
    public interface OnCropListener {
        void selectPicture();

        void onHideKeyboard();

        boolean isOnPreViewShowing();

        void onAodPreview();

        void onOperationPic(boolean isOperationPic);
    }

    public interface OnTouchDownOrUpListener {
        void onTouchDownOrUp(boolean isTouchDown);
    }

    public int getCropHeight() {
        return mCropHeight;
    }

    public int getCropWidth() {
        return mCropWidth;
    }

    public void clear() {
        // 尝试强转 BitmapDrawable 来获取实际 bitmap 实例并回收
        try {
            // The drawable's bitmap is recycled but the drawable stays set. Any exception is
            // logged and ends the cleanup early, so the toast fields may then be kept.
            Drawable drawable = getDrawable();
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bmpDrawable.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            clearGif();
            if (mToastCallback != null && mGifToast != null) {
                mGifToast.removeCallback(mToastCallback);
            }
            mToastCallback = null;
            mGifToast = null;
        } catch (Exception e) {
            LogUtil.normal("Engine", TAG, "clear exception," + e.getMessage());
        }
    }
}
