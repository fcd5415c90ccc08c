/*
 * Wraps a host context so that engine code sees resources from a fixed engine package while using
 * the host context for everything else. The constructor reuses the base when it already is that
 * package; otherwise it tries to create a package context for it. getResources prefers that
 * package context and falls back to the base. getApplicationContext returns a wrapper around the
 * host's application context, and getClassLoader always returns the loader that loaded
 * EngineManager.
 */
package com.renrenix.engine.enginemanager;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import ralneRia.engine2.EngineContextWrapper;
import ralneRia.compat.Tracker;

public class EngineContext extends ContextWrapper {
    EngineContextWrapper applicationContextWrapper;
    Context enginePackageContext;

    public EngineContext(Context base, Tracker tracker) {
        super(base);
        this.enginePackageContext = null;
        Context context = base.getApplicationContext();
        // Falls back to the base when the application context is null, so the wrapper is never
        // built around null.
        this.applicationContextWrapper = new EngineContextWrapper(context != null ? context : base);
        if (base.getPackageName().equals("com.oplus.uiengine")) {
            this.enginePackageContext = base;
        } else {
            try {
                // CONTEXT_INCLUDE_CODE | CONTEXT_IGNORE_SECURITY
                this.enginePackageContext = base.createPackageContext("com.oplus.uiengine", 3);
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package is only logged; enginePackageContext stays null and
                // getResources then uses the base.
                tracker.logWarn("EngineContext", "EngineContext throw an exception " + e.getMessage());
            }
        }
        tracker.logWarn("EngineContext", "EngineContext base=" + base + " appContext=" + context + " enginePakContext=" + this.enginePackageContext);
    }

    public Context getEnginePackageContext() {
        return this.enginePackageContext;
    }

    @Override // android.content.ContextWrapper, android.content.Context
    public ClassLoader getClassLoader() {
        return EngineManager.class.getClassLoader();
    }

    @Override // android.content.ContextWrapper, android.content.Context
    public Context getApplicationContext() {
        return this.applicationContextWrapper;
    }

    @Override // android.content.ContextWrapper, android.content.Context
    public Resources getResources() {
        Context context = this.enginePackageContext;
        if (context != null) {
            return context.getResources();
        }
        return super.getResources();
    }
}
