/*
 * Reports total and free storage bytes. getStorageInfo(Context) lists the volumes and keeps those
 * of type 0 or 1. It sums each kept volume's figures from getVolumeStorageInfo, which queries
 * StorageStatsManager by filesystem UUID and falls back to file-system queries on error. If the
 * whole scan fails, it uses StatFs on the external storage directory instead.
 */
package ralneRia.util2;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import ralneRia.util.TextBuilder;
import ralneRia.compat.Logger2;
import ralneRia.compat.SysApiCompat;
import ralneRia.compat.VolumeSnapshot;

public class StorageUtils {

    public static class StorageInfo {
        public final long totalBytes;
        public final long freeBytes;

        StorageInfo(long total, long free) {
            totalBytes = total;
            freeBytes = free;
        }
    }

    /**
     * Both sizes come from StatFs on the absolute path; nothing here catches a failure, so any
     * exception reaches the caller.
     */
    public static StorageInfo getStorageInfo(File sFile) {
        StatFs sdStatFs = new StatFs(sFile.getAbsolutePath());
        long total = sdStatFs.getTotalBytes();
        long free = sdStatFs.getFreeBytes();
        if (Logger2.debugEnabled) {
            Logger2.getInstance().debug("StorageUtils", "total=" + total + ", free=" + free + ", file=" + sFile);
        }
        return new StorageInfo(total, free);
    }

    private static StorageInfo getVolumeStorageInfo(Context context, VolumeSnapshot volume) {
        String uuidString = volume.getFsUuid();
        try {
            UUID uuid;
            // A volume without a filesystem UUID is queried as StorageManager.UUID_DEFAULT, the
            // primary internal storage.
            if (uuidString == null) {
                uuid = StorageManager.UUID_DEFAULT;
            } else {
                // A malformed UUID string throws here and takes the fallback path below.
                uuid = UUID.fromString(uuidString);
            }
            StorageStatsManager stats = context.getSystemService(
                    StorageStatsManager.class);
            return new StorageInfo(stats.getTotalBytes(uuid), stats.getFreeBytes(uuid));
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.getInstance().error("StorageUtils", TextBuilder
                    .start("getStorageInfoFromVolume StorageStatsManager query failed! ").append(e.getMessage())
                    .toString());
            // 如果获取失败，尝试从path直接查询，如果没有权限，则使用公共方法
            if (volume.isMountedReadable()) {
                File file = volume.getPath();
                return new StorageInfo(file.getTotalSpace(), file.getFreeSpace());
            } else {
                Logger2.getInstance().warn("StorageUtils", TextBuilder
                        .start("getStorageInfoFromVolume path is not readable! path=").append(volume.getPath())
                        .toString());
                return getStorageInfo(volume.getPath());
            }
        }
    }

    public static StorageInfo getStorageInfo(Context context) {
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // The cast expects an ArrayList; any other list type throws ClassCastException, and
            // the catch below turns it into the external-storage fallback.
            ArrayList<VolumeSnapshot> volumes = (ArrayList<VolumeSnapshot>) SysApiCompat.getStorageVolumes(sm);
            long totalSize = 0;
            long freeSize = 0;

            for (VolumeSnapshot volume : volumes) {
                int type = volume.getType();
                // Two counted volumes of 128 GB and 64 GB total yield 192 GB; an empty list yields
                // 0 and 0.
                if (type != 1 && type != 0) {
                    continue;
                }
                StorageInfo info = getVolumeStorageInfo(context, volume);
                totalSize += info.totalBytes;
                freeSize += info.freeBytes;
                if (Logger2.debugEnabled) {
                    Logger2.getInstance().debug("StorageUtils", "getStorageInfo type = " + type + "totalSize=" + totalSize + ", freeSize=" + freeSize);
                }
            }

            return new StorageInfo(totalSize, freeSize);
        } catch (Exception e) {
            Logger2.getInstance().error("StorageUtils",
                    TextBuilder.start("getStorageInfo failed! ").append(e.getMessage()).toString());
            return getStorageInfo(Environment.getExternalStorageDirectory());
        }
    }

}
