// Stand-in for the OEM wrapper com.oplus.wrapper.os.storage.StorageManager, written from its callers: it forwards to the framework's own (hidden) member.
package com.oplus.wrapper.os.storage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the framework StorageManager, listing volumes as new wrappers that forward type, path,
 * filesystem UUID and mount readability.
 */
public class StorageManager {
    private final android.os.storage.StorageManager mTarget;

    public StorageManager(android.os.storage.StorageManager target) {
        mTarget = target;
    }

    public List<VolumeInfo> getVolumes() {
        List<VolumeInfo> result = new ArrayList<>();
        for (android.os.storage.VolumeInfo info : mTarget.getVolumes()) {
            result.add(new VolumeInfo(info));
        }
        return result;
    }

    public static class VolumeInfo {
        private final android.os.storage.VolumeInfo mTarget;

        VolumeInfo(android.os.storage.VolumeInfo target) {
            mTarget = target;
        }

        public int getType() { return mTarget.getType(); }
        public File getPath() { return mTarget.getPath(); }
        public String getFsUuid() { return mTarget.getFsUuid(); }
        public boolean isMountedReadable() { return mTarget.isMountedReadable(); }
    }
}
