/*
 * Keeps a URI-to-provider table for one script engine and routes each content-provider
 * registration to a provider. registerContentProvider resolves the URI by exact match, then by
 * prefix, then by a weather fallback. It gives the provider the engine's application context and
 * registers a new ContentProviderInfo. refresh asks every provider to update, and onDestroy
 * unregisters the engine from all of them before emptying the table.
 */
package com.renrenix.engine.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

import ralneRia.clock.ScriptContext;
import ralneRia.engine.Engine2;

public class ProviderRegistry {
    protected final ScriptContext mEngine;
    /**
     * Adding the same URI twice replaces the earlier provider.
     */
    protected final HashMap<String, Engine2> mUriModel = new HashMap<>();

    public ProviderRegistry(ScriptContext engine) {
        this.mEngine = engine;
    }

    public void addProvider(String uri, Engine2 dataProvider) {
        this.mUriModel.put(uri, dataProvider);
    }

    public Engine2 getProvider(String uri) {
        return this.mUriModel.get(uri);
    }

    public void onDestroy() {
        for (Engine2 provider : this.mUriModel.values()) {
            provider.unregisterEngine(this.mEngine);
        }
        this.mUriModel.clear();
    }

    public void refresh() {
        for (Engine2 provider : this.mUriModel.values()) {
            provider.updateAll();
        }
    }

    public void registerContentProvider(String uri, String condition, String[] columns, String where, String whereExp, String[] args, String order, String countName, String[] variables, String[] variableColumns, String[] columnTypes) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        Engine2 provider = getProvider(uri);
        if (provider == null) {
            // fall back to the first registered prefix of the uri
            Iterator<String> it = this.mUriModel.keySet().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                String key = it.next();
                if (!TextUtils.isEmpty(key) && uri.startsWith(key)) {
                    provider = getProvider(key);
                    break;
                }
            }
            if (provider == null && uri.contains("weather")) {
                provider = getProvider("content://weather/weather");
            }
        }
        if (provider == null) {
            return;
        }
        // The context is set before registration so the provider can start querying as soon as the
        // info arrives.
        provider.setContext(this.mEngine.getApplicationContext());
        provider.registerEngine(this.mEngine, new ContentProviderInfo(this.mEngine, uri, condition, columns, where, whereExp, args, order, countName, variables, variableColumns, columnTypes));
    }
}
