/*
 * Keeps a snapshot of battery state. updateInfo and updateExtraInfo each read the current sticky
 * broadcast by registering a null receiver, which returns the last intent without keeping a
 * registration, and copy its extras into the fields. The getters then derive the clamped level,
 * low-battery and charging-icon states. equals and hashCode compare only the charging, full, level
 * and fast-charging fields, leaving out the plugged value and the context.
 */
package com.oplus.egview.status;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import java.util.Objects;

import ralneRia.util.TextBuilder;

/**
 * 电池状态信息
 */
public class EgBatteryStatus
{
    private static final String ACTION_ADDITIONAL_BATTERY_CHANGED =
            "android.intent.action.ADDITIONAL_BATTERY_CHANGED";

    private static final String WIRELESS_REVERSE_CHG_TYPE = "wireless_reverse_chg_type";

    private boolean mIsCharging = false;

    private boolean mIsFull = false;

    private int mLevel = -1;

    private boolean mIsFastCharging = false;

    private Context mContext;

    private int mBatteryPlugged;

    public EgBatteryStatus(Context context)
    {
        mContext = context;
    }

    private String getPermission()
    {
        // Above API level 33 no broadcaster permission is required. On level 33 and lower, the
        // sender must hold the named permission.
        return (Build.VERSION.SDK_INT > 33) ? null : "oplus.permission.OPLUS_COMPONENT_SAFE";
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof EgBatteryStatus))
        {
            return false;
        }
        EgBatteryStatus status = (EgBatteryStatus) o;
        return mIsCharging == status.mIsCharging && mIsFull == status.mIsFull
                && mLevel == status.mLevel && mIsFastCharging == status.mIsFastCharging;
    }

    public int getBatteryPlugged()
    {
        return mBatteryPlugged;
    }

    public int getLevel()
    {
        // Clamps the level to 0..100, so the unknown value -1 reads as 0 and 120 reads as 100.
        return Math.min(Math.max(0, mLevel), 100);
    }

    @Override
    @SuppressLint("NewApi")
    public int hashCode()
    {
        return Objects.hash(mIsCharging, mIsFull, mLevel, mIsFastCharging);
    }

    public boolean isCharging()
    {
        return mIsCharging;
    }

    public boolean isFastCharging()
    {
        return mIsFastCharging;
    }

    public boolean isFull()
    {
        return mIsFull;
    }

    public boolean isLowBattery()
    {
        // Uses the raw level, so an unknown level of -1 counts as low whenever the device is not
        // charging.
        return mLevel <= 10 && !mIsCharging;
    }

    public void setIsCharging(boolean isCharging)
    {
        mIsCharging = isCharging;
    }

    public void setIsFastCharging(boolean isFastCharging)
    {
        mIsFastCharging = isFastCharging;
    }

    public void setIsFull(boolean isFull)
    {
        mIsFull = isFull;
    }

    public void setLevel(int level)
    {
        mLevel = level;
    }

    public boolean shouldShowChargingIcon()
    {
        return !mIsFull && mIsCharging;
    }

    @Override
    public String toString()
    {
        return TextBuilder.create("BatteryStatus{mIsCharging = ").append(mIsCharging).append(", mIsFull = ")
                .append(mIsFull).append(", mLevel=").append(mLevel).append(", mIsFastCharging= ")
                .append(mIsFastCharging).append('}').toString();
    }

    public void updateExtraInfo()
    {
        IntentFilter intentFilter = new IntentFilter(ACTION_ADDITIONAL_BATTERY_CHANGED);
        Intent batteryChangedIntent = mContext
                .registerReceiver(null, intentFilter, getPermission(), null, Context.RECEIVER_EXPORTED);
        // With no sticky intent, the fast-charging flag keeps its previous value.
        if (null != batteryChangedIntent)
        {
            setIsFastCharging(batteryChangedIntent.getBooleanExtra("chargefastcharger", false));
        }
    }

    public void updateInfo()
    {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryChangedIntent = mContext
                .registerReceiver(null, intentFilter, getPermission(), null, Context.RECEIVER_EXPORTED);

        if (null != batteryChangedIntent)
        {
            // A missing plugged extra defaults to 1, so charging is assumed. Charging here means
            // that any power source is plugged in, not the reported status; only the full flag
            // comes from the status extra.
            int plugged = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 1);
            int status = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

            mBatteryPlugged = plugged;
            setIsCharging(plugged != 0);
            setIsFull(status == BatteryManager.BATTERY_STATUS_FULL);
            // "level" is the same key as BatteryManager.EXTRA_LEVEL, and -1 marks a missing value.
            setLevel(batteryChangedIntent.getIntExtra("level", -1));
        }
    }
}
