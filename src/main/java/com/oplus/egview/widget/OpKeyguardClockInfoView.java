/*
 * Builds a clock panel of three text lines (weekday, time, month and day) plus a slice container,
 * inflated from a layout and styled by a view type read from XML attributes. The constructor reads
 * the type first and then inflates and styles the children, so every type check sees the final
 * value. Each onTimeChanged call rewrites all three lines, schedules the eye animation for the
 * aodPc type, and forwards a refresh to the slice container. While the view is attached, the slice
 * container reports its visibility back so the weekday line can make room for it.
 */
package com.oplus.egview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.icu.text.SimpleDateFormat;
import android.icu.util.Calendar;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oplus.aodimpl.utils.CommonUtils;
import com.oplus.aodimpl.utils.OpUtils;
import com.oplus.egview.R;
import com.oplus.egview.parse.ViewChildBean;
import com.oplus.egview.util.OpMaskHelper;
import com.oplus.egview.util.PluginLayoutInflater;
import com.oplus.egview.util.TimeUtils;
import com.oplus.egview.widget.slice.OpSliceViewGroup;

import java.io.File;
import java.util.Locale;

public class OpKeyguardClockInfoView extends LinearLayout
        implements ICustomView, OpSliceViewGroup.OnSliceVisibilityChangeListener {
    private static final String TAG = "OpKeyguardClockInfoView";
    /**
     * The only message code the handler acts on; any other code falls through to the default
     * Handler behavior.
     */
    private static final int START_PACMAN_EYE_ANIMATION = 0;
    /**
     * Loaded once, when the class is initialized, from fixed paths on the device, and shared by
     * every instance.
     */
    private static final Bitmap mPcEyeOne = OpUtils.getBitmap(new File("/my_company/aod/pc_eye_01.png"));
    private static final Bitmap mPcEyeTwo = OpUtils.getBitmap(new File("/my_company/aod/pc_eye_02.png"));
    /**
     * The frame order is one, two, one, so each run ends on the same frame that onTimeChanged sets
     * as the resting image.
     */
    private static final Bitmap[] PACMAN_EYES = new Bitmap[]{mPcEyeOne, mPcEyeTwo, mPcEyeOne};
    /**
     * Per-frame hold times in milliseconds; the handler adds them up as start offsets, so the
     * frames start at 0, 1000 and 2000 ms and the last entry delays nothing.
     */
    private static final int[] PACMAN_EYES_DURATIONS = new int[]{1000, 1000, 1000};

    public enum ViewTypeEnum {
        aod,
        aodRed,
        aodCanvas,
        aodPc;

        private static final ViewTypeEnum[] allValues = values();

        /**
         * Maps the integer XML attribute to a type by declaration order, so 0 is aod and 3 is
         * aodPc; a value outside 0 to 3 throws ArrayIndexOutOfBoundsException.
         */
        public static ViewTypeEnum fromOrdinal(int n) {
            return allValues[n];
        }
    }

    private ViewTypeEnum mViewType;

    private OpKeyguardStrokeTextView mTextViewDateOfWeekLineOne;
    private OpKeyguardOplusTextView mTextViewTimeLineTwo;
    private ImageView mPacmanEye;
    private OpKeyguardStrokeTextView mTextViewDateLineThree;
    private OpSliceViewGroup mAodSliceViewContainer;

    private Context mContext;

    private boolean mIsTimeFormat12;
    private boolean mIsInPreviewMode;
    private boolean mPacmanEyeVisible;

    private OpMaskHelper mMaskHelper;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is registered only while attached; the container calls
        // onSliceVisibilityChange to toggle the weekday line.
        mAodSliceViewContainer.setListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAodSliceViewContainer.setListener(null);
        // Drops both queued START messages and already posted frame runnables, so no frame is set
        // on mPacmanEye after detach.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Built with the no-argument constructor, it runs on the looper of the thread that constructs
     * the view. On START it posts one runnable per frame at cumulative offsets, so a run lasts
     * about two seconds and leaves the first bitmap showing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case START_PACMAN_EYE_ANIMATION:
                    int delay = 0;
                    for (int i = 0; i < PACMAN_EYES.length; i++) {
                        // Copied into a final local because the anonymous Runnable can only
                        // capture effectively final variables.
                        final int postion = i;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mPacmanEye.setImageBitmap(PACMAN_EYES[postion]);
                            }
                        }, delay);
                        delay += PACMAN_EYES_DURATIONS[i];
                    }
                    break;
                default:
                    super.handleMessage(message);
            }
        }
    };

    public OpKeyguardClockInfoView(Context context) {
        this(context, null);
    }

    public OpKeyguardClockInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Read once here; onTimeChanged chooses between the h and HH patterns from this cached
        // value.
        mIsTimeFormat12 = !DateFormat.is24HourFormat(mContext);

        // Must run before initView, which calls isPCVersion and isREDVersion and so needs
        // mViewType already set.
        setupAttributes(attrs);
        initView();

        // Only the aodCanvas type draws itself: setWillNotDraw(false) lets onDraw run, a hardware
        // layer backs the view, and the mask helper's padding is applied to the top and bottom.
        if (isCanvasVersion()) {
            setWillNotDraw(false);
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
            mMaskHelper = new OpMaskHelper(this);
            setPadding(0, mMaskHelper.getPadding(), 0, mMaskHelper.getPadding());
        }
        // Runs after initView because it recolors the three child lines.
        if (isPCVersion()){
            updateTextColor();
        }
    }

    private void initView() {
        View rootView = PluginLayoutInflater.from(mContext, getClass().getClassLoader())
                                            .inflate(R.layout.op_keyguard_info_view, this, true);
        mTextViewDateOfWeekLineOne = rootView.findViewById(R.id.day_of_week);
        mTextViewTimeLineTwo = rootView.findViewById(R.id.time_clock);
        if (isPCVersion()) {
           mPacmanEye = rootView.findViewById(R.id.pacman_eye);
           // The aodPc layout turns off autosizing and fixes the time at 144 px with a
           // wrap_content width, so the text keeps that size instead of shrinking to fit.
           mTextViewTimeLineTwo.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
           mTextViewTimeLineTwo.setTextSize(TypedValue.COMPLEX_UNIT_PX, 144f);
           ViewGroup.LayoutParams layoutParams = mTextViewTimeLineTwo.getLayoutParams();
           layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
           mTextViewTimeLineTwo.setLayoutParams(layoutParams);
        }
        mTextViewDateLineThree = rootView.findViewById(R.id.day_of_month);
        mAodSliceViewContainer = rootView.findViewById(R.id.aod_slice_container);
        // The weekday line gets its own font; the time and date lines share the other one.
        setupTypeface(mTextViewDateOfWeekLineOne, true);
        setupTypeface(mTextViewTimeLineTwo, false);
        setupTypeface(mTextViewDateLineThree, false);
        // Only aodRed turns on stroke-and-shadow drawing; for the time view this also stops it
        // from coloring the digit 1 differently.
        boolean isRed = isREDVersion();
        mTextViewDateOfWeekLineOne.enableShadow(isRed);
        mTextViewTimeLineTwo.enableShadow(isRed);
        mTextViewDateLineThree.enableShadow(isRed);
    }

    private boolean isCanvasVersion() {
        return mViewType == ViewTypeEnum.aodCanvas;
    }

    private boolean isPCVersion() {
        // Requires both the aodPc type and OpUtils.isPacManVersion; mPacmanEye is looked up only
        // when this holds, so every use of it sits behind this check.
        return mViewType == ViewTypeEnum.aodPc && OpUtils.isPacManVersion(mContext);
    }

    private boolean isREDVersion() {
        return mViewType == ViewTypeEnum.aodRed;
    }

    private void setupAttributes(AttributeSet attrs) {
        TypedArray attributes =
                mContext.obtainStyledAttributes(attrs, R.styleable.OpKeyguardClockInfoView, 0, 0);
        try {
            mViewType = ViewTypeEnum.fromOrdinal(
                    attributes.getInteger(R.styleable.OpKeyguardClockInfoView_inputType, 0));
            Log.i(TAG, "mViewType:" + mViewType);
        } finally {
            attributes.recycle();
        }
    }

    private void setupTypeface(TextView textView, boolean isWeekTv) {
        Typeface typeface;
        if (isWeekTv) {
            typeface = getResources().getFont(R.font.red_font_display_400we_45lt);
        } else {
            typeface = getResources().getFont(R.font.red_font_display_45lt);
        }
        // A null font leaves the view's current typeface in place.
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The helper exists only for aodCanvas, so other types skip this; it recomputes after the
        // base class has positioned the children.
        if (mMaskHelper != null) {
            mMaskHelper.calculateChildren();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
    }

    @Override
    public void onSliceVisibilityChange(boolean visibility) {
        // The weekday line is removed from the layout while slice content is visible, and shown
        // again when the slice content hides.
        mTextViewDateOfWeekLineOne.setVisibility(visibility ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onTimeChanged() {
        // One Calendar snapshot feeds all three lines, so the weekday, time and date agree with
        // each other.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatDate = new SimpleDateFormat("EEEE");
        mTextViewDateOfWeekLineOne.setText(formatDate.format(calendar));
        final String format2412;
        // Chooses a dot or a colon-style separator; for example, 21:05 renders as 9.05 in 12-hour
        // mode with the dot setting, or as 21.05 in 24-hour mode.
        if (TimeUtils.isTimeDotReveal(mContext)) {
            format2412 = (mIsTimeFormat12 ? "h'.'mm" : "HH'.'mm");
        } else {
            format2412 = (mIsTimeFormat12 ? "h'꞉'mm" : "HH'꞉'mm");
        }
        SimpleDateFormat formatTime = new SimpleDateFormat(format2412);
        mTextViewTimeLineTwo.setText(formatTime.format(calendar));
        boolean isRtl = CommonUtils.isRtl(mContext);
        Log.i(TAG, "isRtl:" + isRtl);
        // Right-to-left locales align the time to the end of its view.
        if (isRtl) {
            mTextViewTimeLineTwo.setGravity(Gravity.END);
        }
        if (isPCVersion()) {
            // The eye shows only during minute 0 of each hour. A call at hh:00:05 queues runs
            // after 5000 and 35000 ms, which hit the 10 s and 40 s marks; a call at hh:00:25
            // queues only the 40 s run, after 15000 ms; after the 40 s mark nothing is queued.
            int mins = calendar.get(Calendar.MINUTE);
            int speconds = calendar.get(Calendar.SECOND);
            if (mins == 0) {
                // Clearing first keeps repeated calls within minute 0 from stacking duplicate
                // queued runs.
                mHandler.removeMessages(START_PACMAN_EYE_ANIMATION);
                mPacmanEye.setImageBitmap(PACMAN_EYES[0]);
                if (!mPacmanEyeVisible){
                    mPacmanEye.setVisibility(View.VISIBLE);
                    mPacmanEyeVisible = true;
                }
                if (speconds <= 10) {
                    mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(START_PACMAN_EYE_ANIMATION),10000 - speconds * 1000);
                }
                if (speconds <= 40) {
                    mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(START_PACMAN_EYE_ANIMATION), 40000 - speconds * 1000);
                }
            } else {
                // In any other minute, the eye is hidden once, its queued runs are cancelled, and
                // it is reset to the first frame.
                if (mPacmanEyeVisible && mPacmanEyeVisible){
                    mHandler.removeMessages(START_PACMAN_EYE_ANIMATION);
                    mPacmanEye.setImageBitmap(PACMAN_EYES[0]);
                    mPacmanEye.setVisibility(View.GONE);
                    mPacmanEyeVisible = false;
                }
            }
        }
        Locale aDefault = Locale.getDefault();
        // Lets the locale decide the order and form of the month name and day, so the same
        // skeleton gives a different layout in each language.
        String customPattern = DateFormat.getBestDateTimePattern(aDefault, "MMMMd");
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat(customPattern.toString(), aDefault);
        mTextViewDateLineThree.setText(simpleDateFormat.format(calendar));
        // 1003 is also one of the codes that TimeImageView and TimeTextView treat as a time
        // refresh.
        mAodSliceViewContainer.handleMessageFromAODManager(1003, null);
    }

    @Override
    public void setChildBean(ViewChildBean viewChildBean) {
        // The bean is handed to the slice container, while the preview flag is kept on this view.
        mAodSliceViewContainer.setChildBean(viewChildBean);
        mIsInPreviewMode = viewChildBean.isPreviewMode();
    }

    /**
     * Applies one color to all three lines and also to the time view's special digit color, so a 1
     * no longer stands out. Spans are built in setText, so the special color shows from the next
     * onTimeChanged onward.
     */
    public void updateTextColor() {
        int textColor = mContext.getColor(R.color.op_turquoise_yellow);
        mTextViewDateOfWeekLineOne.setTextColor(textColor);
        mTextViewTimeLineTwo.setmSpecialTextColor(textColor);
        mTextViewTimeLineTwo.setTextColor(textColor);
        mTextViewDateLineThree.setTextColor(textColor);
    }
}
