package ralneRia.loader;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.data.AssetFileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.FileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.StreamLocalUriFetcher;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import ralneRia.signature.ObjectKey;
import ralneRia.options.Options;

/**
 * Loads resources from {@link Uri}s using specific {@link DataFetcher}s.
 *
 * <p>Only supports {@code file://...},
 * {@code  content://...} and {@code android.resource://...} Uris.
 *
 * @param <Data> The type of the data returned by the built {@link DataFetcher}.
 */
public class UriLoader<Data> implements ModelLoader<Uri, Data> {

    /**
     * Only these three schemes pass handles(). Matching is exact and case-sensitive. A Uri with no
     * scheme gives null, which is never in the set.
     */
    private static final Set<String> SUPPORTED_SCHEMES =
            Collections.unmodifiableSet(
                    new HashSet<String>(Arrays.asList("file", "content", "android.resource")));

    private final UriDataFetcherFactory<Data> dataFetcherFactory;

    public UriLoader(UriDataFetcherFactory<Data> dataFetcherFactory) {
        this.dataFetcherFactory = dataFetcherFactory;
    }

    @Override
    public LoadData<Data> buildLoadData(
            @NonNull Uri uri, int width, int height, @NonNull Options options) {
        // The scheme is not checked again here, so callers should call handles() first, as
        // StringUriLoader does. The key is built from the Uri.
        return new LoadData<>(new ObjectKey(uri), dataFetcherFactory.build(uri));
    }

    @Override
    public boolean handles(@NonNull Uri uri) {
        return SUPPORTED_SCHEMES.contains(uri.getScheme());
    }

    /** Factory for producing {@link DataFetcher}s from {@link Uri}s. */
    public interface UriDataFetcherFactory<Data> {
        /**
         * Builds a fetcher for a single Uri. The factories below create a new fetcher on every
         * call.
         */
        DataFetcher<Data> build(Uri uri);
    }

    /**
     * Loads {@link InputStream}s from {@link Uri}s.
     */
    public static class StreamFactory implements ModelLoaderFactory<Uri, InputStream>,
            UriDataFetcherFactory<InputStream> {

        private final ContentResolver contentResolver;
        /**
         * @param contentResolver The ContentResolver used to obtain {@link
         *                        InputStream}s from {@link Uri}s.
         */
        public StreamFactory(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        @Override
        public DataFetcher<InputStream> build(Uri uri) {
            // A new fetcher is created for every Uri, and every fetcher reads through the one
            // ContentResolver held by this factory.
            return new StreamLocalUriFetcher(contentResolver, uri);
        }

        @NonNull
        @Override
        public ModelLoader<Uri, InputStream> build(ModelLoaderRegistry multiFactory) {
            // The factory serves as its own UriDataFetcherFactory, so the registry argument is not
            // used. Every loader built here shares this factory's ContentResolver.
            return new UriLoader<>(this);
        }
    }

    /**
     * Loads {@link android.os.ParcelFileDescriptor}s from {@link Uri}s.
     */
    public static class ParcelFileDescriptorFactory
            implements
            ModelLoaderFactory<Uri, ParcelFileDescriptor>,
            UriDataFetcherFactory<ParcelFileDescriptor> {

        private final ContentResolver contentResolver;

        /**
         * @param contentResolver The ContentResolver used to obtain {@link
         *                        ParcelFileDescriptor}s from {@link Uri}s.
         */
        public ParcelFileDescriptorFactory(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        @Override
        public DataFetcher<ParcelFileDescriptor> build(Uri uri) {
            // Same pattern as StreamFactory: one new fetcher per Uri, sharing this factory's
            // ContentResolver.
            return new FileDescriptorLocalUriFetcher(contentResolver, uri);
        }

        @NonNull
        @Override
        public ModelLoader<Uri, ParcelFileDescriptor>
        build(ModelLoaderRegistry multiFactory) {
            return new UriLoader<>(this);
        }
    }

    /**
     * Loads {@link AssetFileDescriptor}s from {@link Uri}s.
     */
    public static final class AssetFileDescriptorFactory
            implements ModelLoaderFactory<Uri, AssetFileDescriptor>,
            UriDataFetcherFactory<AssetFileDescriptor> {

        private final ContentResolver contentResolver;

        /**
         * @param contentResolver The ContentResolver used to obtain {@link
         *                        AssetFileDescriptor}s from {@link Uri}s.
         */
        public AssetFileDescriptorFactory(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        @Override
        public DataFetcher<AssetFileDescriptor> build(Uri uri) {
            // Same pattern again: one new fetcher per Uri, all of them reading through the one
            // shared ContentResolver.
            return new AssetFileDescriptorLocalUriFetcher(contentResolver, uri);
        }

        @Override
        public ModelLoader<Uri, AssetFileDescriptor> build(ModelLoaderRegistry multiFactory) {
            return new UriLoader<>(this);
        }
    }
}
