/*
 * A popup window that shows a list of PopupItem rows next to a point on an anchor view. setItems
 * builds the adapter and setAnchorOffsets adjusts the anchor rectangle. show() then works out the
 * visible screen area, measures every row through updateSize to size the window, and chooses where
 * to place it from the space below the anchor. While the popup is open, it watches the anchor's
 * root view for layout changes and closes itself when the root's bounds change. dismiss removes
 * that watcher again.
 */
package ralneRia.popup;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garberex.appcompat.poplist.COUIPopupWindow;
import com.support.appcompat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a list popup window which is shown after views have been clicked.
 */

public class ListPopupWindow extends COUIPopupWindow implements View.OnLayoutChangeListener {
    private Context context;
    private BaseAdapter adapter;
    private ListView listView;
    /**
     * The visible display frame clipped to the root view's screen bounds. show() rebuilds it each
     * time, and updateSize uses its width as the limit, so updateSize depends on show() having set
     * it.
     */
    private Rect windowFrame;
    private Rect anchorRect;
    private Rect rootRect;
    private View anchorView;
    /**
     * The adapter captured at show time; a later setItems replaces only the adapter field until
     * the next show.
     */
    private BaseAdapter shownAdapter;

    /**
     * A scratch array reused for both screen and in-window coordinates of the root view.
     */
    private int[] rootLocation = new int[2];
    private int[] anchorOffsetInRoot = new int[2];
    /**
     * Subtracted from the anchor's left and top and added to its right and bottom, so negative
     * values shrink the anchor rectangle inward.
     */
    private int[] anchorOffsets = new int[4];//left,top,right,bottom

    private AdapterView.OnItemClickListener itemClickListener;

    private ViewGroup contentLayout;

    /**
     * Lower bound for the content width, before padding is added.
     */
    private int minWidth;

    /**
     * Padding of the background drawable, which is added around the content when the window is
     * sized.
     */
    private Rect padding;

    /**
     * A detached list used only as the parent when measuring rows in updateSize, so the visible
     * list is never used for measuring.
     */
    private ListView measureListView;

    public ListPopupWindow(Context context) {
        super(context, null);
        this.context = context;
        List items = new ArrayList<>();
        minWidth = context.getResources().getDimensionPixelSize(R.dimen.coui_popup_list_window_min_width);
        measureListView = new ListView(context);
        measureListView.setDivider(null);
        measureListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.coui_popup_list_window_layout, null);
        listView = contentLayout.findViewById(R.id.coui_popup_list_view);
        // Reads the themed background with a resource fallback. Only the drawable's padding is
        // kept.
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{R.attr.couiPopupWindowBackground});
        Drawable drawable = a.getDrawable(0);
        if (drawable == null) {
            drawable = context.getResources().getDrawable(R.drawable.coui_popup_window_bg);
        }
        padding = new Rect();
        drawable.getPadding(padding);
        a.recycle();
        super.setExitTransition(null);
        super.setEnterTransition(null);
    }

    public ListView getListView() {
        return listView;
    }


    /**
     * width : padding + longest item width after deal with all the items and minWidth
     * height : padding + all items height
     */
    public void updateSize() {
        ListAdapter adapter = shownAdapter;
        int maxWidth = 0;
        int heightSum = 0;
        // The width limit is the frame width minus the horizontal padding, and AT_MOST lets rows
        // be narrower than that.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(windowFrame.right - windowFrame.left - padding.left - padding.right, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View itemView = adapter.getView(i, null, measureListView);//生成ListView item
            // The cast holds because the adapter inflates rows against this ListView parent
            // without attaching them, which gives them list layout params.
            AbsListView.LayoutParams lp = (AbsListView.LayoutParams) itemView.getLayoutParams();
            // Rows with a fixed height are measured at exactly that height; wrap_content rows get
            // an unspecified height so they report their natural size.
            if (lp.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY);
            } else {
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }

            itemView.measure(widthMeasureSpec, heightMeasureSpec);

            int itemWidth = itemView.getMeasuredWidth();
            int itemHeight = itemView.getMeasuredHeight();

            if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }

            heightSum += itemHeight;
        }

        // Rows measuring 120 and 180 px with a minWidth of 200 give a content width of 200.
        maxWidth = Math.max(maxWidth, minWidth);

        // The window size includes the background padding, for example 200 + 16 + 16 = 232 when
        // the side padding is 16.
        super.setWidth(maxWidth + padding.left + padding.right);
        super.setHeight(heightSum + padding.top + padding.bottom);
    }

    public void setItems(List<PopupItem> items) {
        // A null list is ignored and keeps the previous adapter. New items show only on the next
        // show().
        if (items != null) {
            adapter = new PopupListAdapter(context, items);
        }
    }

    @Override
    public void dismiss() {
        // Relies on show() having set anchorView. Clearing the content view frees contentLayout so
        // the next show can attach it again.
        anchorView.getRootView().removeOnLayoutChangeListener(this);
        setContentView(null);
        super.dismiss();
    }

    public void setAnchorOffsets(int anchorOffsetLeft, int anchorOffsetTop, int anchorOffsetRight, int anchorOffsetBottom) {
        this.anchorOffsets[0] = anchorOffsetLeft;
        this.anchorOffsets[1] = anchorOffsetTop;
        this.anchorOffsets[2] = anchorOffsetRight;
        this.anchorOffsets[3] = anchorOffsetBottom;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    /**
     * Returns silently when the anchor is null, when no items were set, or when the popup is
     * already showing.
     */
    public void show(View anchor) {
        int height;

        if (anchor == null) {
            return;
        }

        if (adapter == null) {
            return;
        }

        if (isShowing()) {
            return;
        }

        shownAdapter = adapter;
        listView.setAdapter(shownAdapter);
        if (itemClickListener != null) {
            listView.setOnItemClickListener(itemClickListener);
        }
        windowFrame = new Rect();
        anchorRect = new Rect();
        rootRect = new Rect();
        anchorView = anchor;

        // Removing the listener before adding it keeps exactly one registration across repeated
        // shows.
        anchorView.getRootView().removeOnLayoutChangeListener(this);
        anchorView.getRootView().addOnLayoutChangeListener(this);

        anchorView.getWindowVisibleDisplayFrame(windowFrame);

        anchorView.getGlobalVisibleRect(anchorRect);
        anchorView.getRootView().getGlobalVisibleRect(rootRect);

        // Applies the offsets; with the controller's values, this leaves a zero-size rectangle at
        // the tap point.
        anchorRect.left -= anchorOffsets[0];
        anchorRect.top -= anchorOffsets[1];
        anchorRect.right += anchorOffsets[2];
        anchorRect.bottom += anchorOffsets[3];

        anchorView.getRootView().getLocationOnScreen(rootLocation);

        // Global visible rectangles are relative to the window, so adding the root's screen
        // position puts them in the same screen coordinates as windowFrame.
        anchorRect.offset(rootLocation[0], rootLocation[1]);
        rootRect.offset(rootLocation[0], rootLocation[1]);

        // Keeps the frame inside both the visible display area and the root view.
        windowFrame.left = Math.max(windowFrame.left, rootRect.left);
        windowFrame.top = Math.max(windowFrame.top, rootRect.top);
        windowFrame.right = Math.min(windowFrame.right, rootRect.right);
        windowFrame.bottom = Math.min(windowFrame.bottom, rootRect.bottom);

        anchorView.getRootView().getLocationOnScreen(rootLocation);
        int rootOnScreenX = rootLocation[0];
        int rootOnScreenY = rootLocation[1];

        anchorView.getRootView().getLocationInWindow(rootLocation);
        int rootOnWindowX = rootLocation[0];
        int rootOnWindowY = rootLocation[1];

        anchorOffsetInRoot[0] = rootOnScreenX - rootOnWindowX;
        anchorOffsetInRoot[1] = rootOnScreenY - rootOnWindowY;

        // Must run after shownAdapter and windowFrame are set above, and before the window is
        // placed, because placement reads getWidth and getHeight.
        updateSize();
        super.setContentView(contentLayout);

        // The room left between the bottom of the anchor rectangle and the bottom of the frame.
        int bottomDistanceToWin = windowFrame.bottom - anchorRect.bottom;

        // Three placements follow. If the popup is taller than the room below, it is placed at a
        // fixed location when it is taller than the whole frame, or as a drop-down otherwise. When
        // it fits below, it drops down from the tap point.
        if (getHeight() > bottomDistanceToWin) {
            height = getHeight();
            int dialogHeight = windowFrame.bottom - windowFrame.top;
            if (height > dialogHeight) {
                // With the controller's offsets, -anchorOffsets[0] is the tap x. The popup is
                // centred on it but never shifted left of 0.
                int dx = Math.max(-anchorOffsets[0] - getWidth() / 2, 0);
                int dy = getHeight() - windowFrame.bottom + windowFrame.top;
                showAtLocation(anchorView, Gravity.NO_GRAVITY, dx, dy);
            } else {
                int dx = Math.max(-anchorOffsets[0] - getWidth() / 2, 0);
                int dy = -anchorOffsets[1];
                showAsDropDown(anchorView, dx, dy,Gravity.NO_GRAVITY);
            }
        } else {
            // Centres the popup on the tap x: a tap at x=300 with a 200 px window gives dx=200. dy
            // = anchorOffsets[3] is tap y minus view height, so for a 100 px view tapped at y=30
            // the popup starts 70 px above the view's bottom, at the tap.
            int dx = -anchorOffsets[0] - getWidth() / 2;
            int dy = anchorOffsets[3];
            showAsDropDown(anchorView, dx, dy,Gravity.NO_GRAVITY);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a real change of the root's bounds closes the popup; layout passes that keep the
        // same bounds leave it open.
        Rect result = new Rect(left, top, right, bottom);
        Rect last = new Rect(oldLeft, oldTop, oldRight, oldBottom);
        if (isShowing() && !result.equals(last)) {
            dismiss();
        }
    }

}
