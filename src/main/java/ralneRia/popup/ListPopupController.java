/*
 * Ties a clickable anchor view to a list popup. show() loads the items into the popup window and
 * builds a click tracker, but does not open anything itself. The tracker's callback turns each tap
 * position into anchor offsets and then opens the popup at that point. The tracker listens only
 * after setClickEnabled(true), so show() must run before setClickEnabled has any effect.
 */
package ralneRia.popup;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * Popup display controller after a view click.
 */

public class ListPopupController {

    private final ListPopupWindow popupWindow;

    private ViewClickTracker clickTracker;

    public ListPopupController(Context context) {
        popupWindow = new ListPopupWindow(context);
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void show(@NonNull View anchor, ArrayList<PopupItem> items) {
        // An empty list returns here, so earlier items and any earlier tracker stay as they were.
        if (items.size() <= 0) {
            return;
        }
        this.popupWindow.setItems(items);
        this.popupWindow.a(true);
        anchor.setClickable(true);
        anchor.setLongClickable(true);
        this.clickTracker = new ViewClickTracker(anchor, new ViewClickTracker.OnClickPositionListener() {
            @Override
            public void onClickPosition(View view, int x, int y) {
                // ListPopupWindow.show subtracts the first two offsets from the anchor's left and
                // top and adds the last two to its right and bottom, which collapses the anchor
                // rectangle to the tap point. For a 200x100 view tapped at (50,30), the offsets
                // are (-50,-30,-150,-70), and left+50 = right-150 and top+30 = bottom-70.
                popupWindow.setAnchorOffsets(-x, -y,x - view.getWidth(), y - view.getHeight());
                popupWindow.show(view);
            }
        });
    }

    /**
     * Does nothing until show() has created the tracker. Each later show() builds a new tracker,
     * so this must be called again after it.
     */
    public void setClickEnabled(boolean enabled){
        if (clickTracker != null) {
            if (enabled) {
                clickTracker.attach();
            } else {
                clickTracker.detach();
            }
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.popupWindow.setOnItemClickListener(itemClickListener);
    }
}
