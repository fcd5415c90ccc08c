package ralneRia.popup3;

import android.widget.ListView;

import androidx.annotation.RestrictTo;

/**
 * A popup window that shows a list.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public interface ListPopup {
    /**
     * Shows the popup.
     */
    void show();

    /**
     * Hides the popup.
     */
    void dismiss();

    /**
     * Returns whether the popup window is showing.
     */
    boolean isShowing();

    /**
     * Returns the {@link android.widget.ListView} inside the popup window.
     *
     * @return a {@link android.widget.ListView} instance
     */
    ListView getListView();
}
