/*
 * Provides one shared Transformation that returns each resource unchanged, ignores the requested
 * width and height, and writes nothing to the digest. getInstance casts that single stored
 * instance to the caller's type parameter. This works because transform never touches the value.
 */
package ralneRia.resource;

import android.content.Context;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

import ralneRia.transform.Transformation;
import ralneRia.engine.Resource;

public final class IdentityTransformation<T> implements Transformation<T> {
    private static final Transformation<?> IDENTITY = new IdentityTransformation<>();

    private IdentityTransformation() {
    }

    @NonNull
    public static <T> IdentityTransformation<T> getInstance() {
        return (IdentityTransformation) IDENTITY;
    }

    @Override
    @NonNull
    public Resource<T> transform(@NonNull Context context, @NonNull Resource<T> resource, int width, int height) {
        return resource;
    }

    @Override
    public void updateDigest(@NonNull MessageDigest messageDigest) {
    }
}
