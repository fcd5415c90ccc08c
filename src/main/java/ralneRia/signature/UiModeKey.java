/*
 * Combines the app-version key with the night-mode bits of the current configuration. Cache keys
 * therefore differ between light and dark mode as well as across app versions.
 */
package ralneRia.signature;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import ralneRia.common.ObjectsUtil;
import ralneRia.key.Key;

/**
 * 一个 {@link Key}，为以下密钥创建了一个包装器：uiMode
 */
public final class UiModeKey implements Key {

    private final int uiMode;
    private final Key wrappedKey;

    private UiModeKey(int uiMode, Key wrappedKey) {
        this.uiMode = uiMode;
        this.wrappedKey = wrappedKey;
    }

    @NonNull
    public static Key create(@NonNull Context context) {
        Key appVersionSignature = AppVersionSignature.getVersionSignature(context);
        // The mask keeps only the night bits, so other uiMode bits, such as the device type, do
        // not affect the key.
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return new UiModeKey(uiMode, appVersionSignature);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        wrappedKey.updateDiskCacheKey(messageDigest);
        // The wrapped key is digested first, followed by uiMode as 4 big-endian bytes. Changing
        // this order changes every disk key.
        messageDigest.update(ByteBuffer.allocate(4).putInt(uiMode).array());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof UiModeKey) {
            UiModeKey other = (UiModeKey) o;
            // Both the night bits and the wrapped key must match. A version change alone makes two
            // keys unequal.
            return uiMode == other.uiMode && wrappedKey.equals(other.wrappedKey);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same two values that equals compares, which keeps it consistent with equals.
        return ObjectsUtil.hash(wrappedKey, uiMode);
    }
}
