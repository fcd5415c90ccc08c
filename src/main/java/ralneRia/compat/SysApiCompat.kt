/*
 * Gives the app one entry point for each hidden or system-only Android call, choosing at run time
 * between the Oplus wrapper classes and reflection on the framework class. Every method except the
 * two property shorthands first calls isOplusVersionAtLeast with its own threshold. When that
 * passes, it calls the wrapper; otherwise it looks the member up by name through ReflectUtil and
 * casts the result. When that cast yields null, it substitutes a fallback such as 0, false,
 * Int.MIN_VALUE, an empty Point or the caller's default. The object holds no state, and
 * getApplicationInfoForUser relies on getCurrentUserId, which falls back on getMyUserId.
 */
package ralneRia.compat

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.app.usage.UsageStats
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.media.AudioPlaybackConfiguration
import android.os.Build
import android.os.RemoteException
import android.os.storage.StorageManager
import android.view.View
import com.oplus.os.OplusBuild
import com.oplus.wrapper.app.ActivityThread
import com.oplus.wrapper.app.IActivityManager
import com.oplus.wrapper.media.AudioSystem
import com.oplus.wrapper.os.Debug
import com.oplus.wrapper.os.FileUtils
import com.oplus.wrapper.os.ServiceManager
import com.oplus.wrapper.os.SystemProperties
import com.oplus.wrapper.os.UserHandle
import com.oplus.wrapper.provider.Settings
import com.oplus.wrapper.view.IWindowManager
import java.io.File

object SysApiCompat {

    // The Oplus wrapper APIs are used only on Android 13+ with an Oplus SDK of at least major.minor.
    @JvmStatic
    fun isOplusVersionAtLeast(major: Int, minor: Int): Boolean {
        // Below API 33 the result is false whatever the Oplus SDK reports, so every caller takes
        // its reflection branch there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return false
        }
        // A higher major passes regardless of minor: asked for 30.15, SDK 31.0 returns true, 30.14
        // returns false and 30.15 returns true.
        if (OplusBuild.VERSION.SDK_VERSION > major) {
            return true
        }
        return OplusBuild.VERSION.SDK_VERSION == major && OplusBuild.VERSION.SDK_SUB_VERSION >= minor
    }

    @JvmStatic
    fun getDozeAlwaysOnKey(): String {
        // Both branches yield the framework's secure-setting key name; the reflection branch uses
        // a hard cast, so a null field value throws instead of falling back.
        val key = if (isOplusVersionAtLeast(30, 15)) {
            Settings.Secure.DOZE_ALWAYS_ON
        } else {
            ReflectUtil.getStaticField(android.provider.Settings.Secure::class.java, "DOZE_ALWAYS_ON") as String
        }
        return key
    }

    @JvmStatic
    fun clearViewAccessibilityFocus(view: View) {
        if (isOplusVersionAtLeast(30, 15)) {
            // The wrapper is built around the given view, so focus is cleared on that same
            // instance.
            com.oplus.wrapper.view.View(view).clearAccessibilityFocus()
        } else {
            ReflectUtil.invokeInstanceMethod(view, "clearAccessibilityFocus")
        }
    }

    @JvmStatic
    fun getAppLaunchCount2(stat: UsageStats): Int {
        // The threshold here is 27.11, lower than most methods; on the reflection path a null or
        // non-Int result counts as zero launches.
        val count = if (isOplusVersionAtLeast(   27, 11)) {
            val wrapper = com.oplus.wrapper.app.usage.UsageStats(stat)
            wrapper.appLaunchCount
        } else {
            val launchCount = ReflectUtil.invokeInstanceMethod(stat, "getAppLaunchCount") as? Int
            launchCount ?: 0
        }
        return count
    }

    @JvmStatic
    fun getCurrentApplication(): Application? {
        // The reflection branch loads ActivityThread by class name and returns null whenever the
        // invoked result is not an Application.
        val application = if (isOplusVersionAtLeast(30, 10)) {
            ActivityThread.currentApplication()
        } else {
            val clazz = Class.forName("android.app.ActivityThread")
            ReflectUtil.invokeStaticMethod(clazz, "currentApplication") as? Application
        }
        return application
    }

    @JvmStatic
    fun getApplicationInfoForUser(context: Context, pkg: String): ApplicationInfo? {
        // Looks the package up for the user reported by getCurrentUserId, not necessarily the
        // calling process's own user; the flag value 128 is wrapped in ApplicationInfoFlags as a
        // Long here.
        val applicationInfo = if (isOplusVersionAtLeast(30, 6)) {
            val packageManager = com.oplus.wrapper.content.pm.PackageManager(context.packageManager)
            packageManager.getApplicationInfoAsUser(
                pkg,
                PackageManager.ApplicationInfoFlags.of(128L),
                getCurrentUserId()
            )
        } else {
            val currentUserId = getCurrentUserId()
            val packageManager = context.packageManager
            // The same flag value 128 goes in as a plain Int, and a non-ApplicationInfo result
            // becomes null.
            val info = ReflectUtil.invokeInstanceMethod(packageManager, "getApplicationInfoAsUser", pkg, 128, currentUserId)
            info as? ApplicationInfo
        }
        return applicationInfo
    }

    @JvmStatic
    fun createUserHandle(userId: Int): android.os.UserHandle? {
        // Null can come back only from the reflection branch, when the invoked result is not a
        // UserHandle.
        val userHandle = if (isOplusVersionAtLeast(30, 4)) {
            UserHandle.of(userId)
        } else {
            val handle = ReflectUtil.invokeStaticMethod(android.os.UserHandle::class.java, "of", userId) as? android.os.UserHandle
            handle
        }
        return userHandle
    }

    @JvmStatic
    fun launchActivityAsUser(context: Context?, intent: Intent) {
        // A null context only logs a warning, and the intent is not started.
        if (context != null) {
            // Falls back to a plain start when starting as the current user fails.
            val result = runCatching {
                // The target package is pinned on the intent before either start, so the
                // user-scoped launch and the plain fallback both resolve to it; the caller's
                // intent object is changed as well.
                val packageName: String = LockUtil.getTargetPackage(context, intent)
                intent.setPackage(packageName)
                if (isOplusVersionAtLeast(30, 6)) {
                    // The explicit Unit gives this branch of the if expression a plain Unit value
                    // for runCatching.
                    com.oplus.wrapper.content.Context(context).startActivityAsUser(intent, UserHandle.CURRENT)
                    Unit
                } else {
                    ReflectUtil.invokeInstanceMethod(
                        context,
                        "startActivityAsUser",
                        intent,
                        ReflectUtil.getStaticField(android.os.UserHandle::class.java, "CURRENT") as android.os.UserHandle?
                    )
                }
            }
            // Any throwable from getTargetPackage, setPackage or the start call lands here; the
            // plain startActivity below is not wrapped, so its exceptions reach the caller.
            if (result.exceptionOrNull() != null) {
                context.startActivity(intent)
            }
        } else {
            Logger2.getInstance().warn("SysApiCompat", "startActivityAsUser: context or intent is null")
        }
    }

    @JvmStatic
    fun getUserId(userHandle: android.os.UserHandle): Int {
        // The threshold is 26.1; a failed reflective cast yields Int.MIN_VALUE instead of an id.
        val userId = if (isOplusVersionAtLeast(26, 1)) {
            UserHandle(userHandle).identifier
        } else {
            val identifier = ReflectUtil.invokeInstanceMethod(userHandle, "getIdentifier") as? Int
            identifier ?: Int.MIN_VALUE
        }
        return userId
    }

    @JvmStatic
    fun getCurrentUserId(): Int {
        // Exceptions from the wrapper and from reflection are both caught; on the reflection path
        // a null or non-Int result gives 0, not the fallback below.
        val result = runCatching {
            if (isOplusVersionAtLeast(30, 4)) {
                com.oplus.wrapper.app.ActivityManager.getCurrentUser()
            } else {
                val currentUser = ReflectUtil.invokeStaticMethod(ActivityManager::class.java, "getCurrentUser") as? Int
                currentUser ?: 0
            }
        }
        val error = result.exceptionOrNull()
        // Failures are logged with the exception message before the fallback is used.
        if (error != null) {
            Logger2.getInstance().error("SysApiCompat", "getCurrentUser error! " + error.message)
            getMyUserId()
        }
        // Both branches produce a non-null Int, so getOrNull is null only after a failure, and
        // getMyUserId then supplies the process's own user id, or Int.MIN_VALUE if its reflection
        // cast fails.
        val num = result.getOrNull()
        return num ?: getMyUserId()
    }

    @JvmStatic
    fun getMyUserId(): Int {
        val userId = if (isOplusVersionAtLeast(30, 4)) {
            UserHandle.myUserId()
        } else {
            val myUserId = ReflectUtil.invokeStaticMethod(android.os.UserHandle::class.java, "myUserId") as? Int
            myUserId ?: Int.MIN_VALUE
        }
        return userId
    }

    @JvmStatic
    fun getCallers(depth: Int): String? {
        // depth is handed unchanged to the framework's getCallers; null comes only from a failed
        // reflective cast.
        val callers = if (isOplusVersionAtLeast(30, 6)) {
            Debug.getCallers(depth)
        } else {
            ReflectUtil.invokeStaticMethod(android.os.Debug::class.java, "getCallers", depth) as? String
        }
        return callers
    }

    @SuppressLint("DiscouragedPrivateApi")
    @JvmStatic
    fun setFilePermissions(path: String?, mode: Int, uid: Int, gid: Int): Int {
        // Returns the framework's status code, or -1 from the reflection branch when the result is
        // not an Int; path may be null and is passed through unchecked.
        val permissions = if (isOplusVersionAtLeast(26, 1)) {
            FileUtils.setPermissions(path, mode, uid, gid)
        } else {
            val result = ReflectUtil.invokeStaticMethod(android.os.FileUtils::class.java, "setPermissions", path, mode, uid, gid)
            val status = result as? Int
            status ?: -1
        }
        return permissions
    }

    @JvmStatic
    fun getBaseDisplaySize(displayId: Int, point: Point) {
        if (isOplusVersionAtLeast(30, 4)) {
            // The wrapper path binds the "window" service through ServiceManager, while the
            // reflection path reaches the same service through WindowManagerGlobal.
            val windowManager = IWindowManager.Stub.asInterface(ServiceManager.getService("window"))
            windowManager.getBaseDisplaySize(displayId, point)
        } else {
            val windowManagerService = ReflectUtil.invokeStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getWindowManagerService")
            ReflectUtil.invokeInstanceMethod(windowManagerService, "getBaseDisplaySize", displayId, point)
        }
    }

    @JvmStatic
    fun getStableDisplaySize2(dm: DisplayManager): Point {
        // An unreadable reflective result gives a new Point, whose coordinates are (0, 0), so a
        // zero width and height means the size could not be read.
        val size = if (isOplusVersionAtLeast(30, 4)) {
            val wrapper = com.oplus.wrapper.hardware.display.DisplayManager(dm)
            wrapper.stableDisplaySize
        } else {
            val stableDisplaySize = ReflectUtil.invokeInstanceMethod(dm, "getStableDisplaySize") as? Point
            stableDisplaySize ?: Point()
        }
        return size
    }

    @JvmStatic
    @Throws(RemoteException::class)
    fun getConfiguration(): Configuration? {
        // The wrapper path binds the "activity" service through ServiceManager, the reflection
        // path goes through ActivityManager.getService, and the reflection branch returns null
        // when the result is not a Configuration.
        val configuration = if (isOplusVersionAtLeast(26, 1)) {
            val activityManager = IActivityManager.Stub.asInterface(ServiceManager.getService("activity"))
            activityManager.configuration
        } else {
            val activityService = ReflectUtil.invokeStaticMethod(ActivityManager::class.java, "getService")
            ReflectUtil.invokeInstanceMethod(activityService, "getConfiguration") as? Configuration
        }
        return configuration
    }

    @JvmStatic
    @Throws(android.provider.Settings.SettingNotFoundException::class, PackageManager.NameNotFoundException::class)
    fun getSystemIntForUser(contentResolver: ContentResolver, key: String, userId: Int): Int {
        // Unlike the OrDefault variant, a missing value surfaces as an exception: the reflection
        // branch turns a null or non-Int result into SettingNotFoundException naming the key. The
        // threshold is 30.6, not the 30.4 used by the OrDefault variant.
        val value = if (isOplusVersionAtLeast(30, 6)) {
            Settings.System.getIntForUser(contentResolver, key, userId)
        } else {
            val number = ReflectUtil.invokeStaticMethod(android.provider.Settings.System::class.java, "getIntForUser", contentResolver, key, userId) as? Int
            number ?: throw android.provider.Settings.SettingNotFoundException("key:$key Not Found")
        }
        return value
    }

    @JvmStatic
    fun getSystemIntForUserOrDefault(contentResolver: ContentResolver, key: String, default: Int, userId: Int): Int {
        // The default is passed to the framework call and is also reused when the reflective
        // result is not an Int.
        val value = if (isOplusVersionAtLeast(30, 4)) {
            Settings.System.getIntForUser(contentResolver, key, default, userId)
        } else {
            val number = ReflectUtil.invokeStaticMethod(android.provider.Settings.System::class.java, "getIntForUser", contentResolver, key, default, userId) as? Int
            number ?: default
        }
        return value
    }

    @JvmStatic
    fun getSystemStringForUser(contentResolver: ContentResolver, name: String, userId: Int): String? {
        val value = if (isOplusVersionAtLeast(30, 6)) {
            Settings.System.getStringForUser(contentResolver, name, userId)
        } else {
            ReflectUtil.invokeStaticMethod(android.provider.Settings.System::class.java, "getStringForUser", contentResolver, name, userId) as? String
        }
        return value
    }

    @JvmStatic
    fun writeSystemStringForUser(resolver: ContentResolver?, name: String?, value: String?, userId: Int): Boolean {
        // The reflection branch reports false for any non-Boolean result, so false covers both a
        // rejected write and a failed lookup.
        val written = if (isOplusVersionAtLeast(30, 6)) {
            Settings.System.putStringForUser(resolver, name, value, userId)
        } else {
            val result = ReflectUtil.invokeStaticMethod(android.provider.Settings.System::class.java, "putStringForUser", resolver, name, value, userId)
            val success = result as? Boolean
            success ?: false
        }
        return written
    }

    @JvmStatic
    fun putSystemIntForUser(contentResolver: ContentResolver, key: String, value: Int, userId: Int) {
        // Nothing is returned, so callers cannot tell whether the write took effect.
        if (isOplusVersionAtLeast(30, 4)) {
            Settings.System.putIntForUser(contentResolver, key, value, userId)
        } else {
            ReflectUtil.invokeStaticMethod(android.provider.Settings.System::class.java, "putIntForUser", contentResolver, key, value, userId)
        }
    }

    @JvmStatic
    fun getStorageVolumes(sm: StorageManager): List<VolumeSnapshot> {
        // Copies each volume's type, path, filesystem UUID and readable flag into a
        // VolumeSnapshot, so callers never handle the hidden volume type; order follows the list
        // the storage manager returns.
        val snapshots = ArrayList<VolumeSnapshot>()
        if (isOplusVersionAtLeast(30, 15)) {
            val oplusStorageManager = com.oplus.wrapper.os.storage.StorageManager(sm)
            val volumes = oplusStorageManager.volumes
            volumes.forEach { volumeInfo ->
                val type = volumeInfo.type
                val path = volumeInfo.path
                val fsUuid = volumeInfo.fsUuid
                val isMountedReadable = volumeInfo.isMountedReadable
                snapshots.add(VolumeSnapshot(type, path, fsUuid, isMountedReadable))
            }
        } else {
            // This is a hard cast, so a null or non-List result throws here instead of producing
            // an empty list.
            val volumes = ReflectUtil.invokeInstanceMethod(sm, "getVolumes") as List<*>
            volumes.forEach { volumeInfo ->
                val type = (ReflectUtil.invokeInstanceMethod(volumeInfo, "getType") as? Int) ?: 0
                val path = (ReflectUtil.invokeInstanceMethod(volumeInfo, "getPath") as? File) ?: File("")
                val fsUuid = ReflectUtil.invokeInstanceMethod(volumeInfo, "getFsUuid") as? String
                val isMountedReadable = (ReflectUtil.invokeInstanceMethod(volumeInfo, "isMountedReadable") as? Boolean) ?: false
                snapshots.add(VolumeSnapshot(type, path, fsUuid, isMountedReadable))
            }
        }
        return snapshots
    }

    @JvmStatic
    fun getLongProperty(property: String, defaultValue: Long): Long {
        // defaultValue is passed to the framework and also used when the reflective result is not
        // a Long.
        val value = if (isOplusVersionAtLeast(26, 1)) {
            SystemProperties.getLong(property, defaultValue)
        } else {
            val clazz = Class.forName("android.os.SystemProperties")
            val number = ReflectUtil.invokeStaticMethod(clazz, "getLong", property, defaultValue) as? Long
            number ?: defaultValue
        }
        return value
    }

    @JvmStatic
    fun getBooleanProperty(property: String): Boolean {
        // Delegates with false as the default.
        return getBooleanPropertyOr(property, false)
    }

    @JvmStatic
    fun getBooleanPropertyOr(property: String, defaultValue: Boolean): Boolean {
        val value = if (isOplusVersionAtLeast(26, 1)) {
            SystemProperties.getBoolean(property, defaultValue)
        } else {
            val clazz = Class.forName("android.os.SystemProperties")
            val result = ReflectUtil.invokeStaticMethod(clazz, "getBoolean", property, defaultValue)
            val flag = result as? Boolean
            flag ?: defaultValue
        }
        return value
    }

    @JvmStatic
    fun getStringProperty(property: String): String? {
        // Delegates with a null default.
        return getStringPropertyOr(property, null)
    }

    @JvmStatic
    fun getStringPropertyOr(property: String, defaultValue: String?): String? {
        val value = if (isOplusVersionAtLeast(26, 1)) {
            SystemProperties.get(property, defaultValue)
        } else {
            val clazz = Class.forName("android.os.SystemProperties")
            ReflectUtil.invokeStaticMethod(clazz, "get", property, defaultValue) as? String
                ?: defaultValue
        }
        return value
    }

    @JvmStatic
    fun isPlaybackActive(arg: AudioPlaybackConfiguration): Boolean {
        // Through reflection, anything other than a Boolean from isActive counts as inactive.
        val isActive = if (isOplusVersionAtLeast(30, 4)) {
            val wrapper = com.oplus.wrapper.media.AudioPlaybackConfiguration(arg)
            wrapper.isActive
        } else {
            val result = ReflectUtil.invokeInstanceMethod(arg, "isActive")
            val active = result as? Boolean
            active ?: false
        }
        return isActive
    }

    @SuppressLint("DiscouragedPrivateApi")
    @JvmStatic
    fun isStreamActive(stream: Int): Boolean {
        // The second argument 0 is passed identically on both paths; a non-Boolean reflective
        // result counts as inactive.
        val active = if (isOplusVersionAtLeast(30, 4)) {
            AudioSystem.isStreamActive(stream, 0)
        } else {
            val clazz = Class.forName("android.media.AudioSystem")
            ReflectUtil.invokeStaticMethod(clazz, "isStreamActive", stream, 0) as? Boolean
                ?: false
        }
        return active
    }
}
