// Stand-in for the OEM framework class com.oplus.content.OplusFeatureConfigManager, written from its callers.
// No OEM feature is present: hasFeature answers false.
package com.oplus.content;

public class OplusFeatureConfigManager {

    private static final OplusFeatureConfigManager sInstance = new OplusFeatureConfigManager();

    public static OplusFeatureConfigManager getInstance() {
        return sInstance;
    }

    public boolean hasFeature(String name) {
        return false;
    }
}
