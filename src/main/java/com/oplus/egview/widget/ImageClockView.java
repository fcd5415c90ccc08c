/*
 * Draws an analog clock from separate hour, minute and center bitmaps, each rotated, shrunk to fit
 * and centered in the view, and layered in the order given by a pipe-separated string. When the
 * view is attached or becomes visible, a delayed runnable starts an intro sweep: the minute hand
 * turns through its last 90 degrees and the hour hand through its last 7.5, and both fade in.
 * onDraw uses those animated values until the animator ends, then draws the live or injected time
 * at full opacity. Callers can skip the sweep, fit its timing to an outside hand-paint duration,
 * or fix the displayed time with a Calendar.
 */
package com.oplus.egview.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.oplus.egview.listener.OnImageClockListener;
import com.oplus.egview.widget.multimage.Background;
import com.oplus.egview.widget.multimage.MultiImageView;

import java.util.Calendar;

import ralneRia.util.TextBuilder;

public class ImageClockView extends MultiImageView implements OnImageClockListener, ISkipAnimation {
    public static final String SPLITE = "\\|";
    private static final String TAG = "ImageClockView";
    private static final String ORDER_HOUR = "hour";
    private static final String ORDER_MINUTE = "minute";
    private static final String ORDER_CENTER = "center";
    /**
     * Degrees the minute hand sweeps in the intro animation; also the divisor that turns animated
     * progress into a 0 to 1 fraction for the hour angle and the alphas.
     */
    private static final float MINUTE_ROTATE_SCALE = 90.0f;
    /**
     * Degrees the hour hand sweeps over the same animation, so it ends exactly on the computed
     * hour angle.
     */
    private static final float HOUR_ROTATE_SCALE = 7.5f;
    private ValueAnimator mValueAnimator;
    /**
     * When null, the angles come from the current time; setTime stores the caller's Calendar
     * itself, so later changes to it show on the next draw.
     */
    private Calendar mCalendar = null;
    private String mHourFileName;
    private String mMinuteFileName;
    private String mCenterFileName;
    // 是否动画完成，当表针运行完后进入刷新时间逻辑
    private boolean mIsAnimFinished = false;
    private boolean mSkippedAnimation = false;
    /**
     * Each hand has its own bitmap, matrix and paint, created together by its setter; drawBitmap
     * skips a hand if any of the three is null.
     */
    private Matrix mHourMatrix, mMinuteMatrix, mCenterMatrix;
    private Bitmap mHourBitmap, mMinuteBitmap, mCenterBitmap;
    private Handler mHandler = new Handler();
    private Point mTmpPoint = new Point();
    private Paint mHourPaint;
    private Paint mMinutePaint;
    private Paint mCenterPaint;
    /**
     * Sweep length and the wait before it starts, both in milliseconds as passed to ValueAnimator
     * and Handler.postDelayed.
     */
    private int mDuration;
    private int mDelay;
    private String mFolder;
    /**
     * Animator-driven angles and alphas, read by onDraw only while mIsAnimFinished is false.
     */
    private float mHourAngle;
    private float mMinuteAngle;
    private int mMinuteAlpha;
    private int mHourAlpha;
    private PaintFlagsDrawFilter mDrawFilter;
    /**
     * Cached in onDraw so drawBitmap can fit each bitmap to the current measured size.
     */
    private int mMeasureWidth;
    private int mMeasureHeight;
    /**
     * Pipe-separated names such as "hour|minute|center"; earlier names are drawn first and so end
     * up underneath.
     */
    private String mDrawableOrder;
    /**
     * Set on first attach; setVisibility replays the sweep only once this is true.
     */
    private boolean mIsCreated;
    /**
     * One shared Runnable instance, so hasCallbacks and removeCallbacks match the pending post.
     */
    private Runnable mDrawPointAnimRunnable = this::startPointAnim;

    public ImageClockView(Context context) {
        this(context, null);
    }

    public ImageClockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Applied to the canvas in every onDraw so rotated bitmaps are drawn anti-aliased and
        // filtered.
        mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    private void drawBitmap(Canvas canvas, Bitmap bitmap, Matrix matrix, Paint paint, int alpha, float angle) {
        // Skips hands whose setter was never called or whose bitmap was recycled by clear.
        if (matrix != null && bitmap != null && paint != null) {
            canvas.save();
            matrix.reset();
            paint.setAlpha(alpha);
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            // 获取缩放比例
            float scale = this.getScale(bitmapWidth, bitmapHeight, this.mMeasureWidth, this.mMeasureHeight);
            // 旋转
            float dx = (float) bitmapWidth;
            float dy = (float) bitmapHeight;
            // The rotation pivots on the bitmap's own center before scaling, so the hand turns in
            // place; the translation then centers the scaled bitmap. For a 200x100 bitmap in a
            // 100x100 view, scale is 0.5, the scaled size is 100x50 and the offset is (0, 25).
            matrix.postRotate(angle, dx / 2.0F, dy / 2.0F);
            matrix.postScale(scale, scale);
            // 平移参数
            dx = ((float) this.mMeasureWidth - (float) ((int) (dx * scale))) / 2.0F;
            dy = ((float) this.mMeasureHeight - (float) ((int) (dy * scale))) / 2.0F;
            matrix.postTranslate(dx, dy);
            canvas.drawBitmap(bitmap, matrix, paint);
            canvas.restore();
        }
    }

    @SuppressLint({"NewApi"})
    private void drawPointAnim(float hourAngle, float minuteAngle) {
        // The sweep runs from 90 degrees behind the target minute angle up to it; at 15 minutes
        // that is 0 to 90 degrees.
        float startAngle = minuteAngle - 90.0F;
        // Listeners are removed before cancel so the cancelled animator's end callback cannot mark
        // the new sweep as finished.
        if (this.mValueAnimator != null) {
            this.mValueAnimator.removeAllListeners();
            this.mValueAnimator.cancel();
        }
        this.mValueAnimator = ValueAnimator.ofFloat(new float[]{startAngle, minuteAngle});
        // Zero length when called from onSkipAnimation; otherwise the configured duration.
        this.mValueAnimator.setDuration(this.mSkippedAnimation ? 0L : this.mDuration);
        this.mValueAnimator.setInterpolator(new PathInterpolator(0.3F, 0.0F, 0.3F, 1.0F));
        this.mValueAnimator.addUpdateListener(animator -> {
            float animatedValue = (Float) animator.getAnimatedValue();
            // Progress p = (value - start) / 90 runs from 0 to 1. The hour hand moves from
            // hourAngle - 7.5 to hourAngle and both alphas go from 0 to 255; halfway, p = 0.5
            // gives hourAngle - 3.75 and alpha 127.
            this.mMinuteAngle = animatedValue;
            this.mHourAngle = (animatedValue - startAngle) / MINUTE_ROTATE_SCALE * HOUR_ROTATE_SCALE + (hourAngle - HOUR_ROTATE_SCALE);
            this.mMinuteAlpha = (int) ((animatedValue - startAngle) / MINUTE_ROTATE_SCALE * 255.0f);
            this.mHourAlpha = (int) ((animatedValue - startAngle) / MINUTE_ROTATE_SCALE * 255.0f);
            this.invalidate();
        });
        this.mValueAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animator) {
            }

            // Switches onDraw from the animated values to the live time at full opacity.
            public void onAnimationEnd(Animator animator) {
                mIsAnimFinished = true;
            }

            public void onAnimationRepeat(Animator animator) {
            }

            public void onAnimationStart(Animator animator) {
            }
        });
        this.mValueAnimator.start();
    }

    private float getHourAngle() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR);
        int minute = calendar.get(Calendar.MINUTE);
        // An injected calendar from setTime takes precedence over the current time.
        if (this.mCalendar != null) {
            hour = this.mCalendar.get(Calendar.HOUR);
            minute = this.mCalendar.get(Calendar.MINUTE);
        }

        // HOUR is the 12-hour field. 3:30 gives (0.5 + 3) * 30 = 105°, so the hour hand creeps
        // between hours.
        return (float) (minute / 60.0F + hour) * 360.0F / 12.0F;
    }

    private float getMinuteAngle() {
        int minute = Calendar.getInstance().get(Calendar.MINUTE);
        if (this.mCalendar != null) {
            minute = this.mCalendar.get(Calendar.MINUTE);
        }

        // Whole minutes only, 6 degrees each, so the minute hand steps once a minute; 15 minutes
        // gives 90.
        return 6 * minute;
    }

    private int[] getSize() {
        // With a background, the view is a square of the background's max size times zoom;
        // otherwise it takes the largest width and height among the configured hand images.
        if (mBackground != null) {
            return new int[]{(int) ((float) mBackground.mMaxSizePx * getZoom()), (int) ((float) mBackground.mMaxSizePx * getZoom())};
        }

        // 根据最大的图片大小获取控件的大小
        int maxWidth = 0;
        int maxHeight = 0;
        String[] stringArray = new String[]{this.mHourFileName, this.mMinuteFileName, this.mCenterFileName};
        int count = stringArray.length;

        for (int i = 0; i < count; ++i) {
            String fileName = stringArray[i];
            if (!TextUtils.isEmpty(fileName)) {
                this.mTmpPoint = this.preCalculateImageSize(fileName);
                maxWidth = Math.max(maxWidth, this.mTmpPoint.x);
                maxHeight = Math.max(maxHeight, this.mTmpPoint.y);
            }
        }

        return new int[]{(int) ((float) maxWidth * this.getZoom()), (int) ((float) maxHeight * this.getZoom())};
    }

    private float getZoom() {
        // Takes the larger of the builder's two zoom factors, or 1 when there is no builder; with
        // zooms 1.5 and 2.0, a 100 px image measures 200 px.
        return this.mBuilder != null ? Math.max(this.mBuilder.mZoomX, this.mBuilder.mZoomY) : 1.0F;
    }

    private void startPointAnim() {
        // Reads the angles when the runnable fires, so the sweep targets the time at that moment,
        // not when it was posted.
        this.drawPointAnim(this.getHourAngle(), this.getMinuteAngle());
    }

    public void clear() {
        // Recycled bitmaps are set to null so drawBitmap skips them; the hand setters must be
        // called again before the hands draw.
        super.clear();
        if (this.mHourBitmap != null) {
            this.mHourBitmap.recycle();
            this.mHourBitmap = null;
        }

        if (this.mMinuteBitmap != null) {
            this.mMinuteBitmap.recycle();
            this.mMinuteBitmap = null;
        }

        if (this.mCenterBitmap != null) {
            this.mCenterBitmap.recycle();
            this.mCenterBitmap = null;
        }
    }

    public Rect getCustomizeRect() {
        Rect rect = new Rect();
        // Fills the rect with the view's visible area in root-view coordinates and logs its size.
        this.getGlobalVisibleRect(rect);
        Log.i("ImageClockView", TextBuilder.of("ImageClockView,getCustomizeRect:").append(rect.width()).append("--").append(rect.height()).toString());
        return rect;
    }

    public int getDuration() {
        return this.mDuration;
    }

    protected float getScale(int width, int height, int maxWidth, int maxHeight) {
        // Only shrinks: for each side that is too large it keeps the smaller ratio, otherwise it
        // returns 1. A 300x150 image in 200x200 gives 200/300, about 0.67; a 100x100 image gives
        // 1.
        float scale = 1.0F;
        float result = 1.0F;
        if (width > maxWidth || height > maxHeight) {
            if (width > maxWidth && width != 0) {
                scale = 1.0F * (float) maxWidth / (float) width;
            }

            if (height > maxHeight && height != 0) {
                scale = Math.min(scale, 1.0F * (float) maxHeight / (float) height);
            }

            result = scale;
        }

        return result;
    }

    public void handleMessageFromAODManager(int what, Bundle bundle) {
        // Message 1002 fits the sweep to a hand-paint duration from the bundle, falling back to
        // mDelay when the key is missing; 1003 only redraws.
        if (what == 1002) {
            this.pointAnimAdaptHandPaint(bundle.getInt("KEY_HAND_PAINT_ANIM_DURATION", this.mDelay));
        } else if (what == 1003) {
            this.onTimeChanged();
        }

    }

    public boolean hasCustomizeChange() {
        return this.getSupportCustomize();
    }

    @SuppressLint({"NewApi"})
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Marks the view as created so later setVisibility changes may replay the sweep.
        this.mIsCreated = true;
        this.onTimeChanged();
        if (this.getVisibility() == View.VISIBLE) {
            // Avoids restarting a sweep that is already queued, such as one posted earlier through
            // postDrawPointAnim or pointAnimAdaptHandPaint.
            if (this.mHandler.hasCallbacks(this.mDrawPointAnimRunnable)) {
                return;
            }

            this.postDrawPointAnim(this.mDelay);
        }

    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the queued sweep and anything else posted to mHandler; an animator already running
        // is not cancelled here.
        this.mHandler.removeCallbacksAndMessages(null);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Cached before the early return so drawBitmap, which fits each hand to this size, sees
        // the latest measurement.
        this.mMeasureWidth = this.getMeasuredWidth();
        this.mMeasureHeight = this.getMeasuredHeight();
        if (TextUtils.isEmpty(this.mDrawableOrder)) {
            return;
        }

        canvas.setDrawFilter(this.mDrawFilter);
        // 获取指针旋转角度
        float hourAngle = this.getHourAngle();
        float minuteAngle = this.getMinuteAngle();

        String[] orders = this.mDrawableOrder.split("\\|");
        int drawCount = 0;
        int length = orders.length;

        // Unknown names are ignored but still count toward the limit, and drawCount <= 4 stops
        // after five entries.
        for (int i = 0; i < length && drawCount <= 4; ++i) {
            String order = orders[i];
            switch (order) {
                case ORDER_MINUTE:
                    // While the sweep runs, the hand uses the animator's angle and alpha;
                    // afterwards it follows the live time at full opacity.
                    if (!this.mIsAnimFinished) {
                        this.drawBitmap(canvas, this.mMinuteBitmap, this.mMinuteMatrix, this.mMinutePaint,
                                this.mMinuteAlpha, this.mMinuteAngle);
                    } else {
                        this.drawBitmap(canvas, this.mMinuteBitmap, this.mMinuteMatrix, this.mMinutePaint, 255, minuteAngle);
                    }
                    break;
                case ORDER_HOUR:
                    if (!this.mIsAnimFinished) {
                        this.drawBitmap(canvas, this.mHourBitmap, this.mHourMatrix, this.mHourPaint, this.mHourAlpha,
                                this.mHourAngle);
                    } else {
                        this.drawBitmap(canvas, this.mHourBitmap, this.mHourMatrix, this.mHourPaint, 255, hourAngle);
                    }
                    break;
                case ORDER_CENTER:
                    // 透明度为255，指针旋转角度为1
                    this.drawBitmap(canvas, this.mCenterBitmap, this.mCenterMatrix, this.mCenterPaint, 255, 1.0F);
                    break;
            }

            ++drawCount;
        }

    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int[] size = this.getSize();
        int width = size[0];
        int height = size[1];
        // With neither axis AT_MOST, content is clamped to the spec size. Otherwise a non-AT_MOST
        // axis takes the spec size and an AT_MOST axis keeps the content size.
        if (widthMode != MeasureSpec.AT_MOST && heightMode != MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
            height = Math.min(height, heightSize);
        } else {
            if (widthMode != MeasureSpec.AT_MOST) {
                width = widthSize;
            }

            if (heightMode != MeasureSpec.AT_MOST) {
                height = heightSize;
            }
        }

        // The parent's max width and height caps are then applied to both axes whenever either cap
        // is non-negative.
        if (this.mMaxWidth >= 0 || this.mMaxHeight >= 0) {
            width = Math.min(width, this.mMaxWidth);
            height = Math.min(height, this.mMaxHeight);
        }

        this.setMeasuredDimension(width, height);
    }

    public boolean onSkipAnimation() {
        // Returns true when there was still a sweep to skip, and false once it has finished.
        if (!this.mIsAnimFinished) {
            if (this.mValueAnimator != null && this.mValueAnimator.isRunning()) {
                // end() jumps to the final values and fires onAnimationEnd, which sets
                // mIsAnimFinished.
                this.mValueAnimator.end();
            } else {
                // No sweep is running yet, only queued or never started: drop the queued post and
                // run a zero-length sweep now. The flag is cleared right after, because
                // drawPointAnim reads it only while setting the duration.
                this.mHandler.removeCallbacksAndMessages(null);
                this.mSkippedAnimation = true;
                this.drawPointAnim(this.getHourAngle(), this.getMinuteAngle());
                this.mSkippedAnimation = false;
            }

            return true;
        } else {
            return false;
        }
    }

    public void onTimeChanged() {
        this.invalidate();
    }

    public void pointAnimAdaptHandPaint(int handPaintDuration) {
        // Picks a delay so the sweep ends with the hand paint: 1500 ms of painting and a 500 ms
        // sweep give a 1000 ms delay, and a paint shorter than the sweep gives 0. The result also
        // replaces mDelay for later attaches.
        this.mDelay = 0;
        if (handPaintDuration > this.mDuration) {
            this.mDelay = handPaintDuration - this.mDuration;
        }

        this.postDrawPointAnim(this.mDelay);
    }

    public void postDrawPointAnim(int delay) {
        if (this.getVisibility() == View.VISIBLE) {
            // Clearing the flag makes onDraw use the animated values again, and alpha 0 hides the
            // hands until the sweep starts.
            this.mIsAnimFinished = false;
            this.mMinuteAlpha = this.mHourAlpha = 0;
            this.invalidate();
            // Replaces any queued sweep, so only the latest delay applies.
            this.mHandler.removeCallbacks(this.mDrawPointAnimRunnable);
            this.mHandler.postDelayed(this.mDrawPointAnimRunnable, (long) delay);

        }
    }

    public void setCenterName(String centerFileName) {
        this.mCenterFileName = centerFileName;
        // Each hand setter loads its bitmap and gives it a fresh matrix and anti-aliased paint;
        // the name also feeds getSize when there is no background.
        this.mCenterBitmap = this.getBitmap(centerFileName);
        this.mCenterMatrix = new Matrix();
        this.mCenterPaint = new Paint();
        this.mCenterPaint.setAntiAlias(true);
    }

    public void setDelay(int delay) {
        this.mDelay = delay;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public void setFolder(String folder) {
        this.mFolder = folder;
    }

    public void setHourHandName(String hourFileName) {
        this.mHourFileName = hourFileName;
        this.mHourBitmap = this.getBitmap(hourFileName);
        this.mHourMatrix = new Matrix();
        this.mHourPaint = new Paint();
        this.mHourPaint.setAntiAlias(true);
    }

    public void setImageOrder(String drawableOrder) {
        this.mDrawableOrder = drawableOrder;
    }

    public void setMinuteHandName(String minuteFileName) {
        this.mMinuteFileName = minuteFileName;
        this.mMinuteBitmap = this.getBitmap(minuteFileName);
        this.mMinuteMatrix = new Matrix();
        this.mMinutePaint = new Paint();
        this.mMinutePaint.setAntiAlias(true);
    }

    public void setTime(Calendar calendar) {
        this.mCalendar = calendar;

        // Layout and redraw are posted to the view's queue in that order rather than run here.
        this.post(this::requestLayout);
        this.post(this::invalidate);
    }

    public void setVisibility(int visibility) {
        int oldVisibility = this.getVisibility();
        super.setVisibility(visibility);
        // Only a real change to VISIBLE, after the first attach, replays the sweep, and then with
        // no delay.
        if (oldVisibility != visibility) {
            if (this.getVisibility() == View.VISIBLE && this.mIsCreated) {
                this.postDrawPointAnim(0);
            }

        }
    }


    /**
     * Starts the sweep at once, without the delay and the visibility check that postDrawPointAnim
     * applies.
     */
    public static void startDrawPointAnim(ImageClockView imageClockView) {
        imageClockView.startPointAnim();
    }
}
