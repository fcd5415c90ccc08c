/*
 * Provides one shared instance through getInstance, whose createModel builds a SingleSettingModel
 * that reads and observes the named setting in the Global table.
 */
package com.renrenix.engine.model;

import ralneRia.engine.SettingsEngine;

/**
 * Serves content://global_settings_data?name=<setting>: the Settings.Global value of that name.
 */
public class GlobalSettingsModel extends SettingsEngine {
    private static final GlobalSettingsModel sInstance = new GlobalSettingsModel();

    public static GlobalSettingsModel getInstance() {
        return sInstance;
    }

    @Override
    protected SingleSettingModel createModel(String name) {
        return new SingleSettingModel(name, SingleSettingModel.TABLE_GLOBAL);
    }
}
