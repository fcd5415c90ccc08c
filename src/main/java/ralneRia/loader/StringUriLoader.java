package ralneRia.loader;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.InputStream;

import ralneRia.options.Options;

/**
 * Handles translating Strings of various forms into Uris so they can be passed to the wrapped
 * Uri loader.
 *
 * <p>StringUriLoader will load the given string as a file Uri if the String starts with '/',
 * otherwise it will attempt to parse the uri with {@link android.net.Uri#parse(String)} and pass
 * the resulting Uri to the wrapped uriLoader. A parsed Uri without a scheme is loaded as a file Uri.
 *
 * @param <Data> The type of data that will be loaded by the wrapped uriLoader.
 */
public class StringUriLoader<Data> implements ModelLoader<String, Data> {
    private final ModelLoader<Uri, Data> uriLoader;

    public StringUriLoader(ModelLoader<Uri, Data> uriLoader) {
        this.uriLoader = uriLoader;
    }

    /**
     * Empty strings map to no Uri and so yield null. A leading '/' is taken as an absolute file
     * path without parsing. Anything else is parsed, and a result with no scheme falls back to a
     * file Uri built from the raw string.
     */
    @Override
    public LoadData buildLoadData(
            @NonNull String model, int width, int height, @NonNull Options options) {
        Uri uri;
        if (TextUtils.isEmpty(model)) {
            uri = null;
        } else if (model.charAt(0) == '/') {
            uri = Uri.fromFile(new File(model));
        } else {
            uri = Uri.parse(model);
            String scheme = uri.getScheme();
            if (scheme == null) {
                uri = Uri.fromFile(new File(model));
            }
        }
        // Null is returned rather than thrown when the string is empty or when the wrapped loader
        // rejects the Uri.
        return uri != null && uriLoader.handles(uri)
                ? uriLoader.buildLoadData(uri, width, height, options)
                : null;
    }

    /**
     * Always true: every string is accepted here, and rejection is deferred to buildLoadData
     * returning null.
     */
    @Override
    public boolean handles(@NonNull String model) {
        return true;
    }

    /** Loads {@link java.io.InputStream}s from {@link String}s using a Uri to InputStream loader. */
    public static class StreamFactory implements ModelLoaderFactory<String, InputStream> {

        @NonNull
        @Override
        public ModelLoader<String, InputStream> build(@NonNull ModelLoaderRegistry multiFactory) {
            // Each factory wraps whatever Uri loader the registry builds for the same data type,
            // so the strings it supports follow the registered Uri loaders.
            return new StringUriLoader<>(multiFactory.build(Uri.class, InputStream.class));
        }
    }

    /**
     * Loads {@link android.os.ParcelFileDescriptor}s from {@link String}s using a Uri to
     * ParcelFileDescriptor loader.
     */
    public static class ParcelFileDescriptorFactory
            implements ModelLoaderFactory<String, ParcelFileDescriptor> {

        @NonNull
        @Override
        public ModelLoader<String, ParcelFileDescriptor> build(
                @NonNull ModelLoaderRegistry multiFactory) {
            return new StringUriLoader<>(
                    multiFactory.build(Uri.class, ParcelFileDescriptor.class));
        }
    }

    /**
     * Loads {@link android.content.res.AssetFileDescriptor}s from {@link String}s using a Uri to
     * AssetFileDescriptor loader.
     */
    public static final class AssetFileDescriptorFactory
            implements ModelLoaderFactory<String, AssetFileDescriptor> {

        @Override
        public ModelLoader<String, AssetFileDescriptor> build(
                @NonNull ModelLoaderRegistry multiFactory) {
            return new StringUriLoader<>(multiFactory.build(Uri.class, AssetFileDescriptor.class));
        }
    }
}
