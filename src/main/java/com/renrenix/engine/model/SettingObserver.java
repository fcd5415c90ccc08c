/*
 * Reloads a SingleSettingModel whenever the watched setting changes; callbacks are delivered on
 * the handler given at construction.
 */
package com.renrenix.engine.model;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import androidx.annotation.Nullable;

import ralneRia.compat.Logger2;

class SettingObserver extends ContentObserver {
    final SingleSettingModel model;

    SettingObserver(SingleSettingModel model, Handler handler) {
        super(handler);
        this.model = model;
    }

    @Override // android.database.ContentObserver
    public void onChange(boolean selfChange, @Nullable Uri uri) {
        if (Logger2.debugEnabled) {
            Logger2.getInstance().debug("SingleSettingModel", "on settings changed! name=" + this.model.settingName + " uri=" + uri);
        }
        // Always asks for a reload with true, whatever selfChange was.
        this.model.reload(true);
    }
}
