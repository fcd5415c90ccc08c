/*
 * Shows up to six app icons for current notifications in a single row, each icon drawn as a
 * rounded bitmap. In construction, isUpdate reads a metadata flag from the system UI package. On
 * attach, a service view with an invoke callback uses that flag to register, through reflection,
 * either an icon-data observer or a notification observer; any other view loads fixed preview
 * icons from resources. Every callback edits two shared structures, the ordered
 * mHasShowNotificationList and the package-to-drawable mIconMap, then requests layout and a
 * redraw; onMeasure and onDraw size and paint the row from them. When the icon set goes from empty
 * to non-empty, the optional NotificationShowListener and the callback's
 * notifyAodNotificationViewShow are told; a removal that empties it is reported the same way.
 */
package com.oplus.egview.widget;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Icon;
import android.graphics.drawable.VectorDrawable;
import android.os.Bundle;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.aodimpl.utils.AodFeatureOptions;
import com.oplus.egview.R;
import com.oplus.egview.attribute.AttributeView;
import com.oplus.egview.listener.OnUpdateNotificationObserver;
import com.oplus.egview.util.EgCommonHelper;
import com.oplus.egview.util.EgViewHelper;
import com.oplus.egview.util.LogUtil;
import com.oplus.egview.util.NotificationCompatKt;
import com.oplus.egview.util.OpImageUtils;
import com.oplus.egview.util.ReflectionUtils;
import com.oplus.uxenginelib.INotificationObserver;
import com.oplus.uxenginelib.IUpdateNotifyObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ralneRia.compat.SysApiCompat;

/**
 * Notification View
 */
public class NotificationView extends AttributeView {
    public static final int HIDE_NOTICATION_CONTENT = 3;
    public static final String KEY_KEYGUARD_NOTIFICATION_VISIBILITY = "keyguard_notification_visibility";
    public static final int SHOW_NOTICATION_CONTENT = 1;
    /**
     * User id that isNeedUpdate accepts besides mUserSystem while the view is visible;
     * notifications from any other user get no icon.
     */
    private static final int AOD_MAIN_APP_CLONE = 999;
    // update icon info meta data key
    private static final String META_KEY = "com.oplus.uiengine.update_notification_icon_data";
    /**
     * Package whose manifest metadata isUpdate reads for META_KEY.
     */
    private static final String PACKAGE_SYSTEM = "com.android.systemui";
    private static final int ROTATE_DEGREE = 90;
    private static final String TAG = "NotificationView";

    /**
     * Set by removeNotificationView when icons remain after a removal; while true, the
     * StatusBarNotification path of updateNotificationView does not report the empty-to-shown
     * change again.
     */
    private boolean mHasNotificationAfterRemove = false;

    /**
     * Packages whose application icon is converted to a BitmapDrawable in the low-RAM branch of
     * getPackageDrawable, as vector icons are.
     */
    private static final List<String> SPECIAL_PACKAGES = new ArrayList<>(1);

    static {
        SPECIAL_PACKAGES.add("com.android.bluetooth.services");
    }

    /**
     * clear the notification icon when detached from window
     */
    public boolean isClearNotificationView = true;
    /**
     * User id that isNeedUpdate treats as the main user; it is 0 until setUserSystem changes it.
     */
    private int mUserSystem = 0;
    /**
     * When false, onActiveNotifications adds each active notification's icon even if isNeedUpdate
     * rejects it; doNotDetachIcon clears it, and nothing here sets it back.
     */
    private boolean mIsNeedDetachIconFromWindow = true;
    /**
     * Result of isUpdate: true makes onAttachedToWindow register the icon-data observer and stops
     * updateCurrentNotification from registering its observer.
     */
    private Boolean mIsUpdate = false;

    /**
     * Packages in display order; onDraw walks this list and looks each one up in mIconMap, so both
     * must hold the same keys. It is null until initWithFeature, initSettingsDefaultDatas or
     * updateNotificationIconData creates it.
     */
    private ArrayList<String> mHasShowNotificationList;

    /**
     * Set in initWithFeature; when false, the notification callbacks return before adding icons.
     */
    private boolean mIsNeedShowNotification;

    private Paint mBackgroundPaint;

    /**
     * Pixel value of the dp_16 dimension, cached in initWithFeature; it is the drawn width and
     * height of each icon.
     */
    private int mIconSize;

    /**
     * Gap from dp_8 between neighbouring icons, used by onDraw and onMeasure.
     */
    private int mIconSpacing;

    private Paint mDrawIconPaint;

    /**
     * Reused by onDraw for each icon's bounds so the draw loop allocates no new Rect.
     */
    private Rect mOnDrawRect;

    private Paint mMoreTextPaint;

    /**
     * Holds the last drawable made by createGradientBitmap.
     */
    private GradientDrawable mGradientDrawable;

    private StatusBarNotification mReceivedNotification;

    private static final float SCALE_ONE = 1F;
    private static final float NUM_16 = 16F;
    /**
     * Added before the cast to int in onDraw so bounds round to nearest, e.g. 31.6 becomes 32, not
     * 31.
     */
    private static final float ADD_DISTANCE = 0.5F;

    /**
     * Package name to the drawable onDraw paints; its size sets onMeasure's width and decides the
     * empty and non-empty reports.
     */
    private HashMap<String, Drawable> mIconMap;

    /**
     * True while the next empty-to-shown change may still be reported to the listener; cleared
     * after reporting, and set again on attach, detach, removal and empty updates.
     */
    private Boolean mHasNotification = true;

    /**
     * Zero-saturation filter built in init; it turns icons gray in the low-RAM branch of
     * updateNotificationView.
     */
    private ColorMatrixColorFilter mColorMatrixColorFilter;

    /**
     * Insertion-ordered preview packages and their drawable resources, so initSettingsDefaultDatas
     * shows preview icons in the order init put them.
     */
    private final Map<String, Integer> previewDefaultNotificationMap = new LinkedHashMap<>();

    /**
     * Forwards listener callbacks to the public methods of the same names; registered through
     * reflection in onAttachedToWindow when mIsUpdate is false.
     */
    private INotificationObserver mNotificationObserver = new INotificationObserver() {
        @Override
        public void onActiveNotifications(StatusBarNotification[] activeNotifications) {
            NotificationView.this.onActiveNotifications(activeNotifications);
        }

        @Override
        public void onReceiveNotification(StatusBarNotification[] notifications, StatusBarNotification notification) {
            NotificationView.this.onReceiveNotification(notifications, notification);
        }

        @Override
        public void onRemoveNotification(StatusBarNotification[] removeNotifications, StatusBarNotification notification) {
            NotificationView.this.onRemoveNotification(removeNotifications, notification);
        }
    };

    private NotificationShowListener mNotificationShowListener;


    /**
     * Receives finished package icons from the callback; registered in onAttachedToWindow when
     * mIsUpdate is true.
     */
    private OnUpdateNotificationObserver mUpdateNotifyObserver = new OnUpdateNotificationObserver() {
        @Override
        public void updateLockScreenNotificationIconData(@NonNull String[] packages, @NonNull Drawable[] drawables) {
            NotificationView.this.updateNotificationIconData(packages, drawables);
        }
    };

    public NotificationView(Context context) {
        this(context, null);
    }

    public NotificationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Fits the drawable inside a dp_16 square, keeping its aspect ratio and centring it, and clips
     * to a rounded rect of dp_4 radius. Example: a 48x24 drawable in a 32px square gives scale
     * min(32/48, 32/24) = 0.667, so it is drawn at 32x16 with left 0 and top 8.
     */
    private Bitmap drawableToRoundedBitmap(Drawable drawable) {
        int width = getBreathingIconSize();
        int height = width;
        int radius = getRounderRadius();

        float drawableWidth = drawable.getIntrinsicWidth();
        float drawableHeight = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        float scale = Math.min(width / drawableWidth,
                height / drawableHeight);
        LogUtil.normal("Engine", TAG, "drawableToRoundedBitmap scale:" + scale);
        int newDrawableWidth = (int) (drawableWidth * scale);
        int newDrawableHeight = (int) (drawableHeight * scale);
        int left = (width - newDrawableWidth) / 2;
        int top = (height - newDrawableHeight) / 2;
        Path path = new Path();
        RectF rect = new RectF(0, 0, width, height);
        path.addRoundRect(rect, (float) radius, (float) radius, Path.Direction.CW);
        // The clip must be set before drawing so the corners outside the rounded rect stay
        // transparent.
        canvas.clipPath(path);
        drawable.setBounds(left, top, left + newDrawableWidth, top + newDrawableHeight);
        drawable.draw(canvas);
        return bitmap;
    }

    private int getBreathingIconSize() {
        return (int) mContext.getResources().getDimension(R.dimen.dp_16);
    }

    /**
     * Returns null when the package has no mapped resource or the id is not positive.
     */
    private Drawable getDrawableForCustomizeApp(String packageName) {
        Integer drawableRes = previewDefaultNotificationMap.get(packageName);
        if (drawableRes != null && drawableRes > 0) {
            return this.getResources().getDrawable(drawableRes, null);
        }
        return null;
    }

    private int getIconSpacing() {
        return (int) mContext.getResources().getDimension(R.dimen.dp_8);
    }

    /**
     * Chooses the icon source in this order. If the list, which already holds this package, has
     * reached the maximum, the mIconRes drawable is used. The phone package gets no icon in
     * isFbeMode. In the low-RAM branch with all-day mode allowed, the app icon is used; otherwise
     * the small icon, falling back to the app icon. Example: with five icons shown, a sixth
     * package makes the size 6, so that slot gets the mIconRes drawable. Any drawable found is
     * rounded; null means no icon.
     */
    private Drawable getPackageDrawable(List<String> hasShowNotificationList, String packageName, StatusBarNotification activeNotification) {
        Drawable drawable;
        if (hasShowNotificationList.size() >= getNotificationMaxCount()) {
            drawable = mContext.getDrawable(mIconRes);
        } else if (TextUtils.equals(packageName, "com.android.phone") && isFbeMode()) {
            drawable = null;
        } else if (!AodFeatureOptions.Companion.getInstance(mContext).isDisableAodAllDayDisplayMode() && isRamLess()) {
            drawable = EgCommonHelper.INSTANCE.getApplicationIcon(mContext, packageName);
            // Vector icons and the listed special packages become bitmap drawables before
            // rounding.
            if (drawable instanceof VectorDrawable || SPECIAL_PACKAGES.contains(packageName)) {
                drawable = OpImageUtils.convertToBitmapDrawable(mContext, drawable);
            }
        } else {
            Icon icon = activeNotification.getNotification().getSmallIcon();
            drawable = (icon != null) ? icon.loadDrawable(mContext) : null;
            if (drawable == null) {
                drawable = EgCommonHelper.INSTANCE.getApplicationIcon(mContext, packageName);
            }
        }
        Bitmap bitmap = (drawable != null) ? drawableToRoundedBitmap(drawable) : null;
        return bitmap != null ? new BitmapDrawable(mContext.getResources(), bitmap) : null;
    }

    private int getRounderRadius() {
        return (int) mContext.getResources().getDimension(R.dimen.dp_4);
    }

    /**
     * isUpdate runs first so mIsUpdate is known before any attach; mDriection 1 is the unrotated
     * layout for onDraw and onMeasure.
     */
    private void init() {
        isUpdate();
        mDriection = 1;
        mDrawIconPaint = new Paint();
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(Color.BLACK);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mDrawIconPaint.setAntiAlias(true);
        mMoreTextPaint = new Paint();
        mMoreTextPaint.setAntiAlias(true);
        mMoreTextPaint.setColor(Color.WHITE);

        mMoreTextPaint.setTextSize(EgCommonHelper.INSTANCE.dpToPixels(mContext, NUM_16));
        mMoreTextPaint.setTextAlign(Paint.Align.CENTER);
        mOnDrawRect = new Rect();

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 keeps only luminance, which gives a grayscale filter.
        colorMatrix.setSaturation(0);
        mColorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);

        previewDefaultNotificationMap.put("com.android.contacts", R.drawable.notification_tel);
        previewDefaultNotificationMap.put("com.tencent.mobileqq", R.drawable.notification_qq);
        previewDefaultNotificationMap.put("com.tencent.mm", R.drawable.notification_wechat);
        previewDefaultNotificationMap.put("com.android.mms", R.drawable.notification_message);
    }

    /**
     * Fills the view with preview icons when it is not a service view or has no callback. It
     * clears both structures, then adds each mapped package in map order, and drops it again if
     * its drawable can't load. These drawables go in unrounded, unlike those from the notification
     * paths.
     */
    private void initSettingsDefaultDatas() {
        LogUtil.normal("Engine", TAG, "initSettingsDefaultDatas");
        if (mHasShowNotificationList == null) {
            mHasShowNotificationList = new ArrayList<>();
        }
        if (mIconMap == null) {
            mIconMap = new HashMap<>();
        }
        clearNotificationView();
        Set<String> defaultPackages = previewDefaultNotificationMap.keySet();
        for (String packageName : defaultPackages) {
            mHasShowNotificationList.add(packageName);
            Drawable drawable = getDrawableForCustomizeApp(packageName);
            if (drawable != null) {
                mIconMap.put(packageName, drawable);
            } else {
                mHasShowNotificationList.remove(packageName);
            }
        }
    }

    // support fbe
    private boolean isFbeMode() {
        // Calls a static method through reflection with the callback's class loader; returns false
        // when there is no callback or the result is not a Boolean.
        boolean isUserFbeEncrypted = false;
        if (getInvokeCallback() != null) {
            Object fbeMode = ReflectionUtils.staticMethodInvoke(getInvokeCallback().getClass().getClassLoader(),
                    "com.oplusos.systemui.keyguard.util.KeyguardUtils",
                    "isSystemFbeMode", new Class[]{Context.class}, getContext());
            if (fbeMode instanceof Boolean) {
                isUserFbeEncrypted = (Boolean) fbeMode;
            }
        }
        return isUserFbeEncrypted;
    }

    /**
     * Decides whether a package may get a new icon. It returns false when there is no list, for
     * the two excluded packages, for users other than mUserSystem and AOD_MAIN_APP_CLONE, and for
     * packages already shown. While the view isn't visible, it also needs the service type,
     * isEnable, and energy saving or enable time, and only the main user passes.
     */
    private boolean isNeedUpdate(StatusBarNotification activeNotification) {
        if (mHasShowNotificationList == null) {
            return false;
        }
        String packageName = activeNotification.getPackageName();
        if (TextUtils.equals("com.oplus.logkit", packageName) || TextUtils.equals("com.oplus.olc", packageName)) {
            return false;
        }
        // Stays MIN_VALUE when the notification has no user; both user checks are then skipped.
        int userId = Integer.MIN_VALUE;
        UserHandle user = activeNotification.getUser();
        if (user != null) {
            userId = SysApiCompat.getUserId(user);
            // The clone id passes here but is rejected below when the view is not visible.
            if (userId != mUserSystem && userId != AOD_MAIN_APP_CLONE) {
                LogUtil.normal("Engine", TAG, "isNeedUpdate, not main system and not app clone");
                return false;
            }
        }
        if (mHasShowNotificationList.contains(packageName)) {
            return false;
        }
        if (getVisibility() != View.VISIBLE) {
            if (!isServiceType()
                    || !isEnable()
                    || (!isEnergySavingOpen() && !isEnableTimeOpen())) {
                return false;
            }
            if (user != null && userId != mUserSystem) {
                LogUtil.normal("Engine", TAG, "isNeedUpdate, not main system");
                return false;
            }
        }
        return true;
    }

    /**
     * reads whether systemui supports updating notification icon data
     */
    private void isUpdate() {
        // A failure, such as a missing package or no metadata bundle, is logged and leaves
        // mIsUpdate false; getBoolean gives false for an absent key.
        try {
            ApplicationInfo appInfo = mContext.getPackageManager()
                    .getApplicationInfo(PACKAGE_SYSTEM, PackageManager.GET_META_DATA);
            mIsUpdate = appInfo.metaData.getBoolean(META_KEY);
            LogUtil.normal("Engine", TAG, "isUpdate : " + mIsUpdate);
        } catch (Exception e) {
            LogUtil.error("Engine", TAG, "isUpdate : " + e);
        }
    }

    /**
     * The same two-package exclusion as isNeedUpdate, used by the icon-data path.
     */
    private Boolean isolationPackage(String packageName) {
        if (TextUtils.equals("com.oplus.logkit", packageName) || TextUtils.equals("com.oplus.olc", packageName)) {
            return true;
        }
        return false;
    }

    /**
     * requestLayout is needed because onMeasure's width depends on the icon count; invalidate
     * repaints the row.
     */
    private void refresh() {
        requestLayout();
        invalidate();
    }

    /**
     * Removes one package from both structures. If that empties a map that had icons, the listener
     * and callback are told nothing shows and mHasNotificationAfterRemove is cleared; otherwise it
     * is set, which stops the next StatusBarNotification-path add from reporting a show.
     */
    private void removeNotificationView(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        mHasShowNotificationList.remove(packageName);
        int preSize = mIconMap.size();
        mIconMap.remove(packageName);
        if (mIconMap.size() <= 0 && preSize != 0 && mIconMap.size() == 0) {
            if (mNotificationShowListener != null) {
                mNotificationShowListener.onNotificationShowChanged(false);
            }
            ReflectionUtils.methodInvoke(getInvokeCallback(), "notifyAodNotificationViewShow",
                    new Class[]{boolean.class}, false);
            mHasNotificationAfterRemove = false;
        } else {
            mHasNotificationAfterRemove = true;
        }
        mHasNotification = true;
        refresh();
    }

    /**
     * Replaces the icon set with the parallel arrays. Null, empty or unequal arrays clear the view
     * and reset the show flag. Otherwise only a visible service view that needs notifications is
     * rebuilt. A pair is skipped for an empty name, a null drawable, an excluded package, the
     * phone package in isFbeMode, or a name already added; e.g. packages a, b, a show a and b.
     * updateNotificationView caps the row at six.
     */
    private void updateNotificationIconData(@NonNull String[] packages, @NonNull Drawable[] drawables) {
        if (packages == null || drawables == null || packages.length == 0 || drawables.length == 0 || packages.length != drawables.length) {
            LogUtil.error("Engine", TAG, "updateNotificationIconData notifications is null or size == 0");
            clearNotificationView();
            mHasNotification = true;
            refresh();
            return;
        }
        LogUtil.debugD("Engine", TAG, "updateLockScreenNotificationIconData data size: " + packages.length);
        if (mHasShowNotificationList == null) {
            mHasShowNotificationList = new ArrayList<>();
        }
        if (mIconMap == null) {
            mIconMap = new HashMap<>();
        }
        // Both structures exist before this return, so later calls can use them even when nothing
        // is shown.
        if (!mIsNeedShowNotification || getVisibility() != View.VISIBLE || !isServiceType()) {
            return;
        }
        clearNotificationView();

        for (int index = 0; index < packages.length; index++) {
            String packageName = packages[index];
            Drawable drawable = drawables[index];
            if (packageName.isEmpty() || drawable == null) {
                LogUtil.error("Engine", TAG, "packageName is null or drawable is null");
                continue;
            }
            if (isolationPackage(packageName) || (TextUtils.equals(packageName, "com.android.phone") && isFbeMode())) {
                LogUtil.error("Engine", TAG, "packageName is " + packageName + " is not show");
                continue;
            }
            if (mHasShowNotificationList.contains(packageName)) {
                LogUtil.normal("Engine", TAG, "updateNotificationView: " + packageName + " is already show, return!");
                continue;
            }
            LogUtil.debugD("Engine", TAG, "updateNotificationView: " + packageName);
            updateNotificationView(packageName, drawable);
        }
    }

    /**
     * Adds one given icon: it returns when six are shown, records the package, and uses the
     * mIconRes drawable once that fills the list. The icon is rounded and stored; the first icon
     * makes the callback report the view shown, and the listener too if mHasNotification allows.
     */
    private void updateNotificationView(String packageName, Drawable drawable) {
        if (mHasShowNotificationList.size() >= getNotificationMaxCount()) {
            return;
        }
        if (!mHasShowNotificationList.contains(packageName)) {
            mHasShowNotificationList.add(packageName);
        }
        if (mHasShowNotificationList.size() >= getNotificationMaxCount()) {
            drawable = mContext.getDrawable(mIconRes);
        }
        if (drawable == null) {
            // Keeps the list and map in step when there is no icon to draw.
            mHasShowNotificationList.remove(packageName);
            LogUtil.normal("Engine", TAG, "updateNotificationView drawable is null");
            return;
        }

        Bitmap bitmap = drawableToRoundedBitmap(drawable);
        Drawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
        int preSize = mIconMap.size();
        mIconMap.put(packageName, bitmapDrawable);
        if (preSize == 0) {
            LogUtil.normal("Engine", TAG, "icon mHasNotification:" + mHasNotification);
            if (mNotificationShowListener != null && mHasNotification) {
                mNotificationShowListener.onNotificationShowChanged(true);
                mHasNotification = false;
            }
            ReflectionUtils.methodInvoke(getInvokeCallback(), "notifyAodNotificationViewShow",
                    new Class[]{boolean.class}, true);
        }
        LogUtil.debugD("Engine", TAG, "updateNotificationView icon packageName: " + packageName + " size: " + mIconMap.size());
        refresh();
    }

    /**
     * The sixth slot holds the mIconRes drawable instead of an app icon.
     */
    private int getNotificationMaxCount() {
        return 6;
    }

    /**
     * set notificaiton show list Listener
     */
    public void addNotificationShowChangeListener(NotificationShowListener listener) {
        mNotificationShowListener = listener;
    }

    /**
     * clear notification icon
     */
    public void clearNotificationView() {
        LogUtil.normal("Engine", TAG, "clearNotificationView");
        // Either structure can still be null before initWithFeature or attach, hence the checks.
        if (mHasShowNotificationList != null) {
            mHasShowNotificationList.clear();
        }
        if (mIconMap != null) {
            mIconMap.clear();
        }
    }

    public Bitmap createGradientBitmap(int width, int height, int startColor, int endColor) {
        // A zero dimension returns null; otherwise getGradientDrawable's result is drawn into a
        // new ARGB bitmap of that size.
        if (width == 0 || height == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        mGradientDrawable = getGradientDrawable(startColor, endColor);
        mGradientDrawable.draw(canvas);
        return bitmap;
    }

    /**
     * Makes onActiveNotifications add icons without the isNeedUpdate filter.
     */
    public void doNotDetachIcon() {
        mIsNeedDetachIconFromWindow = false;
    }

    @Override
    public void handleMessageFromAODManager(int type, @Nullable Bundle bundle) {
        // Only message type 1000 is handled; it registers the update observer through
        // updateCurrentNotification.
        if (type == 1000) {
            updateCurrentNotification();
        }
    }

    /**
     * Sets mIsNeedShowNotification from isSupportAod, the clock-only setting on low-RAM devices
     * and NotificationCompatKt, and caches sizes and font. A service view gets fresh structures
     * and is made visible, or is set GONE when notifications aren't needed.
     */
    @Override
    public void initWithFeature() {
        super.initWithFeature();

        if (isRamLess()) {
            mIsNeedShowNotification = isSupportAod() && !isEnableClockOnly();
        } else {
            mIsNeedShowNotification = isSupportAod();
        }

        // NotificationCompatKt may override the value computed above.
        mIsNeedShowNotification = NotificationCompatKt.isNeedShowNotification(this, mIsNeedShowNotification);

        mIconSpacing = getIconSpacing();
        mIconSize = getBreathingIconSize();

        Typeface tempTypeface = NotificationCompatKt.getFontTypeFace(this);
        if (null != tempTypeface) {
            mMoreTextPaint.setTypeface(tempTypeface);
        }

        LogUtil.normal("Engine", TAG, "initWithFeature isServiceType: " + isServiceType() + ", mIsNeedShowNotification: " + mIsNeedShowNotification);
        if (isServiceType()) {
            if (mIsNeedShowNotification) {
                mHasShowNotificationList = new ArrayList<>();
                mIconMap = new HashMap<>();
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.GONE);
            }
        }
    }

    public boolean isNotificationEmpty() {
        return mIconMap == null || mIconMap.isEmpty();
    }

    /**
     * active notification
     */
    public void onActiveNotifications(StatusBarNotification[] activeNotifications) {
        // Rebuilds the icon set in array order for a service view that needs notifications. A null
        // or empty array returns early and leaves the current icons. Each entry must pass
        // isNeedUpdate unless doNotDetachIcon was called; a repeated package keeps one slot, and
        // adding stops at six.
        if (!(isServiceType())) {
            return;
        }
        if (activeNotifications == null || activeNotifications.length == 0) {
            LogUtil.normal("Engine", TAG, "onHasActiveNotifications: when screen off size is empty");
            return;
        }
        if (!mIsNeedShowNotification) {
            return;
        }

        clearNotificationView();
        for (StatusBarNotification activeNotification : activeNotifications) {
            LogUtil.normal("Engine", TAG, "onHasActiveNotifications: when screen off  package: "
                    + activeNotification.getPackageName() + " id: " + activeNotification.getId()
                    + " ongoing: " + activeNotification.isOngoing());
            if (isNeedUpdate(activeNotification) || !mIsNeedDetachIconFromWindow) {
                updateNotificationView(activeNotification);
            }
        }
    }

    /**
     * Resets the detach-clear flag and show guard. A service view with a callback subscribes
     * through reflection, for icon data when mIsUpdate and for notifications otherwise; any other
     * view loads preview icons.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isClearNotificationView = true;
        mHasNotification = true;
        LogUtil.normal("Engine", TAG, "onAttachedToWindow , isServiceType: " + isServiceType() + " getInvokeCallback: " + getInvokeCallback());
        if (isServiceType() && getInvokeCallback() != null) {
            if (mIsUpdate) {
                ReflectionUtils.methodInvoke(getInvokeCallback(), "addLockScreenNotificationIconData",
                        new Class[]{Object.class}, mUpdateNotifyObserver);
            } else {
                ReflectionUtils.methodInvoke(getInvokeCallback(), "addNotificationListener",
                        new Class[]{Object.class}, mNotificationObserver);
            }
        } else {
            initSettingsDefaultDatas();
        }
    }

    /**
     * A service view with a callback unsubscribes through removeNotificationListener; icons are
     * cleared unless isClearNotificationView was set false.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtil.normal("Engine", TAG, "onDetachedFromWindow isClearNotificationView:" + isClearNotificationView);
        if (isServiceType() && getInvokeCallback() != null) {
            ReflectionUtils.methodInvoke(getInvokeCallback(), "removeNotificationListener");
        }
        mHasNotification = true;
        if (isClearNotificationView) {
            clearNotificationView();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Direction 2 rotates the canvas by 90 degrees and shifts it by the measured width so the
        // rotated row lands inside the view.
        if (mDriection == 2) {
            canvas.rotate(90);
            canvas.translate(0, -getMeasuredWidth());
        }
        // onMeasure multiplies the measured size by the same zoom factors.
        canvas.scale(getZoomX(), getZoomY());

        int i = 0;
        int offsetStart = mPaddingLeft;
        if (mIconMap == null || mIconMap.size() == 0) {
            LogUtil.normal("Engine", TAG, "onDraw mIconMap is null");
            return;
        }

        // Icons go left to right in list order, starting at the left padding and stepping by icon
        // size plus spacing.
        for (String packageName : mHasShowNotificationList) {
            LogUtil.normal("Engine", TAG, "onDraw packageName:" + packageName);
            Drawable drawable = mIconMap.get(packageName);
            if (drawable == null) {
                return;
            }
            float left = offsetStart;
            float top = mPaddingTop;
            float right = offsetStart + mIconSize;
            float bottom = top + mIconSize;
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();
            canvas.save();
            // The canvas is scaled so the intrinsic size maps onto mIconSize, and bounds are given
            // in the scaled space by dividing back. Example: a 32px slot and a 64px drawable give
            // scale 0.5; a slot at left 10 gets bounds from 20, which draw at 10.
            canvas.scale((right - left) * SCALE_ONE / intrinsicWidth, (bottom - top) * SCALE_ONE / intrinsicHeight);
            float scaleX = intrinsicWidth * SCALE_ONE / (right - left);
            float scaleY = intrinsicHeight * SCALE_ONE / (bottom - top);
            mOnDrawRect.left = (int) (left * scaleX + ADD_DISTANCE);
            mOnDrawRect.right = (int) (right * scaleX + ADD_DISTANCE);
            mOnDrawRect.top = (int) (top * scaleY + ADD_DISTANCE);
            mOnDrawRect.bottom = (int) (bottom * scaleY + ADD_DISTANCE);
            drawable.setBounds(mOnDrawRect);
            drawable.draw(canvas);
            canvas.restore();
            offsetStart = offsetStart + (mIconSize + mIconSpacing);
            LogUtil.normal("Engine", TAG, "onDraw offsetStart:" + offsetStart + ",i:" + i);
            mDrawIconPaint.setXfermode(null);
            i++;
        }
    }

    /**
     * Exact specs on both axes are used as given, with no zoom. Otherwise the content is padding
     * plus n icons and n-1 gaps wide and one icon tall, e.g. three 32px icons with 8px gaps give
     * 3*40-8 = 112 plus padding. Each non-exact axis takes that content size, and the result is
     * multiplied by the zoom factors.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width, height;
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension((int) width, (int) height);
            return;
        }
        int needWidthMeasure = mPaddingLeft + mPaddingRight;
        int needHeightMeasure = mPaddingTop + mPaddingBottom;
        if (mIconMap != null && mIconMap.size() != 0) {
            int interval = 0;
            if (mIconMap.size() > 0) {
                interval = (mIconMap.size() * (mIconSize + mIconSpacing)) - mIconSpacing;
            }
            needWidthMeasure += interval;
            needHeightMeasure += mIconSize;
        }
        if (mDriection == 1) {
            width = widthMode == MeasureSpec.EXACTLY ? width : needWidthMeasure;
            height = heightMode == MeasureSpec.EXACTLY ? height : needHeightMeasure;
            setMeasuredDimension(Math.round(width * getZoomX()), Math.round(height * getZoomY()));
        } else {
            // rotated: the content size of one axis is used for the other; an exact size keeps its own axis
            float rotatedWidth = widthMode == MeasureSpec.EXACTLY ? width : needHeightMeasure;
            float rotatedHeight = heightMode == MeasureSpec.EXACTLY ? height : needWidthMeasure;
            setMeasuredDimension(Math.round(rotatedWidth * getZoomY()), Math.round(rotatedHeight * getZoomX()));
        }
    }

    /**
     * receive notificaiton
     */
    public void onReceiveNotification(StatusBarNotification[] activeNotifications, StatusBarNotification notification) {
        // A null or empty snapshot, or a null notification, clears the view. The new notification
        // is ignored for the excluded packages, foreground services, packages already shown, or
        // when isNeedUpdate rejects it. Otherwise a visible service view that needs notifications
        // is rebuilt from the active array.
        if (activeNotifications == null
                || activeNotifications.length == 0
                || notification == null) {
            LogUtil.normal("Engine", TAG, "updateNotification: return for can't find active notifications");
            clearNotificationView();
            mHasNotification = true;
            refresh();
            return;
        }

        mReceivedNotification = notification;
        String packageName = mReceivedNotification.getPackageName();
        if (TextUtils.equals("com.oplus.logkit", packageName) || TextUtils.equals("com.oplus.olc", packageName)) {
            return;
        }

        LogUtil.normal("Engine", TAG, "receive notification  package: " + mReceivedNotification.getPackageName()
                + " id: " + mReceivedNotification.getId()
                + " isForegroundService: "
                + ((mReceivedNotification.getNotification().flags & Notification.FLAG_FOREGROUND_SERVICE) != 0)
                + " ongoing: " + mReceivedNotification.isOngoing());

        if ((mReceivedNotification.getNotification().flags & Notification.FLAG_FOREGROUND_SERVICE) != 0) {
            LogUtil.normal("Engine", TAG, "updateNotification: return for foreground service");
            return;
        }

        if (mHasShowNotificationList == null) {
            LogUtil.normal("Engine", TAG, "mHasShowNotificationList == null");
            return;
        }

        if (mHasShowNotificationList.contains(packageName)) {
            LogUtil.normal("Engine", TAG, "updateNotificationView: " + packageName + " is already show, return!");
            return;
        }

        if (!isNeedUpdate(mReceivedNotification)) {
            LogUtil.normal("Engine", TAG, "onReceiveNotification: don't need to update");
            return;
        }

        if (!mIsNeedShowNotification) {
            return;
        }
        if (getVisibility() != View.VISIBLE || !isServiceType()) {
            return;
        }
        // The rebuild replaces the whole set so icon order follows the active array.
        clearNotificationView();
        for (StatusBarNotification wipNotification : activeNotifications) {
            if (isNeedUpdate(wipNotification)) {
                updateNotificationView(wipNotification);
            }
        }
    }

    /**
     * remove notification
     */
    public void onRemoveNotification(StatusBarNotification[] activeNotifications, StatusBarNotification notification) {
        // Removes a shown package's icon only when the active array holds no notification from it.
        // Below six shown icons only that package goes. At six, the set is cleared and rebuilt
        // from the active array, which can bring in packages that did not fit before.
        if (mHasShowNotificationList == null) {
            LogUtil.normal("Engine", TAG, "onRemoveNotification: can't remove because notification list is null");
            return;
        }
        if (activeNotifications == null || notification == null) {
            LogUtil.normal("Engine", TAG, "onRemoveNotification: can't remove because notification is null");
            return;
        }
        String removePackageName = notification.getPackageName();
        LogUtil.normal("Engine", TAG, "onRemoveNotification: notification is " + removePackageName);

        if (!mHasShowNotificationList.contains(removePackageName)) {
            LogUtil.normal("Engine", TAG, "onRemoveNotification: can't remove because this notification has not show");
            return;
        }

        for (StatusBarNotification statusBarNotification : activeNotifications) {
            String packageName = statusBarNotification.getPackageName();
            // Another active notification from the same package keeps its icon.
            if (TextUtils.equals(packageName, removePackageName)) {
                return;
            }
        }
        if (mHasShowNotificationList.size() < getNotificationMaxCount()) {
            removeNotificationView(removePackageName);
            return;
        }
        clearNotificationView();

        if (!mIsNeedShowNotification || getVisibility() != View.VISIBLE || !isServiceType()) {
            return;
        }
        for (StatusBarNotification wipNotification : activeNotifications) {
            if (isNeedUpdate(wipNotification)) {
                updateNotificationView(wipNotification);
            }
        }
    }

    /**
     * remove notificaiton show list Listener
     */
    public void removeNotificationShowChangeListener() {
        mNotificationShowListener = null;
    }

    @Override
    public void setMarginTop(int tOP) {
        EgViewHelper.INSTANCE.setMargin(this, 2, tOP, 1f);
    }

    /**
     * set system user id
     */
    public void setUserSystem(int userId) {
        // Read by isNeedUpdate as the main user.
        mUserSystem = userId;
    }

    /**
     * Registers an observer through the callback's addUpdateNotification; it adds each updated
     * notification's icon when isNeedUpdate allows. Nothing is registered when notifications
     * aren't needed, there is no callback, or mIsUpdate selects the icon-data path. Each call
     * makes and registers a new observer.
     */
    public void updateCurrentNotification() {
        LogUtil.normal("Engine", TAG, "init updateCurrentNotification mIsNeedShowNotification: " + mIsNeedShowNotification +
                "getInvokeCallback: " + getInvokeCallback());

        if (!mIsNeedShowNotification) {
            return;
        }

        if (getInvokeCallback() != null && !mIsUpdate) {
            IUpdateNotifyObserver mUpdateNotifyObserver = new IUpdateNotifyObserver() {
                @Override
                public void updateNotification(@NonNull StatusBarNotification statusBarNotification) {
                    LogUtil.normal("Engine", TAG, new StringBuilder("updateCurrentNotification  packageName: ")
                            .append(statusBarNotification.getPackageName()).append(" size: ").append(mIconMap != null ? mIconMap.size() : -1).toString());
                    if (isNeedUpdate(statusBarNotification)) {
                        updateNotificationView(statusBarNotification);
                    }
                }
            };
            ReflectionUtils.methodInvoke(getInvokeCallback(), "addUpdateNotification",
                    new Class[]{Object.class}, mUpdateNotifyObserver);
        }
    }

    /**
     * Adds one notification's icon: it returns without a list or at six icons, and records the
     * package first so getPackageDrawable sees the new count, undoing that if no drawable results.
     * The first icon reports a show unless the last removal left icons behind.
     */
    private void updateNotificationView(StatusBarNotification statusBarNotification) {
        if (mHasShowNotificationList == null) {
            return;
        }
        if (mHasShowNotificationList.size() >= getNotificationMaxCount()) {
            return;
        }
        String packageName = statusBarNotification.getPackageName();
        if (!mHasShowNotificationList.contains(packageName)) {
            mHasShowNotificationList.add(packageName);
        }
        Drawable packageDrawable = getPackageDrawable(mHasShowNotificationList, packageName, statusBarNotification);
        if (packageDrawable == null) {
            mHasShowNotificationList.remove(packageName);
            return;
        }
        if (!AodFeatureOptions.Companion.getInstance(mContext).isDisableAodAllDayDisplayMode() && isRamLess()) {
            // mutate gives this drawable its own state, so the gray filter doesn't reach other
            // drawables sharing it.
            packageDrawable = packageDrawable.mutate();
            packageDrawable.setColorFilter(mColorMatrixColorFilter);
        }
        int size = mIconMap.size();
        mIconMap.put(packageName, packageDrawable);
        if (size == 0 && !mHasNotificationAfterRemove) {
            if (mNotificationShowListener != null && mHasNotification) {
                mNotificationShowListener.onNotificationShowChanged(true);
                mHasNotification = false;
            }
            ReflectionUtils.methodInvoke(getInvokeCallback(), "notifyAodNotificationViewShow",
                    new Class[]{boolean.class}, true);
        }
        LogUtil.debugD("Engine", TAG, "updateNotificationView  packageName: " + packageName + " size: " + mIconMap.size());
        refresh();
    }

    /**
     * Told true when the first icon appears, once until mHasNotification is reset, and false when
     * a removal empties the icons.
     */
    public interface NotificationShowListener {
        void onNotificationShowChanged(boolean isShowNotification);
    }
}
