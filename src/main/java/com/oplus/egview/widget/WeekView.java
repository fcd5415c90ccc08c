/*
 * Draws seven weekday labels in equal-width columns, each centered horizontally and vertically.
 * The constructor loads default labels from a string array resource and lets XML attributes
 * replace the labels, color and size. It then builds the paint from the final values, so initAttrs
 * must run before initPaint.
 */
package com.oplus.egview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.oplus.egview.R;
import com.oplus.egview.util.EgCommonHelper;

/**
 * The type Week view.
 *
 */
public class WeekView extends BaseView {
    private Context mContext;
    private Paint mPaint;
    private String[] mWeekArray;
    /**
     * Raw attribute size; initAttrs converts it through getTextSize1 before the paint uses it.
     */
    private int mWeekSize = 12;
    private int mWeekColor = Color.BLACK;


    public WeekView(Context context) {
        this(context, null);
    }


    private void initAttrs(AttributeSet attrs) {
        TypedArray array = mContext.obtainStyledAttributes(attrs, R.styleable.WeekView);
        String weekStr = null;
        for (int i = 0; i < array.getIndexCount(); i++) {
            int index = array.getIndex(i);
            if (index == R.styleable.WeekView_week_color) {
                mWeekColor = array.getColor(R.styleable.WeekView_week_color,
                        mWeekColor);

            } else if (index == R.styleable.WeekView_week_size) {
                mWeekSize = array.getInteger(R.styleable.WeekView_week_size, mWeekSize);

            } else if (index == R.styleable.WeekView_week_str) {
                weekStr = array.getString(R.styleable.WeekView_week_str);
            }
        }
        array.recycle();

        // week_str is dot-separated and is used only when it has exactly seven names; otherwise
        // the resource labels stay. mWeekArray must already hold at least seven entries.
        if (!TextUtils.isEmpty(weekStr)) {
            String[] weekNames = weekStr.split("\\.");
            if (weekNames.length == 7) {
                System.arraycopy(weekNames, 0, mWeekArray, 0, 7);
            }
        }
        mWeekSize = EgCommonHelper.INSTANCE.getTextSize1(mContext, mWeekSize);
    }


    private void initPaint() {
        mPaint = new Paint();
        mPaint.setColor(mWeekColor);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(mWeekSize);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Integer division: width 700 gives 100-pixel columns, and a 40-pixel label starts at 30 +
        // 100·i. Leftover pixels stay unused at the right.
        int eachWidth = width / 7;
        for (int i = 0; i < mWeekArray.length; i++) {
            String week = mWeekArray[i];
            int textWidth = (int) mPaint.measureText(week);
            int startX = (eachWidth - textWidth) / 2 + eachWidth * i;
            float mPaintY = height / 2;
            // ascent is negative, so subtracting half of ascent plus descent moves the baseline
            // down until the glyphs center on the middle.
            float textHeight = mPaint.descent() + mPaint.ascent();
            float startY = mPaintY - textHeight / 2.0F;
            canvas.drawText(week, startX, (int) startY, mPaint);


        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // AT_MOST specs get fixed sizes of 35 and 300, converted by getPxSize, in place of the
        // parent's limit; other modes keep the spec's size.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            heightSize = EgCommonHelper.INSTANCE.getPxSize(mContext, 35);

        }
        if (widthMode == MeasureSpec.AT_MOST) {
            widthSize = EgCommonHelper.INSTANCE.getPxSize(mContext, 300);
        }
        setMeasuredDimension(widthSize, heightSize);

    }

    public WeekView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Defaults must be loaded before initAttrs, which copies custom names into this array.
        mWeekArray = context.getResources().getStringArray(R.array.week_array);
        initAttrs(attrs);
        initPaint();
        setBackgroundColor(Color.WHITE);
    }
}
