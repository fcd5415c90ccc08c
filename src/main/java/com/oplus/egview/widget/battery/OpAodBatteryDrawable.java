/*
 * Draws the always-on-display battery icon by switching between two inner icons according to
 * charging state. The normal icon wraps OpBatteryMeterDrawable for level, style and power-save
 * display, while the charging icon draws one of three drawables picked from level and charger
 * type. Bounds, power-save and status updates are sent to both icons, so whichever is chosen
 * already holds current data. updateBatteryStatus must run before draw or the size getters,
 * because only it sets the active icon.
 */
package com.oplus.egview.widget.battery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;

import com.oplus.egview.R;
import com.oplus.egview.status.EgBatteryStatus;

public class OpAodBatteryDrawable {
    /**
     * Active icon, null until the first updateBatteryStatus call, after which it always points at
     * one of the two fields below.
     */
    private OpAodBatteryIcon mBatteryIcon;
    private NormalBatteryIcon mNormalBatteryIcon;
    private ChargingBatteryIcon mChargingBatteryIcon;

    public OpAodBatteryDrawable(Context context) {
        mNormalBatteryIcon = new NormalBatteryIcon(context);
        mChargingBatteryIcon = new ChargingBatteryIcon(context);
    }

    public void draw(Canvas canvas) {
        mBatteryIcon.draw(canvas);
    }

    public int getIntrinsicHeight() {
        return mBatteryIcon.getIntrinsicHeight();
    }

    public int getIntrinsicWidth() {
        return mBatteryIcon.getIntrinsicWidth();
    }

    /**
     * Only the normal icon takes a style; the charging icon's drawables do not depend on it.
     */
    public void onBatteryStyleChanged(int style) {
        mNormalBatteryIcon.onBatteryStyleChanged(style);
    }

    /**
     * Reports shown in every state, whether or not the device is charging.
     */
    public boolean isShowing() {
        return true;
    }

    public void setBounds(int left, int top, int right, int bottom) {
        mNormalBatteryIcon.setBounds(left, top, right, bottom);
        mChargingBatteryIcon.setBounds(left, top, right, bottom);
    }

    public void udpatePowerSaveMode(boolean isPowerSave) {
        mNormalBatteryIcon.udpatePowerSaveMode(isPowerSave);
        mChargingBatteryIcon.udpatePowerSaveMode(isPowerSave);
    }

    public void updateBatteryStatus(EgBatteryStatus status) {
        mNormalBatteryIcon.updateBatteryStatus(status);
        mChargingBatteryIcon.updateBatteryStatus(status);
        // Selection happens after both icons are updated, so switching on the next status change
        // needs no extra refresh; for example a charging status at 40% selects the charging icon,
        // already set to the plain charging state.
        mBatteryIcon = status.isCharging() ? mChargingBatteryIcon : mNormalBatteryIcon;
    }

    interface OpAodBatteryIcon {
        void draw(Canvas canvas);

        int getIntrinsicHeight();

        int getIntrinsicWidth();

        void setBounds(int left, int top, int right, int bottom);

        void udpatePowerSaveMode(boolean isPowerSave);

        void updateBatteryStatus(EgBatteryStatus status);
    }

    private static class ChargingBatteryIcon implements OpAodBatteryIcon {
        private Rect mBounds;
        private Context mContext;
        private int mHeight;
        private Bitmap mIcon;
        private Paint mDrawIconPaint;

        private int mWidth;

        private static final int STATE_INVALID = -1;
        private static final int STATE_CHARGED = 0;
        private static final int STATE_CHARGING = 1;
        private static final int STATE_FAST_CHARGING = 2;
        /**
         * Used directly as the index into CHARGE_ICONS, whose order matches the values 0 to 2;
         * STATE_INVALID is stored whenever the status reports not charging.
         */
        private int mChargeState = STATE_INVALID;
        private boolean mFastCharge = false;
        // Indexed by the charge state
        private static final int[] CHARGE_ICONS = {
                R.drawable.aod_ic_battery_charged,
                R.drawable.aod_ic_battery_charging,
                R.drawable.aod_ic_battery_fast_charging };

        public ChargingBatteryIcon(Context context) {
            mContext = context;
            mWidth = context.getResources().getDimensionPixelSize(R.dimen.aod_battery_charging_icon_width);
            mHeight = context.getResources().getDimensionPixelSize(R.dimen.aod_battery_charging_icon_height);
            mBounds = new Rect();
            mDrawIconPaint = new Paint();
            mDrawIconPaint.setAntiAlias(true);
            mDrawIconPaint.setColor(Color.WHITE);
        }

        /**
         * Rasterises a drawable resource at its intrinsic size into a new ARGB_8888 bitmap,
         * returning null when the resource yields no drawable.
         */
        private Bitmap getBitmapFromVector(int res) {
            Drawable d = mContext.getResources().getDrawable(res);
            if (d == null) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(
                    d.getIntrinsicWidth(),
                    d.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            // The drawable's bounds are set to the full bitmap so the whole image is rendered into
            // it.
            d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            d.draw(canvas);

            return bitmap;
        }

        /**
         * Wireless charging counts as fast, so a wireless charger at 50% shows the fast-charging
         * icon even when the fast flag is false.
         */
        private boolean isFastCharge(EgBatteryStatus mBatteryStatus) {
            if(mBatteryStatus.isFastCharging() || mBatteryStatus.getBatteryPlugged()
                    == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void draw(Canvas canvas) {
            // Each draw recycles the previous bitmap and builds a fresh one, so at most one
            // rasterised icon is held between frames.
            if (mIcon != null && !mIcon.isRecycled()) {
                mIcon.recycle();
            }
            mIcon = getBitmapFromVector(CHARGE_ICONS[mChargeState]);
            if (mIcon != null) {
                // A null source rect scales the whole bitmap into mBounds, so the drawable's
                // intrinsic size need not match the width and height dimensions above.
                canvas.drawBitmap(mIcon, null, mBounds, mDrawIconPaint);
            }
        }

        @Override
        public int getIntrinsicHeight() {
            return mHeight;
        }

        @Override
        public int getIntrinsicWidth() {
            return mWidth;
        }

        @Override
        public void setBounds(int left, int top, int right, int bottom) {
            mBounds.set(left, top, right, bottom);
        }

        @Override
        public void udpatePowerSaveMode(boolean isPowerSave) {

        }

        @Override
        public void updateBatteryStatus(EgBatteryStatus status) {
            if (status.isCharging()) {
                // A level of 100 or more shows the charged icon before charger type is checked, so
                // a full battery on a fast charger still shows charged.
                if (status.getLevel() >= 100) {
                    mChargeState = STATE_CHARGED;
                } else {
                    boolean fastCharge = isFastCharge(status);
                    if (fastCharge) {
                        mChargeState = STATE_FAST_CHARGING;
                    } else {
                        mChargeState = STATE_CHARGING;
                    }
                }
            } else {
                mChargeState = STATE_INVALID;
            }
        }
    }

    private static class NormalBatteryIcon implements OpAodBatteryIcon {
        private OpBatteryMeterDrawable mDrawable;
        private int mFrameColor;

        public NormalBatteryIcon(Context context) {
            // Frame color is read once here and reused each time the colors are applied.
            mFrameColor = context.getColor(R.color.batterymeter_frame_color);
            mDrawable = new OpBatteryMeterDrawable(context, mFrameColor);
            udpateColors();
        }

        private void udpateColors() {
            mDrawable.setColors(Color.WHITE, mFrameColor, Color.WHITE);
        }

        @Override
        public void draw(Canvas canvas) {
            mDrawable.draw(canvas);
        }

        @Override
        public int getIntrinsicHeight() {
            return mDrawable.getIntrinsicHeight();
        }

        @Override
        public int getIntrinsicWidth() {
            return mDrawable.getIntrinsicWidth();
        }

        public void onBatteryStyleChanged(int style) {
            mDrawable.onBatteryStyleChanged(style);
        }

        @Override
        public void setBounds(int left, int top, int right, int bottom) {
            mDrawable.setBounds(left, top, right, bottom);
        }

        @Override
        public void udpatePowerSaveMode(boolean isPowerSave) {
            mDrawable.setPowerSaveEnabled(isPowerSave);
            // Fill, frame and third color are reapplied right after the power-save switch so the
            // meter keeps its white colors in either mode.
            udpateColors();
        }

        @Override
        public void updateBatteryStatus(EgBatteryStatus batteryStatus) {
            // Level and charging flag go to the meter even while the charging icon is active,
            // keeping it current for when charging stops.
            mDrawable.setBatteryLevel(batteryStatus.getLevel());
            mDrawable.setCharging(batteryStatus.isCharging());
        }
    }
}
