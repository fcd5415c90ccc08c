// Stand-in for the OEM framework class android.content.res.OplusBaseConfiguration, written from its callers.
// A plain Configuration is never one, so LockUtil falls back to the system property.
package android.content.res;

import oplus.content.res.OplusExtraConfiguration;

public class OplusBaseConfiguration {

    public OplusExtraConfiguration getOplusExtraConfiguration() {
        return null;
    }
}
