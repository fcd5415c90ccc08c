/*
 * Builds the row views for ListPopupWindow's list from PopupItem objects. The constructor reads
 * dimensions, font scale and theme colours once. getView reuses row views through a ViewHolder
 * stored in each row's tag. It then sets row padding so that extra space appears only at the
 * list's top and bottom, and configures the red dot, icon, title margins, text style and checkbox
 * for each item.
 */
package ralneRia.popup;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garberex.appcompat.reddot.COUIHintRedDot;
import com.support.appcompat.R;

import java.util.List;

import ralneRia.font.FontScaleUtils;

/**
 * This class is adapter for ListView of {@link ListPopupWindow}.
 */

public class PopupListAdapter extends BaseAdapter {

    private Context context;
    private List<PopupItem> items;

    /**
     * Extra padding applied only at the outer top and bottom of the whole list.
     */
    private int verticalPadding;
    private int itemPaddingVertical;
    private int minItemHeight;
    /**
     * Minimum row width applied while a row shows a checkbox.
     */
    private int minWidthWithCheckbox;
    private int titleMarginNoIcon;
    private int titleMarginStart;
    private int titleMarginEnd;
    /**
     * Pixel size of the title text, scaled by fontScale in getView.
     */
    private float titleTextSize;
    private float fontScale;

    private View.AccessibilityDelegate accessibilityDelegate;
    private ColorStateList textColor;
    private int selectedTextColor;

    public PopupListAdapter(Context context, List<PopupItem> items) {
        this.context = context;
        this.items = items;

        Resources resources = context.getResources();
        verticalPadding = resources.getDimensionPixelSize(R.dimen.coui_popup_list_padding_vertical);
        itemPaddingVertical = resources.getDimensionPixelSize(R.dimen.coui_popup_list_window_item_padding_top_and_bottom);
        minItemHeight = resources.getDimensionPixelSize(R.dimen.coui_popup_list_window_item_min_height);
        minWidthWithCheckbox = resources.getDimensionPixelOffset(R.dimen.coui_popup_list_window_content_min_width_with_checkbox);
        titleMarginNoIcon = context.getResources().getDimensionPixelSize(R.dimen.coui_popup_list_window_item_title_margin_with_no_icon);
        titleMarginStart = context.getResources().getDimensionPixelSize(R.dimen.coui_popup_list_window_item_title_margin_left);
        titleMarginEnd = context.getResources().getDimensionPixelSize(R.dimen.coui_popup_list_window_item_title_margin_right);
        titleTextSize = context.getResources().getDimensionPixelSize(R.dimen.coui_popup_list_window_item_title_text_size);
        fontScale = context.getResources().getConfiguration().fontScale;
        // Replaces the class name reported for each checkbox's accessibility node.
        accessibilityDelegate = new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName("");
            }
        };

        // Index 0 is the title colour list, with a resource fallback when it is missing; index 1
        // is the colour for checked rows, with a default value.
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.couiPopupListWindowTextColor, R.attr.couiColorPrimaryTextOnPopup});
        textColor = a.getColorStateList(0);
        selectedTextColor = a.getColor(1, context.getResources().getColor(R.color.coui_popup_list_selected_text_color));
        if (textColor == null) {
            textColor = context.getResources().getColorStateList(R.color.coui_popup_list_window_text_color_light);
        }
        a.recycle();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating against the parent without attaching gives the row list layout params,
            // which ListPopupWindow.updateSize casts.
            convertView = LayoutInflater.from(context).inflate(R.layout.coui_popup_list_window_item, parent, false);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.popup_list_window_item_icon);
            viewHolder.title = (TextView) convertView.findViewById(R.id.popup_list_window_item_title);
            LinearLayout content = (LinearLayout) convertView.findViewById(R.id.content);
            viewHolder.redDot = (COUIHintRedDot) convertView.findViewById(R.id.red_dot);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

            if (viewHolder.checkBox != null) {
                viewHolder.checkBox.setAccessibilityDelegate(accessibilityDelegate);
            }

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //set View's height of item in PopupListWindow
        if (getCount() == 1) {
            convertView.setMinimumHeight(minItemHeight + verticalPadding * 2);
            convertView.setPadding(0, itemPaddingVertical + verticalPadding, 0, itemPaddingVertical + verticalPadding);
        } else if (position == 0) {
            convertView.setMinimumHeight(minItemHeight + verticalPadding);
            convertView.setPadding(0, itemPaddingVertical + verticalPadding, 0, itemPaddingVertical);
        } else if (position == getCount() - 1) {
            convertView.setMinimumHeight(minItemHeight + verticalPadding);
            convertView.setPadding(0, itemPaddingVertical, 0, itemPaddingVertical + verticalPadding);
        } else {
            convertView.setMinimumHeight(minItemHeight);
            convertView.setPadding(0, itemPaddingVertical, 0, itemPaddingVertical);
        }

        final boolean enabled = items.get(position).isEnabled();
        convertView.setEnabled(enabled);

        PopupItem poppItem = (PopupItem) items.get(position);

        COUIHintRedDot pointView = viewHolder.redDot;
        pointView.setPointNumber(poppItem.getPointCount());
        // A count of -1 selects mode 0 without touching visibility. A count of 0 shows mode 1, and
        // any other count shows mode 2 with the number set above.
        switch (poppItem.getPointCount()) {
            case -1:
                pointView.setPointMode(0);
                break;
            case 0:
                pointView.setPointMode(1);
                pointView.setVisibility(View.VISIBLE);
                break;
            default:
                pointView.setPointMode(2);
                pointView.setVisibility(View.VISIBLE);
                break;
        }

        ImageView pointIcon = viewHolder.icon;
        TextView pointText = viewHolder.title;
        PopupItem pointItem = (PopupItem) items.get(position);
        LinearLayout.LayoutParams titleLp = (LinearLayout.LayoutParams) pointText.getLayoutParams();
        //if no headpic, move pointText to start
        if (pointItem.getIcon() == null) {
            pointIcon.setVisibility(View.GONE);
            titleLp.setMarginStart(titleMarginNoIcon);
            // The title keeps an end margin only when nothing follows it, meaning no red dot and
            // no checkbox. Otherwise the trailing widget sits right after the text.
            if (pointItem.getPointCount() == -1 && !pointItem.isCheckable()) {
                titleLp.setMarginEnd(titleMarginNoIcon);
            } else {
                titleLp.setMarginEnd(0);
            }
        } else {
            pointIcon.setVisibility(View.VISIBLE);
            titleLp.setMarginStart(titleMarginStart);
            if (pointItem.getPointCount() == -1 && !pointItem.isCheckable()) {
                titleLp.setMarginEnd(titleMarginEnd);
            } else {
                titleLp.setMarginEnd(0);
            }
            if (pointItem.getIcon() != null) {
                pointIcon.setImageDrawable(pointItem.getIcon());
            } else {
                pointIcon.setImageDrawable(context.getResources().getDrawable(0));
            }
        }
        pointText.setLayoutParams(titleLp);

        TextView title = viewHolder.title;
        PopupItem item = (PopupItem) items.get(position);
        title.setEnabled(enabled);
        title.setTextAppearance(R.style.couiTextAppearanceHeadline6);
        title.setText(item.getTitle());
        title.setTextColor(textColor);
        // The pixel size comes from FontScaleUtils, using the font scale captured in the
        // constructor.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontScaleUtils.scaleFontSize(titleTextSize, fontScale, 5));
        // Assumes the row's root layout is a LinearLayout.
        LinearLayout ll = (LinearLayout) convertView;

        CheckBox checkbox = viewHolder.checkBox;
        TextView title2 = viewHolder.title;
        PopupItem poppItem2 = items.get(position);
        if (poppItem2.isCheckable()) {
            // Calls the setter only when the minimum width differs from the current value.
            if (ll.getMinimumWidth() != minWidthWithCheckbox) {
                ll.setMinimumWidth(minWidthWithCheckbox);
            }
            checkbox.setVisibility(View.VISIBLE);
            checkbox.setChecked(poppItem2.isChecked());
            checkbox.setEnabled(enabled);
            // Checked rows replace the title colour list set above with the single selected
            // colour.
            if (poppItem2.isChecked()) {
                title2.setTextColor(selectedTextColor);
            }
        } else {
            // Clears the minimum width only when it equals the checkbox width, resetting a reused
            // row that had shown a checkbox.
            if (ll.getMinimumWidth() == minWidthWithCheckbox) {
                ll.setMinimumWidth(0);
            }
            checkbox.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches a row's child views in its tag so reused rows skip the view lookups.
     */
    static class ViewHolder {
        ImageView icon;
        TextView title;
        COUIHintRedDot redDot;
        CheckBox checkBox;
    }
}
