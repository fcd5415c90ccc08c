/*
 * Engines register ContentProviderInfo records under their ScriptContext. Once a Context is set,
 * the model registers one content observer on the setting's URI, reads the value and writes it
 * into each info's variables. setContext and registerEngine may come in either order: whichever
 * comes second starts observing and pushes the value. The last unregisterEngine removes the
 * observer, and the cached value stays for the next registration.
 */
package com.renrenix.engine.model;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import ralneRia.clock.ScriptContext;
import ralneRia.compat.Logger2;

/**
 * One system, secure or global setting bound to engine variables. Each registered info gets the
 * setting's value in all its variables (and "1" in its count variable); a change of the setting
 * pushes the new value while at least one engine is registered and a context is set.
 */
public class SingleSettingModel {
    /**
     * These table codes choose the Settings class that read and uri use; any value other than 1 or
     * 2 falls through to System.
     */
    public static final int TABLE_SYSTEM = 0;
    public static final int TABLE_SECURE = 1;
    public static final int TABLE_GLOBAL = 2;

    final String settingName;
    private final int mTable;
    /**
     * Infos are keyed by engine, so unregisterEngine drops all of an engine's infos at once. The
     * concurrent map and copy-on-write lists let reload iterate while registrations change.
     */
    private final Map<ScriptContext, List<ContentProviderInfo>> mEngines = new ConcurrentHashMap<>();
    private Context mContext;
    private SettingObserver mObserver;
    /**
     * Holds the last value read; it is null before the first successful read or when the setting
     * is absent.
     */
    private String mValue;

    public SingleSettingModel(String settingName, int table) {
        this.settingName = settingName;
        this.mTable = table;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        // The observer was registered through the old context's resolver, so it is removed before
        // the context is replaced; passing the same context keeps it.
        if (context != mContext) {
            stopObserving();
        }
        mContext = context;
        // With no engines there is nothing to notify, so observing waits for registerEngine.
        if (context != null && !mEngines.isEmpty()) {
            startObserving();
            reload(true);
        }
    }

    public void registerEngine(ScriptContext engine, ContentProviderInfo info) {
        List<ContentProviderInfo> infos = mEngines.get(engine);
        if (infos == null) {
            infos = new CopyOnWriteArrayList<>();
            mEngines.put(engine, infos);
        }
        // Registering the same info twice adds it twice, and reload pushes to each copy.
        infos.add(info);
        if (mContext != null) {
            startObserving();
            // Only the first registration with a context reads the setting; later ones push the
            // cached value without another read.
            if (mValue == null) {
                reload(false);
            }
            push(info);
        }
    }

    public void unregisterEngine(ScriptContext engine) {
        mEngines.remove(engine);
        // The observer is removed only with the last engine, and mValue is kept.
        if (mEngines.isEmpty()) {
            stopObserving();
        }
    }

    /** True when no engine is registered: the model holds nothing and waits to be used again. */
    public boolean isContextPending() {
        return mEngines.isEmpty();
    }

    /** Reads the setting again; with notify, every registered info gets the value. */
    public void reload(boolean notify) {
        Context context = mContext;
        if (context == null) {
            return;
        }
        try {
            // A failed read logs a warning, leaves the previous value in place and notifies
            // nobody.
            mValue = read(context.getContentResolver());
        } catch (Exception e) {
            Logger2.getInstance().warn("SingleSettingModel", "reload failed! name=" + settingName + " e=" + e);
            return;
        }
        if (notify) {
            for (List<ContentProviderInfo> infos : mEngines.values()) {
                for (ContentProviderInfo info : infos) {
                    push(info);
                }
            }
        }
    }

    private void push(ContentProviderInfo info) {
        // An absent setting reads as null, so every bound variable is set to the empty string.
        String value = mValue == null ? "" : mValue;
        if (info.variables != null) {
            for (String variable : info.variables) {
                if (variable != null) {
                    info.engine.getVariableManager().setValue(variable, value);
                }
            }
        }
        if (info.countName != null) {
            // The count variable is set to "1" whether or not the setting has a value.
            info.engine.getVariableManager().setValue(info.countName, "1");
        }
    }

    private String read(ContentResolver resolver) {
        switch (mTable) {
            case TABLE_SECURE:
                return Settings.Secure.getString(resolver, settingName);
            case TABLE_GLOBAL:
                return Settings.Global.getString(resolver, settingName);
            default:
                return Settings.System.getString(resolver, settingName);
        }
    }

    private Uri uri() {
        switch (mTable) {
            case TABLE_SECURE:
                return Settings.Secure.getUriFor(settingName);
            case TABLE_GLOBAL:
                return Settings.Global.getUriFor(settingName);
            default:
                return Settings.System.getUriFor(settingName);
        }
    }

    private void startObserving() {
        // The null check keeps a single observer, even though setContext and registerEngine both
        // call this.
        if (mObserver == null && mContext != null) {
            // Handing the observer a main-looper handler delivers its change callbacks on the main
            // thread.
            mObserver = new SettingObserver(this, new Handler(Looper.getMainLooper()));
            // notifyForDescendants is false, so only this exact setting URI triggers the observer.
            mContext.getContentResolver().registerContentObserver(uri(), false, mObserver);
        }
    }

    private void stopObserving() {
        if (mObserver != null && mContext != null) {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
        }
        // The field is cleared even without a context, so the next startObserving registers a new
        // observer.
        mObserver = null;
    }
}
