package ralneRia.loader;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import ralneRia.signature.ObjectKey;
import ralneRia.options.Options;

/**
 * A simple {@link ModelLoader} that returns its input as the result of {@link
 * ModelLoader#buildLoadData(Object, int, int, Options)} through a {@link DataFetcher} that only
 * returns the model itself.
 *
 * @param <Model> The type of model that will be returned.
 */
public class DirectLoader<Model> implements ModelLoader<Model, Model> {
    /**
     * One shared instance serves every model type. The loader holds no state, so this single
     * object can be cast to any type parameter.
     */
    private static final DirectLoader<?> INSTANCE = new DirectLoader<>();

    // Usage of this constructor is not necessary, since all instances of this class are identical.
    @Deprecated()
    public DirectLoader() {
    }

    // We know that we don't actually differentiate based on type so this is safe.
    @SuppressWarnings("unchecked")
    public static <T> DirectLoader<T> getInstance() {
        return (DirectLoader<T>) INSTANCE;
    }

    @Override
    public LoadData<Model> buildLoadData(@NonNull Model model, int width, int height, @NonNull Options options) {
        // The key is built from the model itself, and the fetcher hands that same object back
        // unchanged.
        return new LoadData<>(new ObjectKey(model), new DirectFetcher<>(model));
    }

    @Override
    public boolean handles(@NonNull Model model) {
        return true;
    }

    /** The factory that produces a {@link DirectLoader} that operates on the given model class. */
    public static class DirectFactory<Model> implements ModelLoaderFactory<Model, Model> {
        private static final DirectFactory<?> INSTANCE = new DirectFactory<>();

        // Usage of this constructor is not necessary, since all instances of this class are identical.
        @Deprecated()
        public DirectFactory() {
        }

        @SuppressWarnings("unchecked")
        public static <T> DirectFactory<T> getInstance() {
            return (DirectFactory<T>) INSTANCE;
        }

        @NonNull
        @Override
        public ModelLoader<Model, Model> build(ModelLoaderRegistry multiFactory) {
            return DirectLoader.getInstance();
        }
    }

    private static class DirectFetcher<Model> implements DataFetcher<Model> {

        private final Model model;

        DirectFetcher(Model model) {
            this.model = model;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataFetcher.DataCallback<? super Model> callback) {
            // Delivers the model at once on the calling thread. Nothing is opened, so cleanup and
            // cancel have nothing to release or interrupt.
            callback.onDataReady(model);
        }

        @Override
        public void cleanup() {
            // Do nothing.
        }

        @Override
        public void cancel() {
            // Do nothing.
        }

        @NonNull
        @Override
        public Class<Model> getDataClass() {
            // This is the model's runtime class, which may be a subclass of the declared Model
            // type.
            return (Class<Model>) model.getClass();
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // Reported as LOCAL because the data is the model already in memory.
            return DataSource.LOCAL;
        }
    }
}
