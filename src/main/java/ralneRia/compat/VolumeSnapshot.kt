/*
 * Holds an immutable copy of one storage volume's type, path, filesystem UUID and mount-readable
 * flag, as built by SysApiCompat.getStorageVolumes, and compares instances by value.
 */
package ralneRia.compat

import java.io.File

class VolumeSnapshot(
    val type: Int,
    val path: File,
    val fsUuid: String?,
    val isMountedReadable: Boolean
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is VolumeSnapshot) {
            return false
        }
        if (this.type != other.type) {
            return false
        }
        if (!this.path.equals(other.path)) {
            return false
        }
        if (this.fsUuid != other.fsUuid) {
            return false
        }
        return this.isMountedReadable == other.isMountedReadable
    }

    override fun hashCode(): Int {
        // Covers the same four fields as equals; for example type 1, a null UUID and readable
        // gives ((31 + path.hashCode()) * 31 + 0) * 31 + 1, wrapping on Int overflow.
        return (((((this.type.hashCode() * 31) + this.path.hashCode()) * 31) + (this.fsUuid?.hashCode() ?: 0)) * 31) + (if (this.isMountedReadable) 1 else 0)
    }

    override fun toString(): String {
        return "VolumeInfo(type=" + this.type + ", path=" + this.path + ", fsUuid=" + this.fsUuid + ", isMountedReadable=" + this.isMountedReadable + ')'
    }
}
