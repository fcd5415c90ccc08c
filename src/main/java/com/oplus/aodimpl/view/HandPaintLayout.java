/*
 * Replays a saved hand-drawn animation on the always-on display through a VFX painting view, then
 * can replace it with a still image of the finished drawing. setIndex loads the saved
 * HandPaintBean for an index and calls initVFX, which adds the painting view, registers this
 * layout with a KaleidoscopeEngine once the view reports its id, and starts playback at once
 * except in service type, where playback waits for message 1006. Engine callbacks keep
 * mIsAnimating and the image ratio current. Playback start dispatches a point animation, and
 * playback finish (service type only) or a skip shows the finished bitmap in an ImageView.
 * Lifecycle callbacks from AodLifeCycleDispatcher pause or resume the painting view only for the
 * context this layout was built with.
 */
package com.oplus.aodimpl.view;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oplus.aodimpl.utils.AodLifeCycleDispatcher;
import com.oplus.aodimpl.utils.AodLifeCycleObserver;
import com.oplus.aodimpl.utils.CommonUtils;
import com.oplus.aodimpl.utils.HandPaintBean;
import com.oplus.aodimpl.utils.HandPaintSaveUtil;
import com.oplus.egview.attribute.DispatchBusinessManager;
import com.oplus.egview.layout.AodGroupLayout;
import com.oplus.egview.listener.OnAodManagerBehaviorListener;
import com.oplus.egview.util.EgCommonHelper;
import com.oplus.egview.util.LogUtil;
import com.oplus.egview.util.ReflectionUtils;
import com.oplus.egview.widget.ICustomizeView;
import com.oplus.egview.widget.ISkipAnimation;
import com.vfx.Silk.KaleidoscopeEngine;
import com.vfx.component.VFXPaintingView;

import ralneRia.compat.SysApiCompat;

public class HandPaintLayout extends AodGroupLayout implements KaleidoscopeEngine.KaleidoscopeEngineControl,
        AodLifeCycleObserver, ICustomizeView, ISkipAnimation, OnAodManagerBehaviorListener {

    private static final String TAG = "HandPaintLayout";
    public static final String KEY_HAND_PAINT_ANIM_DURATION = "KEY_HAND_PAINT_ANIM_DURATION";
    private static final float DPI_DESIGNED = 640f;
    private static final float WIDTH_PIXEL_DESIGNED = 1440f;

    /**
     * Selects which saved drawing HandPaintSaveUtil loads in setIndex.
     */
    private int mIndex = 0;
    /**
     * Frame rate passed to playback; initVFX sets 30 for service type and 60 otherwise.
     */
    private int mFps = 60;
    /**
     * Scale the engine reports in onPlaybackParsed and onPlaybackStarted; initImageView multiplies
     * it with getAdaptRatio to size the finished bitmap, and it stays 1 until a callback arrives.
     */
    private float mHandPaintImageRatio = 1f;
    private KaleidoscopeEngine mKaleidoscopeEngine;
    private VFXPaintingView mAodVFXPaintingView;
    private ImageView mImageView;
    /**
     * Set by onSceneCreated; onResume does nothing until it is true.
     */
    private boolean mIsCreated = false;
    private Handler mHandler = new Handler();
    private HandPaintBean mHandPaintBean;
    /**
     * True from startPlay or a playback callback until onPlaybackFinished; onSkipAnimation only
     * acts while it is true.
     */
    private boolean mIsAnimating = false;
    private PostPointAnimListener mPostPointAnimListener = null;
    /**
     * -1 means no engine listener is registered; the async VFX callback sets it and
     * onDetachedFromWindow resets it.
     */
    private int mVFXID = -1;
    private boolean mSupportIndex;

    /**
     * constructors
     *
     * @param context ：context
     */
    public HandPaintLayout(Context context) {
        this(context, null, 0);
    }

    /**
     * constructors
     *
     * @param context ：context
     * @param attrs   ：AttributeSet
     */
    public HandPaintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * constructors
     *
     * @param context  ：context
     * @param attrs    ：AttributeSet
     * @param defStyle ：defStyle
     */
    public HandPaintLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * for VariUIEngine,implement this method
     * @param activity ：Context
     */
    @Override
    public void onBackPressed(Context activity) {
        // empty
    }

    /**
     * for VariUIEngine,implement this method
     * @param activity ：Context
     */
    @Override
    public void onDestroy(Context activity) {
        LogUtil.normal("Engine", TAG, "onDestroy,needToDoLifeCycle:" + needToDoLifeCycle(activity)
                + ",getName:" + getName(activity));
    }

    /**
     * for VariUIEngine,implement this method
     * @param activity ：Context
     */
    @Override
    public void onPause(Context activity) {
        // Ignores callbacks from other contexts and from parent types other than home, service or
        // edit.
        if (needToDoLifeCycle(activity)) {
            LogUtil.normal("Engine", TAG, "onPause:" + getName(activity));
            if (mAodVFXPaintingView != null) {
                mAodVFXPaintingView.pause();
            }
        }
    }

    /**
     * for VariUIEngine,implement this method
     * @param activity ：Context
     */
    @Override
    public void onResume(Context activity) {
        // Skipped until the scene has been created, so resume and replay are not sent to a view
        // that is not ready.
        if (needToDoLifeCycle(activity) && mAodVFXPaintingView != null && mIsCreated) {
            mAodVFXPaintingView.resume();
            mAodVFXPaintingView.replay();
        }
    }

    /**
     * for VariUIEngine,implement this method
     * @param activity ：Context
     */
    @Override
    public void onActivityResult(Context activity) {
        if (needToDoLifeCycle(activity)) {
            LogUtil.normal("Engine", TAG, "onActivityResult:" + getName(activity));
            // Only the reference is dropped, the view stays in the layout; afterwards pause,
            // resume, startPlay, skip and removeVFX all skip it through their null checks.
            mAodVFXPaintingView = null;
        }
    }

    /**
     * for VariUIEngine,implement this method
     */
    @Override
    public void onSilkBegin() {
        // empty
    }

    /**
     * for VariUIEngine,implement this method
     * @param engineRow ：int
     * @param engineVol ：int
     */
    @Override
    public void onAutoDrawFinished(int engineRow, int engineVol) {
        // empty
    }

    /**
     * for VariUIEngine,implement this method
     */
    @Override
    public void onSilkCompleted() {
        // empty
    }

    /**
     * for VariUIEngine,implement this method
     */
    @Override
    public void onIntroFinished() {
        // empty
    }

    private void removeVFX() {
        // Clears the clock helper's playing flag through reflection before the null check, so the
        // flag is reset even when the painting view is already gone.
        if (getInvokeCallback() != null) {
            ReflectionUtils.methodInvoke(getInvokeCallback(), "invokeClockHelperMethod",
                    new Class[]{String.class, Object[].class}, "setIsPlayingAnim",
                    new Object[]{false});
        }

        // This returns early if the VFX view is already gone. It is reached only from the posted
        // runnable in initImageView.
        if (mAodVFXPaintingView == null) {
            return;
        }
        mAodVFXPaintingView.setVisibility(INVISIBLE);
        LogUtil.normal("Engine", TAG, "removeVFX");
        removeView(mAodVFXPaintingView);
        mAodVFXPaintingView = null;
    }

    @Override
    public boolean onSkipAnimation() {
        // Shows the finished image without removing the painting view (needRemove is false) and
        // hides that view instead; returning true tells the caller the skip was handled, while
        // mIsAnimating is left as it is.
        if (mIsAnimating) {
            LogUtil.normal("Engine", TAG, "HandPaintLayout, is stil animating");
            initImageView(false);
            if (mAodVFXPaintingView != null) {
                mAodVFXPaintingView.setVisibility(INVISIBLE);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setSupportIndex(boolean support) {
        super.setSupportIndex(support);
        this.mSupportIndex = support;
    }

    public int getIndex() {
        return this.mIndex;
    }

    /**
     * Each call loads the bean again and runs initVFX, which adds another painting view; with no
     * current application the bean keeps its previous value, and if that is null startPlay does
     * nothing.
     */
    public void setIndex(int index) {
        this.mIndex = index;
        LogUtil.normal("Engine", TAG, "init HandPaintLayout index: " + mIndex);
        Application application = SysApiCompat.getCurrentApplication();
        if (application != null) {
            mHandPaintBean = HandPaintSaveUtil.getHandPaint(application
                    .getApplicationContext(), index);
        }
        initVFX();
    }

    /**
     * Maps parent type codes 1, 2 and 3 to names used only in log text; a null context or any
     * other code gives an empty string.
     */
    private String getName(Context activity) {
        if (activity == null) {
            return "";
        }
        switch (EgCommonHelper.INSTANCE.getParentType(activity)) {
            case 2:
                return "AodHomeActivity";
            case 3:
                return "AodEditActivity";
            case 1:
                return "AodService";
            default:
                return "";
        }
    }

    /**
     * for VariUIEngine,implement this method
     */
    @Override
    public void onSceneCreated() {
        mIsCreated = true;
    }

    private boolean needToDoLifeCycle(Context activity) {
        // Compares contexts by identity, so only the exact context passed at construction passes.
        return (isHomeType() || isServiceType() || isEditType()) && mContext == activity;
    }

    private void startPlay() {
        LogUtil.normal("Engine", TAG, "startPlay animation");
        // Needs both the loaded bean and a live painting view; otherwise it only logs and
        // mIsAnimating stays unchanged.
        if (mHandPaintBean != null && mAodVFXPaintingView != null) {
            mAodVFXPaintingView.playback(mHandPaintBean.getAnimationPath(),
                mHandPaintBean.getBitmapStarted(),
                mHandPaintBean.getBitmapFinished(),
                mFps);
            // Tells the clock helper through reflection that the animation is playing; removeVFX
            // later sets this back to false.
            if (getInvokeCallback() != null) {
                ReflectionUtils.methodInvoke(getInvokeCallback(), "invokeClockHelperMethod",
                        new Class[]{String.class, Object[].class}, "setIsPlayingAnim",
                        new Object[]{true});
            }
            mIsAnimating = true;
        }
    }

    /**
     * for VariUIEngine,implement this method
     * @param ratio ：float
     */
    @Override
    public void onPlaybackStarted(float time, float ratio) {
        LogUtil.normal("Engine", TAG, "onPlaybackStarted:" + getName(mContext) + ",ratio:" + ratio + ",time:" + time);
        LogUtil.normal("Engine", TAG, "szm time = " + System.currentTimeMillis());
        mIsAnimating = true;
        this.mHandPaintImageRatio = ratio;
        // Posted to the handler of the thread that built the layout. Types other than service and
        // home dispatch through DispatchBusinessManager; home and service send what 1002 to the
        // listener instead, and send nothing if no listener is set. The duration is cut to an int,
        // e.g. 2500.7 becomes 2500.
        mHandler.post(() -> {
            if (!isServiceType() && !isHomeType()) {
                new DispatchBusinessManager(mContext).postDrawPointAnim((int) time);
            } else if (mPostPointAnimListener != null) {
                Bundle data = new Bundle();
                data.putInt(KEY_HAND_PAINT_ANIM_DURATION, (int) time);
                mPostPointAnimListener.postPointAnimDelay(1002, data);
            }
        });
    }

    /**
     * for VariUIEngine,implement this method
     * @param ratio ：float
     */
    @Override
    public void onPlaybackParsed(float ratio) {
        LogUtil.normal("Engine", TAG, "onPlaybackParsed:" + getName(mContext) + ",ratio:" + ratio);
        LogUtil.normal("Engine", TAG, "szm time = " + System.currentTimeMillis());
        // Records the ratio before playback starts, so a skip right after parsing already scales
        // the image correctly.
        mIsAnimating = true;
        this.mHandPaintImageRatio = ratio;
    }

    /**
     * for VariUIEngine,implement this method
     */
    @Override
    public void onPlaybackFinished() {
        LogUtil.normal("Engine", TAG, "onPlaybackFinished:" + getName(mContext));
        LogUtil.normal("Engine", TAG, "szm time = " + System.currentTimeMillis());
        mIsAnimating = false;
        // Only service type swaps to the still image and removes the painting view; other types
        // keep the painting view after it finishes.
        if (isServiceType()) {
            mHandler.post(() -> initImageView(true));
        }
    }

    /**
     * for VariUIEngine,implement this method
     */
    @Override
    public void clear() {
        super.clear();
        // Recycles both bean bitmaps and the image view's bitmap; after this, the isRecycled check
        // in initImageView's posted runnable keeps a later call from scaling a recycled bitmap.
        if (mHandPaintBean != null) {
            LogUtil.normal("Engine", TAG, "clear");
            //recycler the bitmap
            Bitmap bitmapStarted = mHandPaintBean.getBitmapStarted();
            Bitmap bitmapFinished = mHandPaintBean.getBitmapFinished();
            if (bitmapStarted != null && !bitmapStarted.isRecycled()) {
                bitmapStarted.recycle();
            }

            if (bitmapFinished != null && !bitmapFinished.isRecycled()) {
                bitmapFinished.recycle();
            }
        }

        if (mImageView != null) {
            Drawable drawable = mImageView.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                ((BitmapDrawable) drawable).getBitmap().recycle();
            }
        }

        // Dropping the listener stops later onPlaybackStarted posts from reaching it.
        mPostPointAnimListener = null;
    }

    private void initImageView(boolean needRemove) {
        // A new ImageView is made on every call; with no bean, or with no finished bitmap, it is
        // never added to the layout.
        mImageView = new ImageView(mContext);
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(marginLayoutParams);

        if (mHandPaintBean != null) {
            float adaptRatio = getAdaptRatio();
            LogUtil.normal("Engine", TAG, "initImageView,mHandPaintImageRatio:" + mHandPaintImageRatio + ",adaptRatio:" + adaptRatio);
            final Bitmap bitmap = mHandPaintBean.getBitmapFinished();
            if (bitmap == null) {
                return;
            }

            addView(mImageView, marginLayoutParams);

            // Scaling runs in a posted runnable, and the size is width × ratio × adaptRatio; e.g.
            // a 1000-pixel-wide bitmap at ratio 0.5 and adaptRatio 1.2 becomes 600 pixels, which
            // CENTER then shows without further scaling.
            mImageView.post(() -> {
                if (!bitmap.isRecycled()) {
                    Bitmap target = Bitmap.createScaledBitmap(bitmap,
                        (int) (bitmap.getWidth() * mHandPaintImageRatio * adaptRatio),
                        (int) (bitmap.getHeight() * mHandPaintImageRatio * adaptRatio), true);
                    mImageView.setScaleType(ImageView.ScaleType.CENTER);
                    mImageView.setImageBitmap(target);
                    // The painting view is removed only after the still image has been set, so the
                    // drawing never leaves the screen between the two.
                    if (needRemove) {
                        removeVFX();
                    }
                }
            });
        }
    }

    private float getAdaptRatio() {
        DisplayMetrics displayMetrics;
        // Fold displays compare the current density with the stable device density. Other displays
        // divide the density ratio to 640 dpi by the short-side ratio to 1440 pixels; e.g. 480 dpi
        // on a 1080-pixel short side gives 0.75 / 0.75 = 1.0, and 560 dpi gives 0.875 / 0.75 ≈
        // 1.17.
        if (CommonUtils.isFoldDisplay(getContext())) {
            return (float) Resources.getSystem().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEVICE_STABLE;
        } else {
            displayMetrics = Resources.getSystem().getDisplayMetrics();
            float displayRatio = (displayMetrics.densityDpi * 1.0f) / DPI_DESIGNED;
            float resolutionRatio = (Math.min(displayMetrics.
                    widthPixels, displayMetrics.heightPixels) * 1.0f) / WIDTH_PIXEL_DESIGNED;
            float ratio = displayRatio / resolutionRatio;
            LogUtil.normal("Engine", TAG, "getAdaptRatio,resolutionRatio:" + resolutionRatio + ",displayRatio:" + displayRatio);
            return ratio;
        }
    }

    private void initVFX() {
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);

        LogUtil.normal("Engine", TAG, "init HandPaintLayout in" + getName(mContext));

        // If constructing the painting view throws, it logs and returns before anything is added
        // or any engine is made.
        try {
            mAodVFXPaintingView = new VFXPaintingView(mContext, 1, true);
            LogUtil.normal("Engine", TAG, "new VFXPaintView: " + mAodVFXPaintingView.getClass() + ", "
                    + mAodVFXPaintingView.getClass().getClassLoader());
        } catch (Exception e) {
            LogUtil.normal("Engine", TAG, "new VFXPaintView error: " + e.getMessage());
            return;
        }

        mAodVFXPaintingView.setLayoutParams(marginLayoutParams);
        addView(mAodVFXPaintingView);

        // A new engine is made on each initVFX call.
        mKaleidoscopeEngine = new KaleidoscopeEngine();

        // 初始化KaleidoscopeEngine
        mAodVFXPaintingView.seVFXCreatedAsyncListener(new VFXPaintingView.OnVFXCreatedAsyncListener() {
            @Override
            public void onVFXCreated(int vfxId) {
                mVFXID = vfxId;
                LogUtil.normal("Engine", TAG, "initVFX mVFXID: " + mVFXID);
                mKaleidoscopeEngine.addEngineControlListener(mVFXID, mLayout);
            }
        });

        // Service type does not start here; playback waits for message 1006 in
        // handleMessageFromAODManager.
        if (isServiceType()) {
            mFps = 30;
        } else {
            mFps = 60;
            startPlay();
        }
    }

    /**
     * Refers to this layout from inside the anonymous listener, where this would mean the listener
     * itself.
     */
    private HandPaintLayout mLayout = this;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so lifecycle callbacks reach the
        // layout only while it is attached.
        AodLifeCycleDispatcher.getInstance().registerObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AodLifeCycleDispatcher.getInstance().unRegisterObserver(this);

        // Removes the engine listener only if the async registration already happened, then marks
        // it unregistered so a second detach does nothing.
        if (mKaleidoscopeEngine != null && mVFXID != -1) {
            mKaleidoscopeEngine.removeEngineControlListener(mVFXID);
            mVFXID = -1;
            LogUtil.normal("Engine", TAG, "onDetachedFromWindow removeEngineControlListener");
        }
    }

    /**
     * getCustomizeRect
     *
     * @return Rect
     */
    @Override
    public Rect getCustomizeRect() {
        Rect rect = new Rect();
        // The boolean result of getGlobalVisibleRect is ignored, so the caller gets whatever rect
        // the call filled in.
        getGlobalVisibleRect(rect);
        LogUtil.normal("Engine", TAG, "getCustomizeRect:" + rect.width() + "--" + rect.height());
        return rect;
    }

    /**
     * for VariUIEngine,implement this method
     * @return ：boolean
     */
    @Override
    public boolean hasCustomizeChange() {
        // Follows the customize support flag held by the parent layout.
        return getSupportCustomize();
    }

    /**
     * setPostPointAnimListener
     */
    public void setPostPointAnimListener(PostPointAnimListener listener) {
        mPostPointAnimListener = listener;
    }

    /**
     * for VariUIEngine,implement this method
     */
    @Override
    public void handleMessageFromAODManager(int havingVirtualKey, Bundle bundle) {
        // Only 1006 is handled; it starts playback, which is how service type begins since initVFX
        // does not start it there, and every other code is ignored.
        switch (havingVirtualKey) {
            case 1006:
                startPlay();
                break;
        }
    }

    /**
     * PostPointAnimListener
     */
    public interface PostPointAnimListener {
        /**
         * postPointAnimDelay
         */
        void postPointAnimDelay(int what, Bundle data);
    }
}
