/*
 * Returns one cache key per package that changes whenever the app's version code changes.
 */
package ralneRia.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import ralneRia.key.Key;
import ralneRia.util.TextBuilder;

/**
 * 静态工厂类，通过将应用程序版本代码填充到 ObjectKey 中
 * 然后将返回的对象返回给调用者
 */
public final class AppVersionSignature {

    /**
     * Keyed by package name and kept for the life of the process, so each package's key is
     * computed once.
     */
    private static final ConcurrentMap<String, Key> cache = new ConcurrentHashMap<>();

    @NonNull
    public static Key getVersionSignature(@NonNull Context context) {
        String packageName = context.getPackageName();
        Key signature = cache.get(packageName);
        if (signature == null) {
            PackageInfo info = null;
            try {
                info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("AppVersionSignature", TextBuilder.newBuilder("Cannot resolve info for" + "").append(context.getPackageName()).toString(), e);
            }
            // If the package info cannot be read, a random UUID is used. The key then differs on
            // every process start, so entries cached under earlier keys are not reused.
            String versionCode = info != null ? String.valueOf(info.versionCode) : UUID.randomUUID().toString();
            signature = new ObjectKey(versionCode);
            // Two threads may both build a key on a first call. putIfAbsent keeps the first one
            // stored, and every caller gets that one.
            Key existing = cache.putIfAbsent(packageName, signature);
            if (existing != null) {
                signature = existing;
            }
        }

        return signature;
    }

}
