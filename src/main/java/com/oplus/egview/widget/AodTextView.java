/*
 * Lays out a string into lines by measured pixel width, fits those lines into the available
 * height, and draws them. It can shrink the font, truncates with "...", and draws either
 * horizontally or rotated 90 degrees for vertical text. onMeasure runs measureTextSize and
 * measureHorizontalTextSize, which refill the shared line list mTextLineBeanList and the block
 * size fields; onDraw hands those to drawHorizontalText, so drawing shows whatever the last
 * measure produced. Static helpers treat emoji clusters (joiner chains, flag pairs, skin tones,
 * variation and keycap marks) as one unit when splitting, truncating and counting. The font size
 * can also be driven by a 0–100 rate between the configured minimum and maximum.
 */
package com.oplus.egview.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.oplus.egview.R;
import com.oplus.egview.attribute.AttributeTextView;
import com.oplus.egview.attribute.AttributeView;
import com.oplus.egview.parse.TextLineBean;
import com.oplus.egview.util.EgCommonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds line splitting, auto sizing and gradient drawing to AttributeTextView, and reports its
 * on-screen rect and bean changes through ICustomizeView. mDriection 1 draws horizontally; any
 * other value rotates the canvas.
 */
@SuppressLint("AppCompatCustomView")
public class AodTextView extends AttributeTextView implements ICustomizeView {

    public static final String TAG = "AodTextView";

    /**
     * In dp; the constructor converts it to pixels in sMaxTextSize, the upper bound of the
     * ellipsis font search in getEllipsisMaxTextSize.
     */
    private static final int MAX_TEXT_SIZE = 120;

    //竖排文字支持使用的最大长度，单位dp
    private static final float MAX_WIDTH_FOR_HORIZONTAL_TEXT = 296.0f;

    /**
     * 零宽连接符
     */
    private static final int EMOJI_200D = 8205;

    /**
     * 数字键标志
     */
    private static final int EMOJI_20E3 = 8419;
    
    /**
     * 表情标志
     */
    private static final int EMOJI_FE0F = 65039;

    /**
     * 国旗、肤色组合 emoji 包含4个字符
     */
    private static final int EMOJI_COLOR_FLAG_LENGTH = 4;

    /**
     * 国旗标志范围
     */
    private static final int EMOJI_CONTRY_FLAG_1F1E6 = 0x1F1E6;
    /**
     * Inclusive upper end of the range checked by isContryFlag; two code points from this range
     * make one 4-char cluster.
     */
    private static final int EMOJI_CONTRY_FLAG_1F1FF = 0x1F1FF;

    /**
     * 肤色标志范围
     */
    private static final int EMOJI_COLOR_FLAG_1F3FB = 0x1F3FB;
    /**
     * Inclusive upper end of the range checked by isSkinColourFlag; a base emoji followed by one
     * of these makes one 4-char cluster.
     */
    private static final int EMOJI_COLOR_FLAG_1F3FF = 0x1F3FF;

    //组串标记 1F3F4 ... E007F
    private static final int EMOJI_SPECIAL_FLAG_1F3F4 = 0X1F3F4;
    /**
     * When a cluster starts with the first value and the code point 12 chars later equals this
     * one, getUnionEmojiLength treats the whole 14-char run as one unit.
     */
    private static final int EMOJI_SPECIAL_FLAG_E007F = 0XE007F;

    /**
     * Parsed with Color.parseColor in drawHorizontalText as the flat colour of the placeholder
     * shown for empty text.
     */
    private static final String EMNPT_TEXT_COLOR = "#33FFFFFF";
    /**
     * Alpha factor passed to AttributeView.convertColors, applied only when fixAlpha() returns
     * true.
     */
    public static final float FIX_ALPHA = 0.85f;
    /**
     * In dp; converted to pixels in mEmnptTextSize and used as the paint size while the
     * placeholder string is laid out.
     */
    private static final int EMNPT_TEXT_SIZE = 30;
    private int mEmnptTextSize;
    /**
     * Static, so every constructor overwrites it and all instances share the last converted value.
     */
    private static int sMaxTextSize;
    /**
     * getTextUnicodeLength(String, int) overwrites and returns this same array on every call, so
     * callers must copy both values before calling again.
     */
    private static int[] sTextUniCodeParams = new int[2];

    /**
     * 自动缩放字号时的最大和最小值
     */
    private int mMaxTextSize = -1;
    /**
     * Pixels; -1 means unset. mMaxTextSize is also filled lazily by measureHorizontalTextSize when
     * a line overflows; mMinTextSize bounds auto sizing and is the width fallback in onMeasure.
     */
    private int mMinTextSize = -1;

    /**
     * When true and mSupportText is set, each measure shrinks the font to fit. setText re-enables
     * it, and a user-set size turns it off.
     */
    private boolean mAutoTextSize;

    /**
     *  字号是否由用户设置
     */
    private boolean mIsTextSizeFromUser;

    /**
     * 文案为空警告文案
     */
    private boolean mIsEmnptText;

    /**
     * 根据宽度拆分出来的多行横排文本
     */
    private List<TextLineBean> mTextLineBeanList;

    /**
     * Set by each measureHorizontalTextSize: the height runs from the top of the first line to the
     * bottom of the last, and the width is the widest line. drawHorizontalText uses both for
     * centering and gradients.
     */
    private float mMaxHorizontalTextHeight = 0f;
    private float mMaxHorizontalTextWidth = 0f;

    /**
     * Number of lines stored in the current layout pass; reset to 0 per measure and compared
     * against mLineCount to stop adding lines.
     */
    private int mCurLineCount;

    /**
     * 最近一次计算省略号最大字号时的可用高度、字号与基线
     */
    private int mLastAvailableHeight = 0;
    /**
     * Together with mLastAvailableHeight, caches the result of calcMaxFontSize so a repeated draw
     * at the same height reuses the font size and baseline without scanning again.
     */
    private float mLastMaxFontSize = 0;
    private float mLastBaseLine = 0;

    /**
     * -1 means not yet derived; getTextRate computes it once and caches it, and setTextSizeByRate
     * overwrites it.
     */
    private int mTextSizeRate = -1;

    public AodTextView(Context context) {
        this(context, null);
    }

    public AodTextView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public AodTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both dp constants are turned into pixels once here; later code compares them directly
        // with paint sizes, which are in pixels.
        mEmnptTextSize = (int) EgCommonHelper.INSTANCE.dpToPixels(mContext, EMNPT_TEXT_SIZE);
        sMaxTextSize = (int) EgCommonHelper.INSTANCE.dpToPixels(mContext, MAX_TEXT_SIZE);
        setTextWidget(400);
    }

    /**
     * Maps mTextSize into a 0–100 position between mMinTextSize and mMaxTextSize. The result is
     * cached, so later size changes are not reflected until setTextSizeByRate stores a new rate;
     * both bounds must already be set.
     */
    public float getTextRate() {
        if (mTextSizeRate == -1) {
            mTextSizeRate = (int) ((mTextSize - mMinTextSize)
                    / (mMaxTextSize - mMinTextSize) * 100.0f);
        }
        return mTextSizeRate;
    }

    /**
     * Inverse of getTextRate. For example, rate 50 with min 20 px and max 120 px gives 20 +
     * (int)(0.5 × 100) = 70 px, which is converted by pixelsToDp, applied, and returned.
     */
    public float setTextSizeByRate(int rate) {
        mTextSizeRate = rate;
        int textSize = mMinTextSize + (int) (mTextSizeRate / 100.0f
                * (mMaxTextSize - mMinTextSize));
        float sp = EgCommonHelper.INSTANCE.pixelsToDp(mContext, textSize);
        setTextSize(sp);
        return sp;
    }

    /**
     * Reports the pixel field mTextSize converted by pixelsToDp, the same unit setTextSizeByRate
     * and setAutoTextSizeByCount pass to setTextSize.
     */
    @Override
    public float getTextSize() {
        return EgCommonHelper.INSTANCE.pixelsToDp(mContext, mTextSize);
    }

    /**
     * A pending user flag is consumed here: it turns auto sizing off, so later measures keep the
     * size the user picked instead of shrinking it. The flag affects only this one call.
     */
    @Override
    public void setTextSize(float size, boolean force) {
        if (mIsTextSizeFromUser) {
            mAutoTextSize = false;
            mIsTextSizeFromUser = false;
        }
        super.setTextSize(size, force);
    }

    /**
     * @param textSize 设置最大字号，单位dp
     */
    public void setMaxTextSize(float textSize) {
        // Stored as truncated pixels; a smaller max also caps the shrink applied when lines
        // overflow in measureHorizontalTextSize.
        float max = EgCommonHelper.INSTANCE.dpToPixels(mContext, textSize);
        mMaxTextSize = (int) max;
    }

    @Override
    public void setMinTextSize(float textSize) {
        float min = EgCommonHelper.INSTANCE.dpToPixels(mContext, textSize);
        mMinTextSize = (int) min;
    }

    public void setIsTextSizeFromUser(boolean isTextSizeFromUser) {
        this.mIsTextSizeFromUser = isTextSizeFromUser;
    }

    public void setAutoTextSize(boolean autoTextSize) {
        this.mAutoTextSize = autoTextSize;
    }

    /**
     * 设置文本
     *
     * @param txtText 文本内容
     */
    @Override
    public void setText(String txtText) {
        // Null or empty text switches to placeholder mode for the next measure and draw.
        mIsEmnptText = TextUtils.isEmpty(txtText);
        // Every text change turns auto sizing back on except for service and home types, so
        // setAutoTextSize(false) must come after setText to stick.
        mAutoTextSize = !isServiceType() && !isHomeType();
        super.setText(txtText);
    }

    /**
     * Binary search over pixel sizes in [0, mTextSize] for the largest size at which
     * calculateLineEnable fits the text. The result is clamped to mMinTextSize, applied through
     * setTextSize in whole dp, and written to the view bean. The search changes mTextPaint's size
     * while it probes.
     */
    private void setAutoTextSizeByCount(int width, int height) {
        // 如果大小相等直接按默认大小
        if (mTextSize == mMinTextSize) {
            // Already at the minimum, so there is nothing to shrink.
            return;
        }
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        float lineMaxHeight = fontMetrics.bottom - fontMetrics.top;
        // Whole lines that fit; for example, a height of 300 with a line height of 70 gives 4.
        int countInTotalWindow = (int) (height / lineMaxHeight);
        // Text already fits at the current size, so the size is kept unchanged.
        if (calculateLineEnable(width, height, countInTotalWindow)) {
            return;
        }
        // 初始化搜索区间，注意此时小，大
        float i = 0f;
        float j = mTextSize;
        // 循环直到i、j非常接近，此时可认为i为最合适字符大小
        while (Math.abs(j - i) > 1.0f) {
            float mid = (i + j) / 2;
            mTextPaint.setTextSize(mid);
            fontMetrics = mTextPaint.getFontMetrics();
            lineMaxHeight = fontMetrics.bottom - fontMetrics.top;
            countInTotalWindow = (int) (height / lineMaxHeight);

            if (!calculateLineEnable(width, height, countInTotalWindow)) {
                j = mid;
            } else {
                mTextPaint.setTextSize(mid + 1);
                fontMetrics = mTextPaint.getFontMetrics();
                lineMaxHeight = fontMetrics.bottom - fontMetrics.top;
                countInTotalWindow = (int) (height / lineMaxHeight);
                if (!calculateLineEnable(width, height, countInTotalWindow)) {
                    i = mid;
                    break;
                }
                i = mid;
            }
        }
        // Only the lower clamp is applied; with mMinTextSize unset (-1), any non-negative result
        // passes through.
        final float targetTextSize = i < mMinTextSize
                ? (float) mMinTextSize : i;
        final int targetInDp =
                (int) EgCommonHelper.INSTANCE.pixelsToDp(mContext, targetTextSize);
        setTextSize(targetInDp, false);
        // Recording the size in mViewBean makes hasCustomizeChange report a difference from the
        // original bean.
        updateViewBean("textSize", targetInDp);
    }

    /**
     * Simulates greedy wrapping of mText one UTF-16 char at a time and returns whether the lines
     * fit in countInTotalWindow. A char that would reach the width starts the next line. For
     * example, width 100 with five 40 px chars goes 40, 80, then 120 ≥ 100 wraps (third char), 80,
     * then wraps again on the fifth, giving 3 lines.
     */
    private boolean calculateLineEnable(int width, int height, int countInTotalWindow) {
        int currentCount = 1;
        int currentWidth = 0;
        char[] chars = mText.toCharArray();
        for (int i = 0; i < chars.length; i++) {

            float charSize = mTextPaint.measureText(chars, i, 1);

            if (currentWidth + charSize >= width) {
                //检查超长
                if (++currentCount > countInTotalWindow) {
                    break;
                }
                currentWidth = 0;
            }

            // currentWidth is an int, so this compound add drops the fractional part of each
            // running total.
            currentWidth += charSize;
        }
        // Returns true when the wrapped text needs no more than countInTotalWindow lines.
        return currentCount <= countInTotalWindow;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mText == null) {

            return;
        }

        // -1 means no background; otherwise mPaintBg fills the whole measured area before the text
        // is drawn.
        if (mBackGroundType != -1) {
            canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(),
                    mPaintBg);
        }

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int paddingWidth = width - getPaddingLeft() - getPaddingRight();
        int paddingHeight = height - getPaddingTop() - getPaddingBottom();
        // The block size fields were filled by the last measure and are passed unchanged; only the
        // frame sizes swap for vertical text.
        if (mDriection == 1) {
            drawHorizontalText(canvas, width, height, paddingWidth, paddingHeight,
                    mMaxHorizontalTextWidth, mMaxHorizontalTextHeight);
        } else {
            // After rotating 90° and translating by -width, a local point (x, y) lands at screen
            // (width - y, x). Lines therefore run down the view and stack from the right edge
            // leftward, which is why the width and height arguments are swapped.
            canvas.rotate(90);
            canvas.translate(0, -getMeasuredWidth());
            drawHorizontalText(canvas, height, width, paddingHeight, paddingWidth,
                    mMaxHorizontalTextWidth, mMaxHorizontalTextHeight);
        }
    }

    /**
     * Types 6 and 8 are handled here and all other types go to the superclass. center is half the
     * distance between the top and bottom insets; for example, top 10 and bottom 50 give 30 - 10 =
     * 20.
     */
    @Override
    protected float[] getGradientPosition(boolean isVertical,
                                          int type, float axisLength) {
        switch (type) {
            case 6:
                float center = (((mGradientDisTop + mGradientDisBottom) / 2) - mGradientDisTop);
                if (isVertical) {
                    return new float[]{center, axisLength - mGradientDisRight};
                } else {
                    return new float[]{mGradientDisRight - mGradientDisLeft, center};
                }
            case 8:
                center = (((mGradientDisTop + mGradientDisBottom) / 2) - mGradientDisTop);
                if (isVertical) {
                    return new float[] {center, axisLength + mGradientDisLeft};
                } else {
                    return new float[] { 0, center};
                }
            default:
                return super.getGradientPosition(isVertical, type, axisLength);
        }
    }

    /**
     * Colours used by both gradient shaders in drawHorizontalText, with FIX_ALPHA applied only
     * when fixAlpha() is true.
     */
    public int[] getDrawGradientColors() {
        if (fixAlpha()) {
            return AttributeView.convertColors(mGradientColors, FIX_ALPHA);
        }
        return mGradientColors;
    }

    /**
     * 是否需要固定渐变色的alpha
     *
     * @return boolean
     */
    protected boolean fixAlpha() {
        // Always false here, so the gradient colours are used unchanged unless a subclass
        // overrides this.
        return false;
    }

    /**
     * Every measure pass re-runs the line layout, so mTextLineBeanList and the block size always
     * match the latest spec sizes.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        int specHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        int specWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int specHeightMode = MeasureSpec.getMode(heightMeasureSpec);

        // The spec sizes are used whatever the mode, so AT_MOST and UNSPECIFIED specs also bound
        // the line width.
        float[] hdXY = measureTextSize(specWidthSize, specHeightSize);
        // The layout returns [line length, stacked height]; for vertical text these map to view
        // height and width, because the canvas is rotated when drawing.
        int hdX = (int) Math.ceil(mDriection == 1 ? hdXY[0] : hdXY[1]);
        int hdY = (int) Math.ceil(mDriection == 1 ? hdXY[1] : hdXY[0]);

        // EXACTLY keeps the spec size; otherwise the measured content size is used. A zero width
        // falls back to mMinTextSize.
        int w = specWidthMode == MeasureSpec.EXACTLY ? specWidthSize : hdX;
        w = w == 0 ? mMinTextSize : w;

        int h = specHeightMode == MeasureSpec.EXACTLY ? specHeightSize : hdY;
        //竖排文字最大高度296dp
        if (mDriection != 1) {
            // For vertical text the view height is capped at MAX_WIDTH_FOR_HORIZONTAL_TEXT dp,
            // converted to pixels.
            int maxLimitMeasureHeight = (int)
                    EgCommonHelper.INSTANCE.dpToPixels(mContext, MAX_WIDTH_FOR_HORIZONTAL_TEXT);
            h = Math.min(h, maxLimitMeasureHeight);
        }

        // -1 means no aspect ratio; otherwise the height follows the width and replaces the cap
        // above. For example, width 200 with ratio 0.5 gives 100.
        if (mRateHeight == -1) {
            setMeasuredDimension(w, h);
        } else {
            setMeasuredDimension(w, (int) (w * mRateHeight));
        }
    }

    /**
     * Returns null when the text is empty or customizing is not supported; otherwise returns the
     * view's global visible rect.
     */
    @Override
    public Rect getCustomizeRect() {
        if (TextUtils.isEmpty(getText())) {
            return null;
        }
        if (!getSupportCustomize()) {
            return null;
        }
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        Log.i(TAG, "AodTextView,getCustomizeRect:" + rect.width() + "--" + rect.height());
        return rect;
    }

    @Override
    public boolean hasCustomizeChange() {
        if (TextUtils.isEmpty(getText())) {
            return false;
        }
        if (!getSupportCustomize()) {
            return false;
        }
        // The two beans are compared by their string forms, so any field that changes toString,
        // such as the text size written by auto sizing, counts as a change.
        final String originViewBeanStr = mOriginViewBean.toString();
        final String newViewBeanStr = mViewBean.toString();
        final boolean isEqual = TextUtils.equals(originViewBeanStr, newViewBeanStr);
        Log.i(TAG, "AodTextViewcompare,originBean:" + originViewBeanStr
                + "\nnewBean:" + newViewBeanStr + "\nisEqual:" + isEqual);
        return !isEqual;
    }

    /**
     * For a non-emoji char returns 1. Otherwise it widens the range until it covers two code
     * points and returns the char length of the first one. A surrogate pair returns 2 and a BMP
     * emoji char returns 1; at the end of the text it returns what remains.
     */
    private static int getEmojiLength(char src, String content, int start) {
        if (!isEmojiCharacter(src)) {
            return 1;
        }
        // 组合Emoji字符计数
        int emojiLength = 0;
        while (start + emojiLength < content.length()) {
            int codePointCount = content.codePointCount(start, start + emojiLength + 1);
            if (codePointCount > 1) {
                return emojiLength;
            }
            emojiLength++;
        }
        return emojiLength;
    }

    /**
     * 检测emoji两个字节之间的连续性
     *
     * @param content emoji内容
     * @param src     当前字符
     * @param start   字符开始下标
     * @return 0:unsupported, > 0 emoji字符长度
     */
    private static int getExtraEmojiLength(String content, char[] src, int start) {
        // Length of marks attached after an emoji. FE0F or 20E3 counts 1 plus whatever follows it,
        // recursively; a 200D joiner counts 1 plus the joined cluster from getUnionEmojiLength.
        // Anything else returns 0, meaning nothing is attached.
        if (start >= src.length) {
            return 0;
        }
        char emoji = src[start];
        if (!isEmojiCharacter(emoji)) {
            return 0;
        }
        // Only one UTF-16 unit is converted, so this is the char's own value, even for a lone
        // surrogate.
        int emojiChar = String.valueOf(emoji).codePointAt(0);
        int emojiStart = 0;
        switch (emojiChar) {
            case EMOJI_FE0F:
                // 表情综合
            case EMOJI_20E3:
                // 数字键盘
                emojiStart = getExtraEmojiLength(content, src, start + 1) + 1;
                break;
            case EMOJI_200D:
                // emoji 连接
                emojiStart = getUnionEmojiLength(content, src, start + 1) + 1;
                break;
            default:
                break;
        }
        return emojiStart;
    }

    /**
     * 获取关联长度
     *
     * @param content 文本
     * @param src     原字符
     * @param start   字符下标
     * @return 关联长度
     */
    private static int getUnionEmojiLength(String content, char[] src, int start) {
        // Char length of the emoji cluster at start: 0 past the end, 1 for a non-emoji char, 4 for
        // two flag code points or a base plus skin tone, and 14 for the tagged run. Otherwise it
        // returns the base length plus trailing marks. The recursion with getExtraEmojiLength
        // walks chains such as A, joiner, B, joiner, C.
        if (start >= src.length) {
            return 0;
        }
        char emoji = src[start];
        if (!isEmojiCharacter(emoji)) {
            return 1;
        }
        int unionLength = getEmojiLength(emoji, content, start);

        // 1. 处理国家旗帜
        if (unionLength == 2) {
            // A 2-char base is a surrogate pair, so the next code point starts at start + 2.
            if (isContryFlag(getCodePoint(content, start))) {
                if (isContryFlag(getCodePoint(content, start + 2))) {
                    return EMOJI_COLOR_FLAG_LENGTH;
                }
            } else {
                // 2.处理肤色标志
                if (isSkinColourFlag(getCodePoint(content, start + 2))) {
                    return EMOJI_COLOR_FLAG_LENGTH;
                }
            }
        }
        // 3.组串标志
        if (getCodePoint(content, start) == EMOJI_SPECIAL_FLAG_1F3F4
                && getCodePoint(content, start + 12) == EMOJI_SPECIAL_FLAG_E007F) {
            // The whole 14-char run from the start code point to the closing code point is treated
            // as one unit.
            return 14;
        }
        // Stops at the end of the array, so no trailing marks are read.
        if (start + unionLength >= src.length) {
            return unionLength;
        }
        return unionLength + getExtraEmojiLength(content, src, start + unionLength);
    }

    /**
     * Returns 0 for an out-of-range index, so checks near the end of the text simply fail instead
     * of throwing.
     */
    private static int getCodePoint(String content, int start) {
        return start >= 0 && start < content.length() ? content.codePointAt(start) : 0;
    }

    /**
     * 国家旗帜判定
     *
     * @return bool 是否
     */
    private static boolean isContryFlag(int codePoint) {
        return codePoint >= EMOJI_CONTRY_FLAG_1F1E6 && codePoint <= EMOJI_CONTRY_FLAG_1F1FF;
    }

    /**
     * 肤色标志判定
     *
     * @return bool 是否
     */
    private static boolean isSkinColourFlag(int codePoint) {
        return codePoint >= EMOJI_COLOR_FLAG_1F3FB && codePoint <= EMOJI_COLOR_FLAG_1F3FF;
    }

    /**
     * <strong>是否为Emoji字符</strong>
     */
    private static boolean isEmojiCharacter(char codePoint) {
        // Tests a single UTF-16 unit, so any surrogate half matches through the 0xD800–0xDFFF
        // range. Every supplementary character therefore takes the emoji path, whether or not it
        // is an emoji.
        int searchPoint = String.valueOf(codePoint).codePointAt(0);
        return (searchPoint >= 0x2600 && searchPoint <= 0x27BF) || (searchPoint >= 0x2000 && searchPoint <= 0x200F) ||
                (searchPoint >= 0x2028 && searchPoint <= 0x202F) || (searchPoint >= 0x2065 && searchPoint <= 0x206F) ||
                (searchPoint >= 0x2100 && searchPoint <= 0x214F) || (searchPoint >= 0x2300 && searchPoint <= 0x23FF) ||
                (searchPoint >= 0x2B00 && searchPoint <= 0x2BFF) || (searchPoint >= 0x2900 && searchPoint <= 0x297F) ||
                (searchPoint >= 0x3200 && searchPoint <= 0x32FF) || (searchPoint >= 0xD800 && searchPoint <= 0xDFFF) ||
                (searchPoint >= 0xE000 && searchPoint <= 0xF8FF) || (searchPoint >= 0xFE00 && searchPoint <= 0xFE0F) ||
                searchPoint == 0x205F || searchPoint == 0x303D || searchPoint == 0x2049 || searchPoint == 0x203C ||
                searchPoint >= 0x10000;
    }

    /**
     * 按emoji组合统计的字符长度
     *
     * @param strSource 源文字
     * @return 长度
     */
    public static int getTextUnicodeLength(String strSource) {
        // Walks the text cluster by cluster but adds each cluster's char length, not 1. For
        // example, "a" followed by one surrogate-pair emoji gives 1 + 2 = 3.
        if (TextUtils.isEmpty(strSource)) {
            return 0;
        }
        int byteAll = 0;
        char[] src = strSource.toCharArray();
        for (int i = 0; i < src.length; i++) {
            int emojiLength = 1;
            if (isEmojiCharacter(src[i])) {
                emojiLength = getUnionEmojiLength(strSource, src, i);
            } else {
                emojiLength = getSymbolEmojiLength(src, i);
            }
            // A length of 0 is counted as 1 so the index still advances.
            byteAll += emojiLength == 0 ? 1 : emojiLength;
            i += emojiLength - 1;
        }
        return byteAll;
    }

    /**
     * 统计文字个数（emoji组合计为一个）
     *
     * @param strSource 源文字
     * @param maxCount  最多保留的文字个数
     * @return [0]为保留maxCount个文字时的截断下标，无需截断为-1；[1]为文字个数
     */
    public static int[] getTextUnicodeLength(String strSource, int maxCount) {
        if (TextUtils.isEmpty(strSource)) {
            // Every call returns the same static array and overwrites it. For empty input it holds
            // no cut and zero characters.
            sTextUniCodeParams[0] = -1;
            sTextUniCodeParams[1] = 0;
            return sTextUniCodeParams;
        }
        // Counts clusters, not chars. count holds the cut index and stays -1 when the text is
        // shorter than maxCount or maxCount is negative.
        int byteAll = 0;
        int count = -1;
        if (strSource.length() >= maxCount && maxCount >= 0) {
            count = 0;
        }
        char[] src = strSource.toCharArray();
        // For example, "abc", a 2-char emoji and "d" with maxCount 3: the cut is set to 3 after
        // "c", the emoji and "d" raise the total to 5 without moving the cut, and the result is
        // [3, 5].
        for (int i = 0; i < src.length; i++) {
            int emojiLength = 1;
            if (isEmojiCharacter(src[i])) {
                emojiLength = getUnionEmojiLength(strSource, src, i);
            } else {
                emojiLength = getSymbolEmojiLength(src, i);
            }
            byteAll++;
            i += emojiLength - 1;
            if (count != -1) {
                if (byteAll <= maxCount) {
                    // Points just past the last cluster that still fits within maxCount.
                    count = i + 1;
                }
            }
        }
        // A cut at the very end of the text means nothing needs removing, so it is reported as -1.
        if (count > strSource.length() - 1) {
            count = -1;
        }
        sTextUniCodeParams[0] = count;
        sTextUniCodeParams[1] = byteAll;
        return sTextUniCodeParams;
    }

    /**
     * Length of a non-emoji char plus any directly following 20E3 or FE0F marks, counted
     * recursively. For example, a digit followed by FE0F and 20E3 gives 3; the last char of the
     * text gives 1.
     */
    private static int getSymbolEmojiLength(char[] src, int index) {
        if (index >= src.length - 1) {
            return 1;
        }
        char temp = src[index + 1];
        int emojiChar = String.valueOf(temp).codePointAt(0);
        if (emojiChar == EMOJI_20E3 || emojiChar == EMOJI_FE0F) {
            emojiChar = getSymbolEmojiLength(src, index + 1) + 1;
        } else {
            return 1;
        }
        return emojiChar;
    }

    /**
     * 按像素大小，测量文本尺寸
     *
     * @param specWidthSize  宽度
     * @param specHeightSize 高度
     * @return 文本占用的宽,高
     */
    private float[] measureTextSize(int specWidthSize, int specHeightSize) {
        int dwidth;
        int dheight;

        // Direction 2 caps the padded height with the max_vertial_text_view_height dimension; both
        // directions then subtract padding from the spec sizes.
        if (mDriection == 2) {
            int paddingHeight = specHeightSize - getPaddingTop() - getPaddingBottom();
            dwidth = specWidthSize - getPaddingLeft() - getPaddingRight();
            dheight = Math.min(paddingHeight,
                    getResources().getDimensionPixelOffset(R.dimen.max_vertial_text_view_height));
        } else {
            dwidth = specWidthSize - getPaddingLeft() - getPaddingRight();
            dheight = specHeightSize - getPaddingTop() - getPaddingBottom();
        }
        return measureHorizontalTextSize(dwidth, dheight, mMaxWidth, mMaxHeight);
    }

    /**
     * 计算拆分横排的文本，每个TextLineBean中应包含文字及其宽度
     *
     * @return float[] 依次为文本占用的宽,高
     */
    private float[] measureHorizontalTextSize(int specWidthSize, int specHeightSize,
                                              int customMaxWidth, int customMaxHeight) {
        boolean isDriectionH = mDriection == 1;
        int dwidth = specWidthSize;
        int dheight = specHeightSize;

        if (mTextLineBeanList == null) {
            mTextLineBeanList = new ArrayList<>();
        }
        mCurLineCount = 0;
        mMaxHorizontalTextHeight = 0;
        mMaxHorizontalTextWidth = 0;
        // 展示字为空双保险
        if (!mIsEmnptText) {
            mTextPaint.setTextSize(mTextSize);
        } else if (mSupportText && mIsEmnptText && mSupportTextEmpty) {
            // Placeholder mode overwrites mText itself with the mTextRes string. Empty text
            // without placeholder support leaves the paint size untouched.
            mText = getResources().getString(mTextRes);
            mTextPaint.setTextSize(mEmnptTextSize);
        }
        // -1 means no custom cap; otherwise the smaller of the spec size and the cap wins.
        if (customMaxWidth != -1) {
            dwidth = Math.min(dwidth, customMaxWidth);
        }
        if (customMaxHeight != -1) {
            dheight = Math.min(dheight, customMaxHeight);
        }
        // 单行可用长度与多行可用总高度，竖排时互换
        int maxLineWidth = isDriectionH ? dwidth : dheight;
        // For vertical text the available height becomes the line length and the width becomes the
        // stacking height.
        int maxTextHeight = isDriectionH ? dheight : dwidth;
        if (mSupportText && mAutoTextSize) {
            setAutoTextSizeByCount(maxLineWidth, maxTextHeight);
        }
        StringBuilder lastLine = new StringBuilder();
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float mLineHeight = fm.bottom - fm.top;
        // curHeight tracks the current line's baseline; starting at -top places the first line's
        // ascent at y = 0.
        float curHeight = -fm.top;//第一行的基线
        int lineStart = 0;
        float lastWidth = 0;
        float maxWidth = 0;

        char[] src = mText.toCharArray();
        for (int i = 0; i < src.length; i++) {
            char temp = src[i];
            boolean isEmoji = isEmojiCharacter(temp);
            // 遇到\uFEFF时强制换行
            boolean forbidden = temp == '\uFEFF';
            String str;
            int step;
            float curWidth;
            //如果当前行的高度大于限制高度
            if ((curHeight + fm.bottom > maxTextHeight)) {
                // Even the current line's bottom exceeds the height, so the paint is shrunk to
                // mMaxTextSize. That size is computed once as the largest whose line height fits,
                // and it never enlarges the current size.
                float overflowTextSize = mTextPaint.getTextSize();

                if (mSupportText) {
                    //获取刚好容下...省略号的最大字号并记录到mMaxTextSize;
                    if (mMaxTextSize == -1) {
                        // getEllipsisMaxTextSize may return -1 on an exact height match, in which
                        // case no shrink is applied below.
                        mMaxTextSize = getEllipsisMaxTextSize(maxTextHeight, sMaxTextSize);
                    }
                }
                //如果在确定mMaxTextSize有变,需要更新fm
                if (mMaxTextSize != -1) {
                    mTextPaint.setTextSize(Math.min(mMaxTextSize, overflowTextSize));
                    fm = mTextPaint.getFontMetrics();
                    mLineHeight = fm.bottom - fm.top;
                    curHeight = -fm.top;
                }
            }

            if (isEmoji) {
                //当前emoji组合的文本
                step = getUnionEmojiLength(mText, src, i);
                // The clamp to the end of the text covers clusters that end exactly at or past the
                // last char.
                str = i < mText.length() - step ? mText.substring(i, i + step) : mText.substring(i);
                //当前emoji组合的宽度
                curWidth = mTextPaint.measureText(str);
            } else {
                step = getSymbolEmojiLength(src, i);
                str = i < mText.length() - step ? mText.substring(i, i + step) : mText.substring(i);
                curWidth = String.valueOf('\uFEFF').equals(str) ? 0 : mTextPaint.measureText(str);
            }
            //如果从行首到当前字符的宽度超过了可以使用的宽度则需要换行
            String allLineText = i < mText.length() - step ? mText.substring(lineStart, i + step) :
                    mText.substring(lineStart);
            // The whole prefix of the line is measured, not a sum of single widths, so spacing
            // between clusters is included.
            float allLineWidth = mTextPaint.measureText(allLineText);
            if (!(allLineWidth > maxLineWidth) && !forbidden) {
                if (curHeight + fm.bottom > maxTextHeight && allLineWidth > maxLineWidth) {
                    String tempText = getHorizontalEllipsisText(lastLine.toString(), maxLineWidth);
                    maxWidth = Math.max(maxWidth, mTextPaint.measureText(tempText));
                    addHorizontalLineText(tempText, lastWidth, maxLineWidth);
                    lastLine.setLength(0);
                    break;
                }
                lastWidth = allLineWidth;
            } else {
                //换行之后的expectedNextHeight
                float expectedNextHeight = (curHeight + mLineHeight * mLineMult);
                //换行之后的next行 如果 测量出来的高度大于可用高度
                if (expectedNextHeight + fm.bottom > maxTextHeight) {
                    // The next baseline is curHeight plus lineHeight × mLineMult; for example, 50
                    // × 1.2 adds 60. If the next line's bottom would overflow, the current line is
                    // ellipsized and the current cluster is dropped.
                    String tempText = getHorizontalEllipsisText(lastLine.toString(), maxLineWidth);
                    maxWidth = Math.max(maxWidth, mTextPaint.measureText(tempText));
                    addHorizontalLineText(tempText, lastWidth, maxLineWidth);
                    lastLine.setLength(0);
                    break;
                }
                maxWidth = Math.max(maxWidth, lastWidth);
                // Returns true once mLineCount lines exist; the second check stops right after the
                // line that reaches the limit is stored.
                boolean last = addHorizontalLineText(lastLine.toString(), lastWidth, maxLineWidth);
                if (last || mCurLineCount == mLineCount) {
                    break;
                }
                lastLine.setLength(0);
                curHeight = expectedNextHeight;
                lastWidth = curWidth;
                // The new line begins with the cluster that overflowed, so its width seeds
                // lastWidth before it is appended below.
                lineStart = i;
            }
            lastLine.append(str);
            // Skips the rest of the cluster; the loop's own increment then moves to the next
            // cluster.
            i += step - 1;
        }

        // The unfinished last line is stored. If the line limit is already reached,
        // addHorizontalLineText ellipsizes the stored last line instead.
        if (lastLine.toString().length() > 0) {
            float tempWidth = 0;
            tempWidth = mTextPaint.measureText(lastLine.toString());
            maxWidth = Math.max(maxWidth, tempWidth);
            addHorizontalLineText(lastLine.toString(), tempWidth, maxLineWidth);
        }
        // The returned height runs to the bottom of the last line, not its baseline.
        curHeight += fm.bottom;
        mMaxHorizontalTextHeight = curHeight;
        mMaxHorizontalTextWidth = maxWidth;
        // Drops lines left over from an earlier, longer layout, because beans are reused in place.
        removeSurplusLines(mCurLineCount);
        return new float[]{maxWidth, curHeight};
    }

    /**
     * 二分法找出最大字号以容下当前给定高度的"..."省略号
     * 单位：像素
     *
     * @param height      给定高度
     * @param maxFontSize 最大字号
     * @return 合适字号，行高恰好等于给定高度时返回-1
     */
    private int getEllipsisMaxTextSize(int height, int maxFontSize) {
        // Binary search over integer pixel sizes in [0, maxFontSize] for the largest size whose
        // line height (bottom - top) is at most height. Each mid is checked against its neighbour
        // so it can return early. It leaves mTextPaint at the last probed size, which the caller
        // overrides.
        int min = 0;
        int max = maxFontSize;
        // When the bounds become adjacent, min is the last size known to fit.
        while (Math.abs(max - min) != 1) {
            int midFontSize = (max + min) / 2;
            mTextPaint.setTextSize(midFontSize);
            Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
            if (fontMetrics.bottom - fontMetrics.top > height) {
                mTextPaint.setTextSize(midFontSize - 1);
                fontMetrics = mTextPaint.getFontMetrics();
                if (fontMetrics.bottom - fontMetrics.top <= height) {
                    return midFontSize - 1;
                }
                max = midFontSize;
            } else if (fontMetrics.bottom - fontMetrics.top < height) {
                if (midFontSize == maxFontSize) {
                    return midFontSize;
                }
                mTextPaint.setTextSize(midFontSize + 1);
                fontMetrics = mTextPaint.getFontMetrics();
                if (fontMetrics.bottom - fontMetrics.top > height) {
                    return midFontSize;
                }
                min = midFontSize;
            } else {
                // An exact match returns -1, so the caller skips the shrink.
                return -1;
            }
        }
        return min;
    }

    private void removeSurplusLines(int mCurLineCount) {
        // Removes from the end down to index mCurLineCount, so the list keeps exactly the lines of
        // the current pass.
        if (mTextLineBeanList.size() >= mCurLineCount) {
            for (int i = mTextLineBeanList.size() - 1; i >= mCurLineCount; i--) {
                mTextLineBeanList.remove(i);
            }
        }
    }

    /**
     * 记录当前行内容与宽，并根据是否达到最大行数调整currenLine状态
     *
     * @param lastLine 最后一行的字
     * @param width    最后一行的宽
     * @param maxWidth 行的最大宽度
     * @return 已达到最大行数时返回true
     */
    private boolean addHorizontalLineText(String lastLine, float width, float maxWidth) {
        // 返回true时外部break掉循环
        if (mLineCount == mCurLineCount) {
            // At the line limit no line is added; instead the stored last line is re-ellipsized
            // and true is returned. Reading index mCurLineCount - 1 relies on at least one line
            // already being stored.
            TextLineBean tempTextLineBean = mTextLineBeanList.get(mCurLineCount - 1);
            if (tempTextLineBean != null) {
                String horizontalEllipsisText = getHorizontalEllipsisText(tempTextLineBean.getText(),
                        maxWidth);
                tempTextLineBean.setText(horizontalEllipsisText);
            }
            return true;
        }
        //是否创新的Bean
        boolean isNewBean = false;
        TextLineBean tempTextLineBean = null;
        // Beans from earlier passes are reused by index, and a new one is added only past the end
        // of the list.
        isNewBean = mCurLineCount >= mTextLineBeanList.size();

        if (isNewBean) {
            tempTextLineBean = new TextLineBean();
        } else {
            tempTextLineBean = mTextLineBeanList.get(mCurLineCount);
        }
        tempTextLineBean.setText(lastLine);
        tempTextLineBean.setLineSize(width);
        if (isNewBean) {
            mTextLineBeanList.add(tempTextLineBean);
        }
        mCurLineCount++;
        return false;
    }

    /**
     * Returns the baseline offset for a font that fits maxHeight, or -1 when the current font
     * already fits at a new height. A repeated height restores the cached size and baseline.
     * Otherwise it scans dp sizes down from mTextSizeBefore for the first line height strictly
     * below maxHeight, leaving mTextPaint at that size for the caller.
     */
    private float calcMaxFontSize(int maxHeight) {
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        float mMaxHorizontalLineHeight = fontMetrics.bottom - fontMetrics.top;
        if (mMaxHorizontalLineHeight <= maxHeight && maxHeight != mLastAvailableHeight) {
            return -1;
        }
        if (maxHeight == mLastAvailableHeight) {
            mTextPaint.setTextSize(mLastMaxFontSize);
            return mLastBaseLine;
        }
        mLastAvailableHeight = maxHeight;
        int maxFontSize = (int) mTextSizeBefore;
        for (int i = maxFontSize; i > 0; i--) {
            float fontSize = EgCommonHelper.INSTANCE.dpToPixels(mContext, i);
            mTextPaint.setTextSize(fontSize);
            fontMetrics = mTextPaint.getFontMetrics();
            if (fontMetrics.bottom - fontMetrics.top < maxHeight) {
                mLastMaxFontSize = fontSize;
                mLastBaseLine = -fontMetrics.top;
                return mLastBaseLine;
            }
        }
        return -1;
    }

    /**
     * width and height are in the drawing frame, swapped by onDraw for vertical text. The method
     * centers the block across lines, picks the x anchor by alignment, sets the shader and colour,
     * then draws each stored line and steps the baseline by mLineMult × line height.
     */
    private void drawHorizontalText(Canvas canvas, int width, int height, int paddingWidth,
                                    int paddingHeight, float maxHorizontalTextWidth,
                                    float maxHorizontalTextHeight) {
        if (mTextLineBeanList == null) {
            return;
        }
        boolean isDriectionH = mDriection == 1;
        float maxWidth = maxHorizontalTextWidth;
        // The top centers the block in the padded height; for example, padded height 200, block
        // 120 and top padding 10 give 40 + 10 = 50.
        float maxHeight = maxHorizontalTextHeight;
        // 文本块在可用高度内居中时的顶部位置
        float top = (paddingHeight - maxHeight) / 2.0f
                + (isDriectionH ? getPaddingTop() : getPaddingRight());
        float centerOffset;
        // 文本相对右侧的偏移，用于径向渐变中心
        float textOffset;

        // Direction 2 always uses the leading-edge anchor, whatever mAlignment says.
        if (mDriection == 2) {
            centerOffset = isDriectionH ? getPaddingLeft() : getPaddingTop();
            textOffset = width - (isDriectionH ? getPaddingLeft() : getPaddingTop()) - maxWidth;
        } else {
            // 1 anchors at the leading padding, 3 at the far edge minus trailing padding, and any
            // other value at the middle of the padded width.
            switch (mAlignment) {
                case 1:
                    centerOffset = isDriectionH ? getPaddingLeft() : getPaddingTop();
                    textOffset = width - (isDriectionH ? getPaddingLeft() : getPaddingTop()) - maxWidth;
                    break;
                case 3:
                    centerOffset = width -
                            (isDriectionH ? getPaddingRight() : getPaddingBottom());
                    textOffset = isDriectionH ? getPaddingRight() : getPaddingBottom();
                    break;
                default:
                    centerOffset = paddingWidth / 2 + (isDriectionH ? getPaddingLeft() : getPaddingTop());
                    textOffset = (width - maxWidth) / 2.0f;
                    break;
            }
        }
        // A linear shader needs both gradient ends set, colours present and non-blank text; the
        // radial flag takes precedence over it.
        if (!mIsRadialGradient && mLinearGradientStart != -1 && mLinearGradientEnd != -1
                && mGradientColors != null
                && mText.trim().length() > 0) {
            boolean isVertical = mDriection == 2;
            int axisLength = 0;
            axisLength = (isVertical ? height : width);
            float[] startPoint = getGradientPosition(isVertical, mLinearGradientStart, axisLength);
            float[] endPoint = getGradientPosition(isVertical, mLinearGradientEnd, axisLength);
            LinearGradient mGradient = new LinearGradient(startPoint[0], startPoint[1],
                    endPoint[0], endPoint[1], getDrawGradientColors(), null, Shader.TileMode.CLAMP);
            mTextPaint.setShader(mGradient);
        } else if (mIsRadialGradient) {
            // The radial centre is the middle of the text block along the line and the middle of
            // the frame across it. The radius is half the larger block side; for example, 100 × 60
            // gives 50.
            float x = width - getPaddingRight() - textOffset - (maxWidth / 2);
            float y = height / 2.0f;
            float radius = Math.max(maxWidth, maxHeight) / 2;
            RadialGradient radialGradient = new RadialGradient(x, y, radius,
                    getDrawGradientColors(), null, Shader.TileMode.CLAMP);
            mTextPaint.setShader(radialGradient);
        }
        // The placeholder drops any gradient so that its flat colour shows.
        if (mIsEmnptText && mSupportTextEmpty) {
            mTextPaint.setShader(null);
            mTextPaint.setColor(Color.parseColor(EMNPT_TEXT_COLOR));
        } else {
            mTextPaint.setColor(mTextColor);
        }

        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        float mLineHeight = fontMetrics.bottom - fontMetrics.top;
        float curBasaLine = -fontMetrics.top + top;

        // When the layout shrank to a single "...", its size and baseline are recomputed to fit
        // the padded height and centred there.
        if (mTextLineBeanList.size() == 1
                && mTextLineBeanList.get(0).getText().equals("...")) {
            //只剩省略号时，按可用高度重新计算字号与基线
            float maxLimitMeasureHeight = calcMaxFontSize(paddingHeight);
            Paint.FontMetrics innerMaxFm = mTextPaint.getFontMetrics();
            float y = 0;
            if (isDriectionH) {
                float paddingTop = getPaddingTop();
                float fontHeight = innerMaxFm.bottom - innerMaxFm.top;
                y = (paddingHeight - fontHeight) / 2 + paddingTop;
            } else {
                float left = getPaddingRight();
                float fontHeight = innerMaxFm.bottom - innerMaxFm.top;
                y = left + (paddingHeight - fontHeight) / 2;
            }
            // -1 from calcMaxFontSize keeps the baseline computed from the layout.
            if (maxLimitMeasureHeight != -1) {
                curBasaLine = maxLimitMeasureHeight + y;
            }
        }
        for (int i = 0; i < mTextLineBeanList.size(); i++) {
            TextLineBean tempLineBean = mTextLineBeanList.get(i);
            String text = tempLineBean.getText();
            if (tempLineBean.getText().length() > 1 && tempLineBean.getText().charAt(0) == '\uFEFF') {
                text = tempLineBean.getText().substring(1);
            }
            if (i == 0) {
                centerOffset += 0;
            }
            canvas.drawText(text, centerOffset,
                    curBasaLine,
                    mTextPaint);
            // Lines advance by the same multiplier used in layout, so drawing matches the measured
            // height.
            curBasaLine = curBasaLine + mLineMult * mLineHeight;
        }
    }

    //省略号计算与处理
    // 此处为省略号的情况的处理，无需处理行高等剩余问题
    private String getHorizontalEllipsisText(String text, float maxWidth) {
        // With no width at all, only the ellipsis is returned.
        if (maxWidth <= 0) {
            return "...";
        }
        int curShowLength = -1;
        int curShowStartIndex = 0;
        char[] src = text.toCharArray();
        float curWidth = 0;
        // The width of "..." is reserved first and clamped at 0. For example, 100 minus a 20-wide
        // ellipsis leaves 80; with 30-wide clusters the running widths are 30, 60, then 90 > 80,
        // so two clusters are kept before "...".
        maxWidth -= mTextPaint.measureText("...");
        maxWidth = maxWidth < 0 ? 0 : maxWidth;
        for (int i = 0; i < src.length; ) {
            String str = "";
            int step = 0;
            if (isEmojiCharacter(src[i])) {
                step = getUnionEmojiLength(text, src, i);
                str = i < text.length() - step ? text.substring(i, i + step) : text.substring(i);
                curWidth += mTextPaint.measureText(str);
            } else {
                step = getSymbolEmojiLength(src, i);
                str = i < text.length() - step ? text.substring(i, i + step) : text.substring(i);
                curWidth += mTextPaint.measureText(str);
            }
            if (curWidth > maxWidth) {
                // curShowStartIndex is the start of the last fitting cluster, so start plus this
                // length equals i: every cluster before the one that overflowed is kept.
                curShowLength = i - curShowStartIndex;
                break;
            }
            // Advances only after a cluster fits, so the kept prefix never includes the
            // overflowing cluster.
            curShowStartIndex = i;
            i += step;
        }
        // When no cluster fits, only "..." is returned. When every cluster fits, the whole text
        // gets "..." appended.
        if (curShowStartIndex != 0 || curShowLength != 0) {
            if (curShowLength == -1) {
                return text + "...";
            }
            return text.substring(0, curShowStartIndex + curShowLength) + "...";
        } else {
            return "...";
        }
    }

}
