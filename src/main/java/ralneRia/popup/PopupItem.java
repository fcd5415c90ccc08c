/*
 * Holds one popup row's icon, title, red-dot count, and checkable, checked and enabled flags,
 * which PopupListAdapter reads in getView. Only the two check flags can change after construction.
 */
package ralneRia.popup;

import android.graphics.drawable.Drawable;

/**
 * This class can wrap each item's attribute of the list popup window
 */

public class PopupItem {

    private Drawable icon;
    private String title;
    /**
     * The adapter maps -1 to dot mode 0, 0 to mode 1, and larger counts to mode 2. A value of -1,
     * together with not checkable, also gives the title its end margin. The constructor always
     * overwrites this initial value.
     */
    private int pointCount = -1;
    private boolean checkable;
    private boolean checked;
    private boolean enabled;

    public PopupItem(Drawable icon, String title, boolean checkable, boolean checked, int pointCount, boolean enabled) {
        this.icon = icon;
        this.title = title;
        this.checkable = checkable;
        this.checked = checked;
        this.enabled = enabled;
        this.pointCount = pointCount;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getPointCount() {
        return pointCount;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
