/*
 * Provides one shared instance through getInstance, whose createModel builds a SingleSettingModel
 * that reads and observes the named setting in the Secure table.
 */
package com.renrenix.engine.model;

import ralneRia.engine.SettingsEngine;

/**
 * Serves content://secure_settings_data?name=<setting>: the Settings.Secure value of that name.
 */
public class SecureSettingsModel extends SettingsEngine {
    private static final SecureSettingsModel sInstance = new SecureSettingsModel();

    public static SecureSettingsModel getInstance() {
        return sInstance;
    }

    @Override
    protected SingleSettingModel createModel(String name) {
        return new SingleSettingModel(name, SingleSettingModel.TABLE_SECURE);
    }
}
