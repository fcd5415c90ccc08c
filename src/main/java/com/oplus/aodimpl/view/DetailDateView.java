/*
 * Shows a month calendar grid as a view group of day cells, with optional lunar dates, holidays
 * and solar terms under each solar day. The constructor reads styled attributes into the display
 * flags and colors, then builds the current month's cells from `LunarCalendarUtils.getMonthDate`.
 * Those flags, read again by `setDateList`, decide what each cell shows; each call to
 * `setDateList` replaces every child. `onMeasure` makes every cell a square sized to fit seven
 * columns and at most six rows, and `onLayout` places children row by row in list order. Today's
 * cell is highlighted, and when clicking is enabled a tapped current-month cell takes the
 * highlight from the last one tapped.
 */
package com.oplus.aodimpl.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.oplus.aodimpl.utils.CalendarUtils;
import com.oplus.aodimpl.utils.LunarCalendarUtils;
import com.oplus.egview.R;
import com.oplus.egview.util.LogUtil;
import com.oplus.egview.widget.BaseViewGroup;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DetailDateView extends BaseViewGroup {
    private String TAG = "MonthView";
    private static final int COLUMN = 7; // 7列
    private static final int ROW = 6;   //6行 防止有些月份有6行的情况
    /**
     * Type value passed to `setDayColor` to apply the selected colors; 0 restores the default
     * look.
     */
    private static final int COLOR_SET = 1;

    public DetailDateView(Context context) {
        this(context, null);
    }

    public DetailDateView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Field initializers run after super() and before this call, so `init` reads their
        // defaults.
        init(context, attrs);
    }


    private Context mContext = null;
    private int mSizeSolar = 14;    //阳历字体大小
    private int mSizeLunar = 8;     //阴历字体大小
    private boolean mShowLunar = false;  //是否显示阴历
    private boolean mShowSolarHoliday = false;   //是否显示阳历节日
    private boolean mShowLunarHoliday = false;   //是否显示阴历节日
    private boolean mShowTrem = false;   // 是否显示24节气

    private int mSelectBgColor = Color.BLACK;    //选中的背景色
    private int mSelectTextColor = Color.WHITE;  //选中的字体色
    private int mViewBg = Color.WHITE;   //背景色
    private boolean mshowOtherMonthView = false; //是否显示当月之外的日期
    private boolean mIsClickable = false;     //是否可点击
    private View mSelectedView = null;

    /**
     * Color for holiday text, used both when a cell is built and when a deselected cell is reset.
     */
    private int mDefaultHolidayColor = getResources().getColor(R.color.aod_accessibility_color);
    private int mDefaultColor = Color.BLACK;
    private LunarCalendarUtils mlunarCalendarUtils = null;

    /**
     * Both the reset and highlight branches need a cell inflated from `item_month_layout`. Any
     * type other than 0 or `COLOR_SET` only resets the text sizes.
     */
    private void setDayColor(View view, int type) {
        TextView solar = (TextView) view.findViewById(R.id.solar_day);
        TextView lunar = (TextView) view.findViewById(R.id.lunar_day);
        solar.setTextSize(mSizeSolar);
        lunar.setTextSize(mSizeLunar);
        if (type == 0) {
            view.setBackgroundResource(0);
            solar.setTextColor(mDefaultColor);
            // The "holiday" tag set by `setLunarText` is how a reset cell gets its holiday color
            // back.
            lunar.setTextColor("holiday".equals(lunar.getTag()) ? mDefaultHolidayColor : mDefaultColor);
        } else if (type == COLOR_SET) {
            view.setBackgroundColor(mSelectBgColor);
            solar.setTextColor(mSelectTextColor);
            lunar.setTextColor(mSelectTextColor);
        }
    }

    private void setLunarText(String text, TextView lunar, int type) {
        lunar.setText(text);
        // Only type 1 cells, the current month going by `setDateList`, get the holiday color, so
        // other-month cells keep the gray or default set earlier; the tag is set whatever the
        // type.
        if (type == 1) {
            lunar.setTextColor(mDefaultHolidayColor);
        }
        lunar.setTag("holiday");
    }

    public void init(Context context, AttributeSet attrs) {
        mContext = context;
        setBackgroundColor(Color.WHITE);  // 初始背景为白色
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MonthView);
        mShowLunar = typedArray.getBoolean(R.styleable.MonthView_view_showLunar, false);
        mShowSolarHoliday = typedArray.getBoolean(R.styleable.MonthView_view_showSolarHoliday, false);
        mShowLunarHoliday = typedArray.getBoolean(R.styleable.MonthView_view_showLunarHoliday, false);
        mShowTrem = typedArray.getBoolean(R.styleable.MonthView_view_showTerm, false);

        // With no attribute, the selected background falls back to `mDefaultColor`, which is
        // black.
        mSelectBgColor = typedArray.getColor(R.styleable.MonthView_view_selectbgcolor, mDefaultColor);
        mSelectTextColor = typedArray.getColor(R.styleable.MonthView_view_selectTextColor, mSelectTextColor);
        mViewBg = typedArray.getColor(R.styleable.MonthView_view_bgColor, Color.WHITE);

        mshowOtherMonthView = typedArray.getBoolean(R.styleable.MonthView_view_showOtherMonthView, false);
        mIsClickable = typedArray.getBoolean(R.styleable.MonthView_view_clickable, false);
        typedArray.recycle();
        setBackgroundColor(mViewBg);
        // Must run before the month list is built below, which calls into this instance.
        mlunarCalendarUtils = LunarCalendarUtils.getInstance(mContext);

        Calendar calendar = Calendar.getInstance();  //日历
        calendar.setTime(new Date());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        // `Calendar.MONTH` counts from zero, so March is read as 2 and passed as 3.
        setDateList(mlunarCalendarUtils.getMonthDate(year, month + 1, null));
    }

    // 对子view进行layout
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        View childView = getChildAt(0);
        int cellWidth = childView.getMeasuredWidth();
        int cellHeight = childView.getMeasuredHeight();
        // Leftover width is split into 14 equal gaps, one on each side of every column. For
        // example, a width of 1080 with cells 150 wide leaves 30, giving gaps of 2 in integer
        // division.
        int widthPadding = (this.getMeasuredWidth() - COLUMN * cellWidth) / (2 * COLUMN);
        int heightPadding = 0;
        // With exactly 35 children, meaning five rows, each row gets an extra fifth of a cell
        // height as spacing. With cells 150 high that adds 30 per row.
        if (getChildCount() == 35) {
            heightPadding = cellHeight / 5;
        }
        for (int i = 0; i < getChildCount(); i++) {
            childView = getChildAt(i);
            // Column c starts after c cells and 2c+1 gaps. With the numbers above, column 6 starts
            // at 900 + 26 = 926 and ends at 1076.
            int cl = (i % COLUMN) * cellWidth + (i % COLUMN * 2 + 1) * widthPadding;
            int ct = (cellHeight + heightPadding) * (i / COLUMN);
            childView.layout(cl, ct, cl + cellWidth, ct + cellHeight);
        }
    }

    // 在onMeasure方法中对子视图进行测量，计算出整个ViewGroup的测量后的大小
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int cellLen = widthSize / COLUMN;
        // Height is capped at six cells of the column width, the most rows a month needs.
        int realHeight = cellLen * 6;
        heightSize = (heightSize > realHeight) ? realHeight : heightSize;
        setMeasuredDimension(widthSize, heightSize);
        // When the given height is short, cells shrink to fit six rows. For example, a width of
        // 700 and a height of 420 give min(100, 70) = 70.
        cellLen = Math.min(cellLen, heightSize / ROW);
        int size = getChildCount();

        for (int i = 0; i < size; i++) {
            // Cells are forced square at exactly `cellLen`, so any size in the item layout is
            // overridden.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellLen, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellLen, MeasureSpec.EXACTLY));
        }
    }

    public void setDateList(List<DateBean> dates) {
        if (this.getChildCount() > 0) {
            this.removeAllViews();
        }
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (int i = 0; i < dates.size(); i++) {
            final DateBean bean = dates.get(i);
            // Inflating with a null parent means the item's own layout params are not applied; the
            // size comes from `onMeasure` instead.
            View view = inflater.inflate(R.layout.item_month_layout, null);
            TextView solar = (TextView) view.findViewById(R.id.solar_day);//阳历
            TextView lunar = (TextView) view.findViewById(R.id.lunar_day);//阴历
            if (mShowLunar) {  //是否显示阴历
                lunar.setVisibility(View.VISIBLE);
            } else {
                lunar.setVisibility(View.GONE);
            }
            solar.setTextColor(mDefaultColor);
            solar.setTextSize(mSizeSolar);
            lunar.setTextColor(mDefaultColor);
            lunar.setTextSize(mSizeLunar);

            // Other-month cells are either shown in gray or made invisible. Invisible rather than
            // gone keeps their slot, so the grid columns stay aligned.
            if (bean.getType() == 0 || bean.getType() == 2) {  //上或下个月的日期
                if (mshowOtherMonthView) {
                    solar.setVisibility(View.VISIBLE);
                    // This can show the lunar line even when `mShowLunar` is off, but the else
                    // branch below hides it again in that case.
                    lunar.setVisibility(View.VISIBLE);
                    solar.setTextColor(Color.GRAY);
                    lunar.setTextColor(Color.GRAY);
                } else {
                    solar.setVisibility(View.INVISIBLE);
                    lunar.setVisibility(View.INVISIBLE);
                }
            }

            solar.setText(String.valueOf(bean.getSolar()[2]));  //阳历日期

            // Only one lower line is shown, in this order of priority: solar holiday, then lunar
            // holiday, then solar term, then the plain lunar date.
            if (mShowLunar) {
                if (!TextUtils.isEmpty(bean.getSolarHoliday()) && mShowSolarHoliday) {  //阳历节日
                    setLunarText(bean.getSolarHoliday(), lunar, bean.getType());
                } else if (!TextUtils.isEmpty(bean.getLunarHoliday()) && mShowLunarHoliday) {  //农历节日
                    String chinaMont = mlunarCalendarUtils.getChineseMonthTable()[0]
                                           + mlunarCalendarUtils.getChineseMonthTable()[1];
                    // When the lunar month matches the first two month-table entries joined and
                    // the day is the first day-table entry, the first `getLunarHoliday` entry
                    // replaces the bean's text. It gets the holiday color whatever the cell type,
                    // and no "holiday" tag.
                    if (chinaMont.equals(bean.getLunar()[0]) && mlunarCalendarUtils.getChineseDayTable()[0].equals(
                            bean.getLunar()[1])) {
                        lunar.setTextColor(mDefaultHolidayColor);
                        lunar.setText(mlunarCalendarUtils.getLunarHoliday()[0]);
                    } else {
                        setLunarText(bean.getLunarHoliday(), lunar, bean.getType());
                    }
                } else if (!TextUtils.isEmpty(bean.getTerm()) && mShowTrem) {  //节气
                    setLunarText(bean.getTerm(), lunar, bean.getType());
                } else {
                    // A cell with no lunar day drops its lower line entirely.
                    if (TextUtils.isEmpty(bean.getLunar()[1])) {
                        lunar.setVisibility(View.GONE);
                    } else {
                        // 农历初一显示月份，其余显示日期
                        if (mlunarCalendarUtils.getChineseDayTable()[0].equals(bean.getLunar()[1])) {
                            lunar.setText(bean.getLunar()[0]);
                        } else {
                            lunar.setText(bean.getLunar()[1]);
                        }
                    }
                }
            } else {
                lunar.setVisibility(View.GONE);
            }

            // Solar indices 0, 1 and 2 go to `isSameDay` in that order; index 2 is the day shown
            // above. This only colors the cell and leaves `mSelectedView` unchanged.
            if (CalendarUtils.isSameDay(bean.getSolar()[0], bean.getSolar()[1], bean.getSolar()[2])) {
                setDayColor(view, COLOR_SET);  //日期颜色
            }

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is attached to every cell, so this flag is what actually blocks
                    // clicks.
                    if (!mIsClickable) {
                        LogUtil.normal("Engine", TAG, "mIsClickable = false can not click");
                        return;
                    }
                    if (bean.getType() == 1) {
                        // Re-tapping the selected cell skips the reset and simply reapplies the
                        // highlight.
                        if (mSelectedView != null && mSelectedView != view) {
                            setDayColor(mSelectedView, 0);
                        }
                        mSelectedView = view;
                        setDayColor(view, COLOR_SET);
                    }
                }
            });
            // Child index must match list index, because `onLayout` derives row and column from
            // it.
            addView(view, i);
        }
        // New children need measuring and placing before they appear.
        requestLayout();
    }
}
