/*
 * Draws a battery indicator made of a level bar, a tinted default or charging icon and an optional
 * percent label. The layout is mirrored for right-to-left layouts and rotated 90 degrees when
 * mDriection is 2. A broadcast receiver registered in onAttachedToWindow turns battery and charger
 * intents into a new EgBatteryStatus or a new pair of drawable ids, and the view relayouts and
 * redraws when the status differs from mBatteryStatus. onMeasure sizes the view from the outline
 * rectangle, the percent text width and padding, scaled by the zoom factors. onDraw chains
 * drawBattery, drawChargeIcon and drawBatteryPercent, feeding one's returned x into the next.
 */
package com.oplus.egview.widget;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.oplus.egview.R;
import com.oplus.egview.attribute.AttributeView;
import com.oplus.egview.listener.OnBatteryListener;
import com.oplus.egview.status.EgBatteryStatus;
import com.oplus.egview.typeface.EgTypefaceLoader;
import com.oplus.egview.typeface.TypeFaceCache;
import com.oplus.egview.util.EgCommonHelper;
import com.oplus.egview.util.LogUtil;
import com.oplus.egview.util.ReflectionUtils;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * mDriection, the zoom factors, padding, mContext, mGradientColors and the gradient endpoints come
 * from AttributeView; this class reads them but does not declare them.
 */
public class BatteryView extends AttributeView implements OnBatteryListener {
    private static final String TAG = "BatteryView";
    private static final String ACTION_DETAIL_CHANGED_NOTIFY = "android.intent.action.ACTION_DETAIL_CHANGED_NOTIFY";
    private static final String ACTION_ADDITIONAL_BATTERY_CHANGED = "android.intent.action.ADDITIONAL_BATTERY_CHANGED";
    private static final String ACTION_EXTRA_NOTIFY_CODE = "notifycode";
    private static final String DISPLAY_BATTERY_STYLE = "display_battery_style";
    private static final String EXTRA_CHARGE_PLUGGED = "chargeplugged";
    /**
     * Value of the chargertechnology extra that selects the flash variants of the charging
     * drawables.
     */
    private static final int TECHNOLOGY_SVOOC = 3;
    private static final float ONE_HUNDRED = 100.0F;
    private static final float CHARGE_BG_ALPHA = 0.4F;
    private static final int DP_4 = 4;
    private static final int DP_3 = 3;
    private static final int DP_14 = 14;
    private static final int NUM_100 = 100;
    private static final float NUM_2 = 2.0F;
    private static final String PERCENT = "%";
    /**
     * Both constants are bit masks tested against the notifycode extra; if either bit is set, a
     * FULL battery status is not recorded as full.
     */
    private static final int NOTIFY_HIGH_TEMP_NOT_FULL = 1024;    // 高温不充满
    private static final int NOTIFY_LOW_TEMP_NOT_FULL = 2048;    // 低温不充满
    //电池状态
    private EgBatteryStatus mBatteryStatus;
    //电池外层轮廓paint
    private Paint mOutlinePaint;
    //电池内部电量paint
    private Paint mInlinePaint;
    //电池文字paint
    private Paint mDrawTextPaint;
    //电池图标paint
    private Paint mDrawIconPaint;
    //电池形状
    private RectF mOutlineRectF;
    private RectF mInlineRectF;
    /**
     * Icon drawn while shouldShowChargingIcon is false; set on attach to the plain or mirrored
     * default drawable.
     */
    private int mBatteryDefaultId;
    /**
     * Icon drawn while charging; starts equal to mBatteryDefaultId and is replaced by the
     * additional-battery broadcast.
     */
    private int mBatteryBgId;
    private float mOutlineHeight;
    private float mOutlineWidth;
    private float mOutlineStrokeWidth;
    private float mInlineHeight;
    private float mInlineWidth;
    /**
     * mInlineLeftDistance insets the level bar from the left edge in left-to-right mode;
     * mInlineRightDistance is the matching inset used when drawBattery mirrors the bar.
     */
    private float mInlineLeftDistance;
    private float mInlineRightDistance;
    private float mInlineHeightDistance;
    //电池颜色
    private int mPaintColor;
    private DecimalFormatSymbols mFormatSymbols;
    //电池paint圆角
    private float mInlineRadius;
    private Xfermode mXfermode;
    //电池drawable
    private Drawable mDrawable;
    private int mPercentMarginStart;
    /**
     * Overlay drawable stretched over the outline rectangle on top of the level bar while the
     * charging icon shows.
     */
    private int mBatteryIsolateId;
    /**
     * Toggled by setShowPercent; when false, neither onMeasure nor onDraw includes the label.
     */
    private boolean mIsShowPercent = true;
    /**
     * Checked only for null in getPercent; the formatting itself uses NumberFormat's
     * default-locale percent instance.
     */
    private Locale mLocale;
    /**
     * Font weight written into the percent paint as a 'wght' variation value by setTextWidget.
     */
    private int mTextWidget;

    //电池图标，通过反射调用
    private Object mOpBatteryDrawable;
    private boolean mHasRegisterReceiver;

    /**
     * Handles three cases. Power-save changes are ignored, ACTION_BATTERY_CHANGED updates plug
     * state, status and level, and the additional battery intent picks the charging drawables. It
     * is registered without a handler, so onReceive runs on the main thread and can touch view
     * state directly.
     */
    private final BroadcastReceiver mBatteryChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!PowerManager.ACTION_POWER_SAVE_MODE_CHANGED.equals(action)) {
                if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    // A missing plugged extra defaults to 1, and updateBatteryStatus counts any
                    // nonzero value as charging.
                    int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 1);
                    int batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                    int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    // A missing notifycode defaults to 0, so no not-full flag is set and a FULL
                    // status counts as full.
                    int notifyCode = intent.getIntExtra(ACTION_EXTRA_NOTIFY_CODE, 0);
                    LogUtil.normal("Engine", TAG, "onReceive plugged:" + plugged
                            + ",batteryStatus:" + batteryStatus + ",batteryLevel:" + batteryLevel
                            + ",notifyCode:" + notifyCode);
                    updateBatteryStatus(plugged, batteryStatus, batteryLevel, notifyCode);
                } else if (ACTION_ADDITIONAL_BATTERY_CHANGED.equals(action)) {
                    int chargePlugged = intent.getIntExtra(EXTRA_CHARGE_PLUGGED, 1);
                    int chargertechnology = intent.getIntExtra("chargertechnology", 0);
                    int chargingStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 1);
                    boolean isRtl = mContext.getResources().getConfiguration().getLayoutDirection()
                            == View.LAYOUT_DIRECTION_RTL;
                    // The branches choose among eight drawable pairs: wireless or wired, mirrored
                    // or not, and flash (chargertechnology 3) or normal. mBatteryBgId is the icon
                    // and mBatteryIsolateId the overlay for each pair.
                    if (chargePlugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                        if (isRtl) {
                            if (chargertechnology == TECHNOLOGY_SVOOC) {
                                mBatteryBgId = R.drawable.battery_wireless_flash_rtl;
                                mBatteryIsolateId = R.drawable.battery_wireless_flash_isolate_rtl;
                            } else {
                                mBatteryBgId = R.drawable.battery_wireless_rtl;
                                mBatteryIsolateId = R.drawable.battery_wireless_isolate_rtl;
                            }
                        } else {
                            if (chargertechnology == TECHNOLOGY_SVOOC) {
                                mBatteryBgId = R.drawable.battery_wireless_flash;
                                mBatteryIsolateId = R.drawable.battery_wireless_flash_isolate;
                            } else {
                                mBatteryBgId = R.drawable.battery_wireless;
                                mBatteryIsolateId = R.drawable.battery_wireless_isolate;
                            }
                        }
                    } else {
                        if (isRtl) {
                            if (chargertechnology == TECHNOLOGY_SVOOC) {
                                mBatteryBgId = R.drawable.battery_recharge_flash_rtl;
                                mBatteryIsolateId = R.drawable.battery_recharge_flash_isolate_rtl;
                            } else {
                                mBatteryBgId = R.drawable.battery_recharge_rtl;
                                mBatteryIsolateId = R.drawable.battery_recharge_isolate_rtl;
                            }
                        } else {
                            if (chargertechnology == TECHNOLOGY_SVOOC) {
                                mBatteryBgId = R.drawable.battery_recharge_flash;
                                mBatteryIsolateId = R.drawable.battery_recharge_flash_isolate;
                            } else {
                                mBatteryBgId = R.drawable.battery_recharge;
                                mBatteryIsolateId = R.drawable.battery_recharge_isolate;
                            }
                        }
                    }
                    LogUtil.normal("Engine", TAG, "onReceive addition plugged:" + chargePlugged
                            + ",chargerTechnology:" + chargertechnology + ",status:" + chargingStatus);
                    // While charging, a relayout and redraw pick up the new drawable ids;
                    // otherwise the fast-charger extra goes through updateFastChargingStatus,
                    // which redraws even if nothing changed.
                    if (chargingStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
                        requestLayout();
                        invalidate();
                    } else {
                        boolean isChagerFastCharger = intent.getBooleanExtra("chargefastcharger", false);
                        updateFastChargingStatus(isChagerFastCharger);
                    }
                }
            }
        }
    };

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * init must run first because it creates mBatteryStatus and sets mDriection, and initDraw must
     * precede setTextWidget because it creates the text paint that setTextWidget adjusts; 400 is
     * the starting weight.
     */
    public BatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        initDraw();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setTextWidget(400);
    }

    /**
     * 代码执行顺序为先measure后layout
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        // With both sizes exact the spec sizes are used as given, swapped when mDriection is not 1
        // to match the rotation in onDraw, and no zoom is applied in this branch.
        if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
            if (mDriection == 1) {
                setMeasuredDimension(width, height);
            } else {
                setMeasuredDimension(height, width);
            }
        } else {
            boolean isHorizontal = mDriection == 1;
            boolean isRtl = mContext.getResources().getConfiguration().getLayoutDirection()
                    == View.LAYOUT_DIRECTION_RTL;
            float batteryWidth;
            // In left-to-right mode the rect spans from half the stroke width to mOutlineWidth; in
            // right-to-left mode drawBattery rewrites both edges, so the full outline width is
            // used instead.
            if (isRtl) {
                batteryWidth = mOutlineWidth;
            } else {
                batteryWidth = mOutlineRectF.right - mOutlineRectF.left;
            }
            float usedWidth;
            // For the vertical orientation the battery's width and height trade places, so its
            // length counts toward the measured height.
            if (isHorizontal) {
                usedWidth = batteryWidth + 0.0F;
            } else {
                usedWidth = Math.max(0.0F, mOutlineRectF.bottom - mOutlineRectF.top);
            }
            float usedHeight;
            if (isHorizontal) {
                usedHeight = Math.max(0.0F, mOutlineRectF.bottom - mOutlineRectF.top);
            } else {
                usedHeight = batteryWidth + 0.0F;
            }
            // The label adds its text width plus the margin along the battery's length and may
            // raise the other side to the text height. For example, horizontally an outline span
            // of 40, text "85%" measuring 30 and a margin of 12 give usedWidth 82, and the height
            // is the larger of the outline and text heights.
            if (mIsShowPercent) {
                String batteryPercent = getPercent(isRtl);
                Paint.FontMetrics fontMetrics = mDrawTextPaint.getFontMetrics();
                int textHeight = (int)Math.ceil(fontMetrics.bottom - fontMetrics.top);
                if (isHorizontal) {
                    usedWidth = mDrawTextPaint.measureText(batteryPercent) + (usedWidth + mPercentMarginStart);
                } else {
                    usedWidth = Math.max(usedWidth, textHeight);
                }
                if (isHorizontal) {
                    usedHeight = Math.max(usedHeight, textHeight);
                } else {
                    usedHeight = mDrawTextPaint.measureText(batteryPercent) + (usedHeight + mPercentMarginStart);
                }
            }
            usedWidth = usedWidth + (mPaddingLeft + mPaddingRight);
            usedHeight = usedHeight + (mPaddingTop + mPaddingBottom);
            if (widthSpecMode != MeasureSpec.EXACTLY) {
                width = (int) usedWidth;
            }
            if (heightSpecMode != MeasureSpec.EXACTLY) {
                height = (int) usedHeight;
            }
            // Zoom is applied after padding, e.g. width 82 with zoomX 1.5 rounds to 123.
            int zoomedWidth = Math.round(width * getZoomX());
            int zoomedHeight = Math.round(height * getZoomY());
            setMeasuredDimension(zoomedWidth, zoomedHeight);
        }
    }

    /**
     * Creates the status and calls updateInfo on it so measuring and drawing have a level before
     * any broadcast arrives; mDriection 1 is the horizontal layout.
     */
    public void init() {
        mBatteryStatus = new EgBatteryStatus(mContext);
        mBatteryStatus.updateInfo();
        mLocale = Locale.getDefault();
        mDriection = 1;
    }

    /**
     * <p>initialize paint</p>
     */
    public void initDraw() {
        mPaintColor = Color.WHITE;
        mOutlineRectF = new RectF();
        mInlineRectF = new RectF();
        mOutlineStrokeWidth = getResources().getDimensionPixelSize(R.dimen.aod_battery_outline_stroke_width);
        mOutlineHeight = getResources().getDimensionPixelSize(R.dimen.aod_battery_outline_height);
        mOutlineWidth = getResources().getDimensionPixelSize(R.dimen.aod_battery_outline_width);
        mInlineRadius = getResources().getDimensionPixelSize(R.dimen.aod_battery_inline_radius);
        // Gap in pixels between the battery and the percent label, used by both onMeasure and
        // drawBatteryPercent.
        mPercentMarginStart = (int)EgCommonHelper.INSTANCE.dpToPixels(mContext, DP_4);
        // -1 marks both gradient endpoints as unset; getPaintGradient returns null until they and
        // the colours are set, and the paints keep their plain white colour.
        mLinearGradientStart = -1;
        mLinearGradientEnd = -1;
        mInlineWidth = getResources().getDimensionPixelSize(R.dimen.aod_battery_inline_width);
        mInlineHeight = getResources().getDimensionPixelSize(R.dimen.aod_battery_inline_height);
        mInlineLeftDistance = getResources().getDimensionPixelSize(R.dimen.aod_battery_inline_left_distance);
        mInlineRightDistance = getResources().getDimensionPixelSize(R.dimen.aod_battery_inline_right_distance);
        mInlineHeightDistance = getResources().getDimensionPixelSize(R.dimen.aod_battery_inline_height_distance);
        mInlineRadius = getResources().getDimensionPixelSize(R.dimen.aod_battery_inline_radius);

        mOutlinePaint = new Paint();
        mOutlinePaint.setAntiAlias(true);
        mOutlinePaint.setColor(mPaintColor);
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOutlinePaint.setStrokeWidth(mOutlineStrokeWidth);

        mInlinePaint = new Paint();
        mInlinePaint.setAntiAlias(true);
        mInlinePaint.setColor(mPaintColor);
        mInlinePaint.setStyle(Paint.Style.FILL);

        mDrawIconPaint = new Paint();
        mDrawIconPaint.setAntiAlias(true);
        mDrawIconPaint.setColor(mPaintColor);

        mDrawTextPaint = new Paint();
        mDrawTextPaint.setAntiAlias(true);
        mDrawTextPaint.setColor(mPaintColor);
        mDrawTextPaint.setTextAlign(Paint.Align.LEFT);
        mDrawTextPaint.setTextSize(EgCommonHelper.INSTANCE.dpToPixels(mContext, DP_14));
        mDrawTextPaint.setTypeface(EgTypefaceLoader.getDefaultTypeface());
        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

        // Top and left are inset by half the stroke so the stroked outline stays inside the view.
        // mInlineRectF.right is not set here because drawBattery recomputes it from the level on
        // every draw.
        mOutlineRectF.left = mOutlineStrokeWidth / NUM_2;
        mOutlineRectF.top = mOutlineStrokeWidth / NUM_2;
        mOutlineRectF.right = mOutlineWidth;
        mOutlineRectF.bottom = mOutlineHeight - mOutlineStrokeWidth / NUM_2;

        mInlineRectF.left = mInlineLeftDistance;
        mInlineRectF.top = mInlineHeightDistance;
        mInlineRectF.bottom = mInlineHeightDistance + mInlineHeight;
    }

    @Override
    public void initWithFeature() {
        super.initWithFeature();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach resets the ids to the default icon and the wired overlay for the current
        // direction; charger broadcasts later replace mBatteryBgId and mBatteryIsolateId.
        boolean isRtl = mContext.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        if (isRtl) {
            mBatteryDefaultId = R.drawable.battery_default_rtl;
            mBatteryBgId = mBatteryDefaultId;
            mBatteryIsolateId = R.drawable.battery_recharge_isolate_rtl;
        } else {
            mBatteryDefaultId = R.drawable.battery_default;
            mBatteryBgId = mBatteryDefaultId;
            mBatteryIsolateId = R.drawable.battery_recharge_isolate;
        }
        registerBatteryBroadcast();
        updateVisibilityForRamless();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes the registration made in onAttachedToWindow; each attach registers the receiver
        // again.
        mContext.unregisterReceiver(mBatteryChangedReceiver);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For mDriection 2 the canvas is rotated 90 degrees about the origin and moved up by the
        // measured width. The horizontal drawing code then fills the rotated view, and vertical
        // centring uses the measured width as the height.
        int realHeight = getRealMeasuredHeight();
        if (mDriection == 2) {
            canvas.rotate(90.0F);
            canvas.translate(0.0F, -getRealMeasuredWidth());
            realHeight = getRealMeasuredWidth();
        }
        boolean isRtl = mContext.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // Scaling follows the rotation so the drawing matches the zoomed size chosen in onMeasure.
        canvas.scale(getZoomX(), getZoomY());
        // Right-to-left draws the label first and places the battery and icon at the x it returns;
        // left-to-right draws the battery and icon at 0 and starts the label after the icon's
        // returned width.
        if (isRtl) {
            int startX = 0;
            if (mIsShowPercent) {
                startX = drawBatteryPercent(canvas, 0, realHeight, isRtl);
            }
            drawBattery(canvas, startX, realHeight, isRtl);
            drawChargeIcon(canvas, startX, realHeight, isRtl);
        } else {
            drawBattery(canvas, 0, realHeight, isRtl);
            int width = drawChargeIcon(canvas, 0, realHeight, isRtl);
            if (mIsShowPercent) {
                drawBatteryPercent(canvas, width, realHeight, isRtl);
            }
        }
    }

    /**
     * <p>reset textWidget</p>
     *
     * @param textWidget
     */
    @Override
    @SuppressLint("NewApi")
    public void setTextWidget(int textWidget) {
        // Sets the weight as a font variation on the percent paint, e.g. 400 becomes "'wght' 400";
        // the text width can change with weight, so a relayout follows.
        mTextWidget = textWidget;
        TypeFaceCache.INSTANCE.changePaintFontVariationSettings(mDrawTextPaint,
            EgTypefaceLoader.getDefaultTypefaceName(mDrawTextPaint.getTypeface()), "'wght' " + textWidget);
        requestLayout();
    }

    @Override
    public void setShowPercent(boolean isShowPercent) {
        // Showing or hiding the percent changes the measured size, so a relayout and redraw follow.
        mIsShowPercent = isShowPercent;
        requestLayout();
        invalidate();
    }

    /**
     * <p>Create a bitmap drawn with the gradient drawable</p>
     *
     * @param width
     * @param height
     * @param radius
     * @return Bitmap which is drawn by the gradient drawable
     */
    public Bitmap createGradientBitmap(int width, int height, float radius) {
        // Paints the superclass's gradient drawable, built with the radius truncated to int and a
        // transparent colour, onto a transparent ARGB bitmap of the requested size.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        Drawable drawable = getGradientDrawable((int)radius, Color.TRANSPARENT);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * min division value is 1 percent
     *
     * @param isBidi whether to wrap the text in right-to-left embedding marks
     * @return battery percent
     */
    public String getPercent(boolean isBidi) {
        // The plain level followed by "%" is used only when no default locale exists. Otherwise
        // the level is divided by 100 and formatted as a percent, e.g. level 85 gives 0.85 and
        // "85%" in English. The bidi form wraps the result in the Unicode right-to-left embedding
        // and pop-directional-formatting marks.
        if (mLocale == null) {
            mLocale = Locale.getDefault();
        }
        if (mLocale == null) {
            return mBatteryStatus.getLevel() + PERCENT;
        }
        NumberFormat percentInstance = NumberFormat.getPercentInstance();
        String percent = percentInstance.format(mBatteryStatus.getLevel() / ONE_HUNDRED);
        if (isBidi) {
            return "\u202b" + percent + "\u202c";
        }
        return percent;
    }

    public int getTextWidget() {
        return mTextWidget;
    }

    private void drawBattery(Canvas canvas, int offsetX, int viewHeight, boolean isRtl) {
        float paintStartX = offsetX;
        // With a gradient configured, the level bar uses alpha 0.4 while the charging icon shows
        // and 0.85 otherwise, and the outline uses 0.85. Both shaders share the gradient line
        // shifted by paintStartX.
        float[] clipPathRectF = getPaintGradient(paintStartX);
        if (clipPathRectF != null) {
            float alpha = mBatteryStatus.shouldShowChargingIcon() ? CHARGE_BG_ALPHA : 0.85F;
            Shader inlineShader = new LinearGradient(
                    clipPathRectF[0], clipPathRectF[1], clipPathRectF[2], clipPathRectF[3],
                    convertColors(mGradientColors, alpha), null, Shader.TileMode.CLAMP);
            Shader outlineShader = new LinearGradient(
                    clipPathRectF[0], clipPathRectF[1], clipPathRectF[2], clipPathRectF[3],
                    convertColors(mGradientColors, 0.85F), null, Shader.TileMode.CLAMP);
            mOutlinePaint.setShader(outlineShader);
            mInlinePaint.setShader(inlineShader);
        }
        if (mDrawable == null && mBatteryBgId != 0) {
            mDrawable = mContext.getResources().getDrawable(mBatteryDefaultId);
        }
        // Right-to-left anchors the bar at its right end. For example, offset 40, mInlineWidth 30,
        // right inset 2 and level 60 give right 72 and left 40+2+30*0.4 = 54, an 18-pixel bar.
        // Left-to-right grows the bar from mInlineLeftDistance by mInlineWidth times level/100.
        if (isRtl) {
            mOutlineRectF.left = paintStartX;
            mOutlineRectF.right = paintStartX + mOutlineWidth;
            mInlineRectF.right = paintStartX + mInlineWidth + mInlineRightDistance;
            mInlineRectF.left = paintStartX + mInlineRightDistance + mInlineWidth * (1.0F - mBatteryStatus.getLevel() * 1.0F / NUM_100);
        } else {
            mInlineRectF.right = mInlineLeftDistance + mInlineWidth * (mBatteryStatus.getLevel() * 1.0F / NUM_100);
        }
        // Centres the battery vertically, e.g. a view height of 40 and an outline height of 20
        // give offsetY 10; the same formula is used in drawChargeIcon so the icon lines up with
        // the bar.
        float offsetY = (viewHeight - (mOutlineRectF.bottom - mOutlineRectF.top)) / 2;
        canvas.drawRoundRect(mInlineRectF.left, mInlineRectF.top + offsetY, mInlineRectF.right, mInlineRectF.bottom + offsetY,
                mInlineRadius, mInlineRadius, mInlinePaint);
        Bitmap bitmap;
        // While charging, the overlay is rendered at its intrinsic size into an offscreen bitmap
        // and stretched over the outline rectangle shifted by offsetY; in left-to-right mode the
        // destination starts at x 0.
        if (mBatteryStatus.shouldShowChargingIcon()) {
            int startX = isRtl ? offsetX : 0;
            Drawable bufferDrawable = mContext.getResources().getDrawable(mBatteryIsolateId);
            bitmap = Bitmap.createBitmap(bufferDrawable.getIntrinsicWidth(),
                    bufferDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(bitmap);
            bitmapCanvas.drawColor(Color.TRANSPARENT);
            bufferDrawable.setBounds(0, 0, bitmapCanvas.getWidth(), bitmapCanvas.getHeight());
            bufferDrawable.draw(bitmapCanvas);
            canvas.drawBitmap(bitmap, null, new RectF(startX, mOutlineRectF.top + offsetY,
                    mOutlineRectF.right, mOutlineRectF.bottom + offsetY), mDrawIconPaint);
            mDrawIconPaint.setXfermode(null);
        }
    }

    private int drawBatteryPercent(Canvas canvas, int startX, int viewHeight, boolean isRtl) {
        // Left-to-right places the text one margin after startX; right-to-left starts it at startX
        // and adds the margin after it instead.
        int textStartX = isRtl ? startX : startX + mPercentMarginStart;
        float paintStartX = textStartX;
        float[] clipPathRectF = getPaintGradient(paintStartX);
        if (clipPathRectF != null) {
            Shader textShader = new LinearGradient(
                    clipPathRectF[0], clipPathRectF[1], clipPathRectF[2], clipPathRectF[3],
                    convertColors(mGradientColors, 0.85F), null, Shader.TileMode.CLAMP);
            mDrawTextPaint.setShader(textShader);
        }
        String percent = getPercent(isRtl);
        Paint.FontMetrics fontMetrics = mDrawTextPaint.getFontMetrics();
        int height = (int) Math.ceil(fontMetrics.bottom - fontMetrics.top);
        // The baseline centres the text box. For example, view height 40, text height 20 and font
        // top -16 give 10 + 16 = 26; the height difference uses integer division.
        canvas.drawText(percent, paintStartX, (viewHeight - height) / 2 - fontMetrics.top, mDrawTextPaint);
        LogUtil.normal("Engine", TAG, "user battery percent is " + percent);
        int width = (int) (textStartX + mDrawTextPaint.measureText(percent));
        // Returns the x where the label ends, plus the margin in right-to-left mode, which
        // drawBattery and drawChargeIcon use as their start.
        return isRtl ? (width + mPercentMarginStart) : width;
    }

    /**
     * Reloads the icon on every draw, the charging icon when shouldShowChargingIcon is true and
     * the default one otherwise, so drawable-id changes from broadcasts show up on the next
     * invalidate.
     */
    private int drawChargeIcon(Canvas canvas, int startX, int viewHeight, boolean isRtl) {
        if (mBatteryStatus.shouldShowChargingIcon()) {
            mDrawable = mContext.getResources().getDrawable(mBatteryBgId);
        } else {
            mDrawable = mContext.getResources().getDrawable(mBatteryDefaultId);
        }
        if (mDrawable != null) {
            int iconStartX = isRtl ? startX : 0;
            Bitmap bitmap = Bitmap.createBitmap(mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas iconCanvas = new Canvas(bitmap);
            iconCanvas.drawColor(Color.TRANSPARENT);
            mDrawable.setBounds(0, 0, iconCanvas.getWidth(), iconCanvas.getHeight());
            mDrawable.draw(iconCanvas);
            float iconPaintStartX = iconStartX;
            float[] clipPathRectF = getPaintGradient(iconPaintStartX);
            Paint paint = new Paint();
            LogUtil.normal("Engine", TAG, "canvas gradientPosition：" + clipPathRectF);
            if (clipPathRectF != null) {
                Shader outlineShader = new LinearGradient(clipPathRectF[0], clipPathRectF[1], clipPathRectF[2], clipPathRectF[3],
                        convertColors(mGradientColors, 0.85F), null, Shader.TileMode.CLAMP);
                paint.setShader(outlineShader);
            } else {
                paint = mOutlinePaint;
            }
            // Filling the whole icon bitmap with SRC_IN keeps the icon's alpha and replaces its
            // colour with the gradient, or with the outline paint's colour when no gradient is
            // set.
            paint.setStyle(Paint.Style.FILL);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            iconCanvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
            float offsetY = (viewHeight - (mOutlineRectF.bottom - mOutlineRectF.top)) / 2;
            canvas.drawBitmap(bitmap, null, new RectF(iconPaintStartX, mOutlineRectF.top + offsetY,
                    mOutlineRectF.right, mOutlineRectF.bottom + offsetY), mDrawIconPaint);
            mDrawIconPaint.setXfermode(null);
        } else {
            LogUtil.error("Engine", TAG, "mBitmap is null while drawing charge icon");
        }
        // Returns the outline span plus startX; in left-to-right mode that is mOutlineWidth minus
        // half the stroke, which becomes the label's start.
        return (int) (mOutlineRectF.right - mOutlineRectF.left + startX);
    }

    /**
     * Returns null unless both endpoints and the colours are set. Otherwise the start is resolved
     * against the measured width and the end against the measured height, and both x values are
     * shifted left by startOffset, e.g. a start x of 100 with offset 40 becomes 60.
     */
    private float[] getPaintGradient(float startOffset) {
        float[] gradientPosition = null;
        if (mLinearGradientStart != -1 && mLinearGradientEnd != -1 && mGradientColors != null) {
            boolean isHD = mDriection == 2;
            float[] start = getGradientPosition(isHD, mLinearGradientStart, getRealMeasuredWidth());
            float[] end = getGradientPosition(isHD, mLinearGradientEnd, getRealMeasuredHeight());
            gradientPosition = new float[] {
                start[0] - startOffset, start[1], end[0] - startOffset, end[1]
            };
        }
        return gradientPosition;
    }

    /**
     * Returns whether the AOD battery drawable is showing or not.
     */
    private boolean opIsBatteryDrawableShowing() {
        // With no drawable object this reports false; otherwise it unboxes the result of a
        // reflective isShowing call.
        if (mOpBatteryDrawable == null) {
            return false;
        }
        return (boolean) ReflectionUtils.methodInvoke(mOpBatteryDrawable, "isShowing");
    }

    /**
     * 获取权限
     *
     * @return 接收广播所需的权限，高于 Android 13 时为 null
     */
    private String getPermission() {
        // Same rule as in registerBatteryBroadcast: the permission applies on Android 13 and
        // lower.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
            return "oplus.permission.OPLUS_COMPONENT_SAFE";
        }
        return null;
    }

    /**
     * <p>Invoke the opBatteryDrawable update battery status method</p>
     *
     * @param status must not {@code null}
     */
    private void opUpdateBatteryStatus(EgBatteryStatus status) {
        // Does nothing when mOpBatteryDrawable is null; otherwise it calls updateBatteryStatus on
        // it by reflection with the given status.
        if (mOpBatteryDrawable != null) {
            ReflectionUtils.methodInvoke(mOpBatteryDrawable, "updateBatteryStatus",
                    new Class[] {EgBatteryStatus.class}, status);
        }
    }

    private void opUpdateBatteryStyleChanged(int displayBatteryStyle) {
        if (mOpBatteryDrawable != null) {
            ReflectionUtils.methodInvoke(mOpBatteryDrawable, "onBatteryStyleChanged",
                    new Class[] {int.class}, displayBatteryStyle);
        }
    }

    /**
     * Registers for three actions, requiring the sender permission on Android 13 and lower and
     * none above. RECEIVER_EXPORTED lets broadcasts from other apps reach this receiver.
     */
    private void registerBatteryBroadcast() {
        mHasRegisterReceiver = true;
        String batterySafePermission = null;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_ADDITIONAL_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(ACTION_DETAIL_CHANGED_NOTIFY);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
            batterySafePermission = "oplus.permission.OPLUS_COMPONENT_SAFE";
        }
        mContext.registerReceiver(mBatteryChangedReceiver, intentFilter, batterySafePermission, null,
                Context.RECEIVER_EXPORTED);
        Log.d(TAG, "registerAodBroadcast: with acme safe permissions");
    }

    private void updateBatteryStatus(int batteryPlugged, int batteryStatus, int batteryLevel, int notifyCode) {
        // A fresh status is built so it can be compared with mBatteryStatus through equals; the
        // fast-charging flag is copied over because this broadcast path does not set it. For
        // example, status FULL with notifyCode 1024 is stored as not full, while notifyCode 0
        // keeps it full.
        EgBatteryStatus status = new EgBatteryStatus(mContext);
        status.setIsCharging(batteryPlugged != 0);
        status.setIsFull(batteryStatus == BatteryManager.BATTERY_STATUS_FULL && (notifyCode & NOTIFY_HIGH_TEMP_NOT_FULL) != NOTIFY_HIGH_TEMP_NOT_FULL
                && (notifyCode & NOTIFY_LOW_TEMP_NOT_FULL) != NOTIFY_LOW_TEMP_NOT_FULL);
        status.setLevel(batteryLevel);
        status.setIsFastCharging(mBatteryStatus.isFastCharging());
        Log.d(TAG, "updateBatteryStatus: status " + status.toString());
        // An equal status only redraws. A changed status in a service-type view that is low on
        // battery and has a callback reflectively asks the callback to hide the clock and returns
        // without storing it, so the next broadcast is compared with the old status again.
        if (status.equals(mBatteryStatus)) {
            invalidate();
        } else {
            if (BatteryView.this.isServiceType() && status.isLowBattery() && getInvokeCallback() != null) {
                ReflectionUtils.methodInvoke(getInvokeCallback(),
                        "invokeClockHelperMethod",
                        new Class[]{String.class, Object[].class}, "hideClock", null);
                return;
            }
            mBatteryStatus = status;
            requestLayout();
            invalidate();
        }
    }

    private void updateFastChargingStatus(boolean isFastCharging) {
        // Only the fast-charging flag comes from the broadcast; charging, full and level are
        // copied from the current status, and the comparison and low-battery handling below match
        // updateBatteryStatus.
        EgBatteryStatus status = new EgBatteryStatus(mContext);
        status.setIsFastCharging(isFastCharging);
        status.setIsCharging(mBatteryStatus.isCharging());
        status.setIsFull(mBatteryStatus.isFull());
        status.setLevel(mBatteryStatus.getLevel());
        Log.d(TAG, "updateFastChargingStatus: status " + status.toString());
        if (status.equals(mBatteryStatus)) {
            invalidate();
        } else {
            if (BatteryView.this.isServiceType() && status.isLowBattery() && getInvokeCallback() != null) {
                ReflectionUtils.methodInvoke(getInvokeCallback(),
                        "invokeClockHelperMethod",
                        new Class[]{String.class, Object[].class}, "hideClock", null);
                return;
            }
            mBatteryStatus = status;
            requestLayout();
            invalidate();
        }
    }

    private void updateVisibilityForRamless() {
        // Runs on each attach and hides the view with GONE only when it is a service type,
        // ram-less and clock-only at once.
        if (isServiceType() && isRamLess() && isEnableClockOnly()) {
            setVisibility(View.GONE);
        }
    }
}
