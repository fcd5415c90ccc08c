// Stand-in for the OEM framework class com.oplus.content.OplusFeatureConfigManager, written from its callers.
// There is no feature list here: a feature is present when a Java system property of its name is true
// (for example -Doplus.software.display.aod_support=true), as AppFeatureProviderUtils does.
package com.oplus.content;

public class OplusFeatureConfigManager {

    private static final OplusFeatureConfigManager sInstance = new OplusFeatureConfigManager();

    public static OplusFeatureConfigManager getInstance() {
        return sInstance;
    }

    public boolean hasFeature(String name) {
        return Boolean.getBoolean(name);
    }
}
