package ralneRia.inputmethod;

import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.annotation.NonNull;

public final class InputConnectionCompat {

    /**
     * Creates a new {@link InputConnection} by wrapping an existing {@link InputConnection} and
     * associating with the given {@link OnCommitContentListener}, which will be called when
     * {@link InputConnection#commitContent(InputContentInfo, int, Bundle)} is called.
     *
     * @param inputConnection The original {@link InputConnection} that will receive all the IME
     *                        method calls other than
     *                        {@link InputConnection#commitContent(InputContentInfo, int, Bundle)}.
     * @param editorInfo      The editor information that is being connected to.
     * @param onCommitContent {@link OnCommitContentListener} that is called when
     *                        {@link InputConnection#commitContent(InputContentInfo, int, Bundle)}
     *                        is called.
     * @return A newly wrapped {@link InputConnection}.
     */
    public static @NonNull InputConnection createInputConnection(
            @NonNull InputConnection inputConnection,
            @NonNull EditorInfo editorInfo,
            @NonNull OnCommitContentListener onCommitContent) {
        // With mutable false, setTarget on this wrapper throws, so the wrapped connection stays
        // fixed.
        return new InputConnectionWrapper(inputConnection, /*mutable=*/false) {
            @Override
            public boolean commitContent(InputContentInfo inputContentInfo, int flags,
                                         Bundle opts) {
                // The listener gets the first chance; returning true ends the call without
                // reaching the wrapped connection. A null inputContentInfo reaches it as null.
                if (onCommitContent.onCommitContent(InputContentInfoCompat.wrap(inputContentInfo),
                        flags, opts)) {
                    return true;
                }
                // Unhandled content falls through to the wrapped connection, which keeps the
                // platform's default result.
                return super.commitContent(inputContentInfo, flags, opts);
            }
        };
    }

    /**
     * An interface to receive {@link InputContentInfo}.
     */
    public interface OnCommitContentListener {
        /**
         * A callback method to called when
         * {@link InputConnection#commitContent(InputContentInfo, int, Bundle)} is called.
         *
         * @param inputContentInfo Content to be inserted.
         * @param flags            Flags of the content insertion.
         * @param opts             Optional bundle data.
         * @return {@code true} if the content was handled.
         */
        boolean onCommitContent(InputContentInfoCompat inputContentInfo, int flags,
                                Bundle opts);
    }

}
