/*
 * Provides one shared instance through getInstance, whose createModel builds a SingleSettingModel
 * that reads and observes the named setting in the System table.
 */
package com.renrenix.engine.model;

import ralneRia.engine.SettingsEngine;

/**
 * Serves content://system_settings_data?name=<setting>: the Settings.System value of that name.
 */
public class SystemSettingsModel extends SettingsEngine {
    private static final SystemSettingsModel sInstance = new SystemSettingsModel();

    public static SystemSettingsModel getInstance() {
        return sInstance;
    }

    @Override
    protected SingleSettingModel createModel(String name) {
        return new SingleSettingModel(name, SingleSettingModel.TABLE_SYSTEM);
    }
}
