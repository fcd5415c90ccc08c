// Stand-in for the OEM wrapper com.oplus.wrapper.os.FileUtils, written from its callers: it forwards to the framework's own (hidden) member.
package com.oplus.wrapper.os;

public class FileUtils {
    public static int setPermissions(String path, int mode, int uid, int gid) {
        return android.os.FileUtils.setPermissions(path, mode, uid, gid);
    }
}
