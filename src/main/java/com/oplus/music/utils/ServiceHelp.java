/*
 * Binds services and registers broadcast receivers for the user held in the static
 * MusicPlayer.mUserHandle, not the calling context's own user. Both helpers refuse to act while
 * that handle is null, so it must be set before either is called. Binding goes straight through
 * Context. Receiver registration is found by reflection, and its argument list depends on the
 * platform level.
 */
package com.oplus.music.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.UserHandle;

import com.oplus.music.MusicPlayer;

import java.lang.reflect.Method;

import ralneRia.compat.Logger2;
import ralneRia.util.TextBuilder;
import ralneRia.logging.ErrorLog;

public class ServiceHelp {
    /**
     * Returns false without binding when no user handle is set; otherwise it returns the result of
     * bindServiceAsUser. A false result can therefore mean either case.
     */
    public static boolean BindServiceAsUserHelp(Context context, Intent intent, ServiceConnection serviceConnection, int flags) {
        Logger2.getInstance().debug("musichelper", TextBuilder.start(" acme ServiceHelp BindServiceAsUserHelp 29 MusicPlayer.mUserHandle=").append(MusicPlayer.mUserHandle).toString());
        if (MusicPlayer.mUserHandle == null) {
            return false;
        }
        Logger2.getInstance().debug("musichelper", new StringBuilder().append(" acme ServiceHelp launch 33 line context").append(context)
                .append(" iapIntent=").append(intent).append(" call=").append(serviceConnection)
                .append("context.bindServiceAsUser UserHandle=").append(MusicPlayer.mUserHandle).toString());
        return context.bindServiceAsUser(intent, serviceConnection, flags, MusicPlayer.mUserHandle);
    }

    /**
     * Returns nothing: a null handle or any reflection failure is only logged, so callers cannot
     * tell whether the receiver was registered.
     */
    public static void RegisterReceiverAsUserHelp(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        if (MusicPlayer.mUserHandle == null) {
            Logger2.getInstance().debug("musichelper", TextBuilder.start(" acme ServiceHelp launch broadcast error，because MusicPlayer.mUserHandle is null UserHandle=").append(MusicPlayer.mUserHandle).toString());
            return;
        }
        MyLog.e("musichelper", " acme ServiceHelp launch broadcast:context=" + context + " mBroadcastReceiver=" + broadcastReceiver
                + " filter=" + intentFilter);
        try {
            // The method is looked up on ContextWrapper, so invoke throws
            // IllegalArgumentException, caught below, if context is not a ContextWrapper.
            Class<?> cls = Class.forName("android.content.ContextWrapper");
            if (Build.VERSION.SDK_INT >= 33) {
                // Newer platforms require the receiver export flags argument
                Method method = cls.getMethod("registerReceiverAsUser", BroadcastReceiver.class, UserHandle.class, IntentFilter.class, String.class, Handler.class, Integer.TYPE);
                method.setAccessible(true);
                // The two nulls fill the permission and Handler parameters, so no sender
                // permission is required and onReceive runs on the main thread.
                method.invoke(context, broadcastReceiver, MusicPlayer.mUserHandle, intentFilter, null, null, Context.RECEIVER_EXPORTED);
                return;
            }
            Method method = cls.getMethod("registerReceiverAsUser", BroadcastReceiver.class, UserHandle.class, IntentFilter.class, String.class, Handler.class);
            method.setAccessible(true);
            method.invoke(context, broadcastReceiver, MusicPlayer.mUserHandle, intentFilter, null, null);
        } catch (Exception e) {
            Logger2.getInstance().errorWithCause("musichelper", " acme ServiceHelp launch broadcast error，registerReceiverAsUser error:", e);
        }
    }
}
