package ralneRia.inputmethod;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

/**
 * The only impl is Api25Impl, so the getters cast impl to it. wrap is the sole way in, since the
 * constructor is private.
 */
public final class InputContentInfoCompat {
    private final InputContentInfoImpl impl;

    private InputContentInfoCompat(@NonNull InputContentInfoImpl impl) {
        this.impl = impl;
    }

    @Nullable
    public static InputContentInfoCompat wrap(@Nullable Object inputContentInfo) {
        if (inputContentInfo == null) {
            return null;
        }
        // A non-null argument that is not an InputContentInfo throws ClassCastException in the
        // Api25Impl constructor.
        return new InputContentInfoCompat(new Api25Impl(inputContentInfo));
    }

    /**
     * @return the content URI of the wrapped content info.
     */
    @NonNull
    public Uri getContentUri() {
        return ((Api25Impl) impl).inputContentInfo.getContentUri();
    }

    /**
     * @return the description of the wrapped content info.
     */
    @NonNull
    public ClipDescription getDescription() {
        return ((Api25Impl) impl).inputContentInfo.getDescription();
    }

    /**
     * @return the optional link URI of the wrapped content info.
     */
    @Nullable
    public Uri getLinkUri() {
        return ((Api25Impl) impl).inputContentInfo.getLinkUri();
    }

    /**
     * Requests read permission for the content URI.
     */
    public void requestPermission() {
        // Delegates to the platform, which grants temporary read access to the content URI.
        impl.requestPermission();
    }

    /**
     * @return {@link Object} which represents this {@link InputContentInfoCompat} instance.
     */
    @Nullable
    public Object getRawInfo() {
        return impl.getContentInfo();
    }

    /**
     * InputContentInfo exists only from API 25, so this class must not load on older releases.
     */
    @RequiresApi(25)
    private static final class Api25Impl implements InputContentInfoImpl {
        @NonNull
        final InputContentInfo inputContentInfo;

        Api25Impl(@NonNull Object inputContentInfo) {
            this.inputContentInfo = (InputContentInfo) inputContentInfo;
        }

        @Nullable
        @Override
        public Object getContentInfo() {
            return inputContentInfo;
        }

        @Override
        public void requestPermission() {
            inputContentInfo.requestPermission();
        }
    }

    private interface InputContentInfoImpl {
        @Nullable
        Object getContentInfo();

        void requestPermission();
    }
}
