/*
 * Wraps any non-null object as a cache key. It feeds the object's toString into disk-cache digests
 * and delegates equality and hashing to the object itself.
 */
package ralneRia.signature;

import androidx.annotation.NonNull;

import java.security.MessageDigest;
import java.util.Objects;

import ralneRia.key.Key;
import ralneRia.util.TextBuilder;

/**
 * 一个密钥{@link Key}，它通过以下方式更新消息摘要
 * 摘要是 {@link Object#toString()} 返回的字符串摘要。用户
 * 应确保 {@code toString()} 返回的字符串在需要唯一性的任何地方都是唯一的
 */
public final class ObjectKey implements Key {

    private final Object object;

    public ObjectKey(@NonNull Object object) {
        // Null is rejected at construction, so the later methods never null-check.
        this.object = Objects.requireNonNull(object, "Argument must not be null");
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Only toString feeds the digest, while equals and hashCode below use the object's own
        // methods, so the disk key and in-memory equality can differ.
        messageDigest.update(object.toString().getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) o;
            return object.equals(other.object);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return object.hashCode();
    }

    @Override
    public String toString() {
        return TextBuilder.newBuilder("ObjectKey{" + "object=")
                .append(object)
                .append('}')
                .toString();
    }

}
