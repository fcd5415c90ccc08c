/*
 * Adapts http and https Uri models to UrlModel loading. buildLoadData turns the Uri into a
 * UrlModel built from its string form. It passes that UrlModel, with the same size and options, to
 * the wrapped loader, which decides the cache key and fetcher. StreamFactory obtains the wrapped
 * UrlModel-to-InputStream loader from the registry.
 */
package ralneRia.loader;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import ralneRia.options.Options;

/**
 * Translates http and https Uri models into {@link UrlModel}s and passes them to the wrapped
 * url loader.
 */
public class HttpUrlLoader<Data> implements ModelLoader<Uri, Data> {
    private static final Set<String> SUPPORTED_SCHEMES = Collections
            .unmodifiableSet(new HashSet<>(Arrays.asList("http", "https")));
    private final ModelLoader<UrlModel, Data> urlLoader;

    public HttpUrlLoader(ModelLoader<UrlModel, Data> urlLoader) {
        this.urlLoader = urlLoader;
    }

    @Override
    public LoadData<Data> buildLoadData(
            @NonNull Uri uri, int width, int height, @NonNull Options options) {
        UrlModel url = new UrlModel(uri.toString());
        return urlLoader.buildLoadData(url, width, height, options);
    }

    @Override
    public boolean handles(@NonNull Uri uri) {
        // The scheme match is exact and case-sensitive, so "HTTP" is rejected; a Uri with no
        // scheme yields null, which the set never contains.
        return SUPPORTED_SCHEMES.contains(uri.getScheme());
    }

    /** Factory for {@link InputStream}s. */
    public static class StreamFactory implements ModelLoaderFactory<Uri, InputStream> {
        @NonNull
        @Override
        public ModelLoader<Uri, InputStream> build(ModelLoaderRegistry multiFactory) {
            return new HttpUrlLoader<>(multiFactory.build(UrlModel.class, InputStream.class));
        }
    }
}
