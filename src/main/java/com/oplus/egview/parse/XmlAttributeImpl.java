/*
 * Translates the attributes of one XML layout element into MethodBean descriptions of setter
 * calls, and turns view property values back into attribute strings for writing XML. parseMethod
 * walks the parser's current attributes, derives a setter name from each key, and converts the
 * value by key group: literals go through the private converters and code tables, while
 * non-literal text is wrapped in a typed expression bean. The public getXml* methods are the
 * inverse tables, used when generating XML. State is shared through a lazily created instance
 * whose mId and mStyleType are reset and refilled by each parseMethod call. getId and getStyleType
 * therefore describe only the most recently parsed element and must be read before the next call.
 */
package com.oplus.egview.parse;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.oplus.egview.parse.exp.BooleanExpressionBean;
import com.oplus.egview.parse.exp.FloatExpressionBean;
import com.oplus.egview.parse.exp.IntExpressionBean;
import com.oplus.egview.parse.exp.StringExpressionBean;
import com.oplus.egview.util.EgCommonHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.util.TextBuilder;
import ralneRia.expression.ExpressionValue;

/**
 * xml attribute实现类
 *
 */
public class XmlAttributeImpl {
    /**
     * Direction values for the direction attribute: getDirection maps "horizontal" to 1, "overlay"
     * to 3 and everything else to 2, and getXmlDirection maps those codes back.
     */
    private static final String DIRECTION_VERTICAL = "vertical";
    private static final String DIRECTION_HORIZONTAL = "horizontal";
    private static final String DIRECTION_OVERLAY = "overlay";
    /**
     * Gravity strings accepted by getGravity and emitted by getXmlGravity; the two-letter forms
     * combine a horizontal and a vertical edge, e.g. "lt" is code 5 and "rb" is code 8.
     */
    public static final String GRAVITY_START = "start";
    public static final String GRAVITY_END = "end";
    public static final String GRAVITY_CENTER = "center";
    public static final String GRAVITY_LEFT = "left";
    public static final String GRAVITY_RIGHT = "right";
    public static final String GRAVITY_LEFT_AND_BOTTOM = "lb";
    public static final String GRAVITY_LEFT_AND_TOP = "lt";
    public static final String GRAVITY_RIGHT_AND_BOTTOM = "rb";
    public static final String GRAVITY_RIGHT_AND_TOP = "rt";
    public static final String GRAVITY_TOP = "top";
    public static final String GRAVITY_BOTTOM = "bottom";
    /**
     * Visibility values are matched exactly as spelled here, so an attribute written as "visible"
     * has no match and falls to View.GONE in getVisiable.
     */
    public static final String VISIABLE = "visiable";
    public static final String INVISIABLE = "invisiable";
    public static final String GONE = "gone";
    /**
     * Regex passed to String.split in getColorList; the bar is escaped because a bare | is regex
     * alternation of two empty patterns and would split between every character.
     */
    public static final String SPLITE = "\\|";

    /**
     * Attribute names recognised by parseMethod. Each name is also turned into a setter name by
     * getMethodName, so "visibility" yields "setVisibility"; renaming a constant changes both the
     * XML it accepts and the setter it names.
     */
    public static final String KEY_VISIABLE = "visibility";
    public static final String KEY_WIDTH = "width";
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_GRAVITY = "gravity";
    public static final String KEY_TIME_TEXT_DEFAULT_TYPE = "defaultTextType";
    /**
     * Private, but still handled by parseMethod as a plain or expression string value.
     */
    private static final String KEY_TIME_TEXT_TYPE = "timeType";
    public static final String KEY_ID = "id";

    // linear layout
    public static final String KEY_GROUP_LAYOUT = "groupLayout";

    // text
    public static final String KEY_TEXT = "text";
    /**
     * Text keys fall into several conversion groups in parseMethod: textSize, lineSpacing,
     * letterSpacing and textScaleX are floats, the support switches, singleLine and textStroke are
     * booleans, maxLines and the widget keys are ints, and alignment and direction go through
     * their own code tables.
     */
    public static final String KEY_TEXT_SIZE = "textSize";
    public static final String KEY_TEXT_COLOR = "textColor";
    public static final String KEY_TEXT_LINE_SPACING = "lineSpacing";
    public static final String KEY_TEXT_LETTER_SPACING = "letterSpacing";
    public static final String KEY_SUPPORT_TEXT = "supportText";
    public static final String KEY_SUPPORT_TEXT_SIZE = "supportTextSize";
    public static final String KEY_SUPPORT_TEXT_THICKNESS = "supportTextThickness";
    public static final String KEY_TEXT_MAX_LINES = "maxLines";
    public static final String KEY_TEXT_SINGLE_LINE = "singleLine";
    public static final String KEY_SUPPORT_LINE_SPACE = "supportLineSpace";
    public static final String KEY_SUPPORT_LETTER_SPACE = "supportLetterSpace";
    public static final String KEY_TEXT_STROKE = "textStroke";
    public static final String KEY_TEXT_WIDGET = "textWidget";
    public static final String KEY_UNDER_TEXT_WIDGET = "underTextWidget";
    public static final String KEY_TEXT_ALIGNMENT = "alignment";
    public static final String KEY_TEXT_DIRECTION = "direction";
    public static final String KEY_TEXT_SCALE_X = "textScaleX";

    public static final String KEY_SUPPORT_GROUP_REVERSE_PARENT = "supportReverseParent";

    public static final String KEY_CANCEL_START_MARGIN = "cancelLinearStartMargin";

    // image
    public static final String KEY_IMAGE_NAME = "imageName";
    /**
     * roundRadius and edgeBlur are parsed as floats, while imageName is a string that becomes an
     * expression when it contains # or @.
     */
    public static final String KEY_IMAGE_ROUND_RADIUS = "roundRadius";
    public static final String KEY_IMAGE_EDGE_BLUR = "edgeBlur";

    /**
     * typeface is parsed as a plain int with no expression support, while typefaceAsset is a
     * string value.
     */
    public static final String KEY_TEXT_TYPEFACE = "typeface";
    public static final String KEY_TEXT_TYPEFACE_ASSET = "typefaceAsset";
    public static final String KEY_TEXT_TYPEFACE_PATH = "typefacePath";
    public static final String KEY_ZOOM_X = "zoomX";
    public static final String KEY_ZOOM_Y = "zoomY";
    public static final String KEY_ASPECT_RATIO = "aspectRatio";

    private static final String TYPE_FACE_BOLD = "bold";
    private static final String TYPE_FACE_THIN = "thin";
    private static final String TYPE_FACE_NORMAL = "normal";

    // for animals
    public static final String KEY_ANIMAL_NAME = "animalName";

    // for select date
    public static final String KEY_DATE_TYPE = "dateType";
    /**
     * dateFormat and locale are string values; only dateType is mapped to a code, by getDateType.
     */
    public static final String KEY_DATE_FORMAT = "dateFormat";
    public static final String KEY_LOCALE = "locale";

    // for time
    public static final String KEY_CLOCK_MIN_HAND_NAME = "minuteHandName";
    public static final String KEY_CLOCK_HOUR_HAND_NAME = "hourHandName";
    public static final String KEY_CLOCK_CENTER_NAME = "centerName";
    public static final String KEY_CLOCK_BACKGROUND = "backgroundName";

    // global layout
    private static final String KEY_CUSTOM_LAYOUT = "layout";
    public static final String KEY_LAYOUT_BACKGROUND = "layoutBackground";
    public static final String KEY_LAYOUT_TAG = "layoutTag";

    // margin
    public static final String KEY_MARGIN_LEFT = "marginLeft";
    /**
     * Margin and padding keys are integer attributes: a numeric literal is parsed with convertInt,
     * anything else becomes an IntExpressionBean with default 0.
     */
    public static final String KEY_MARGIN_RIGHT = "marginRight";
    public static final String KEY_MARGIN_TOP = "marginTop";
    public static final String KEY_MARGIN_BOTTOM = "marginBottom";
    public static final String KEY_MARGIN_START = "marginStart";
    public static final String KEY_MARGIN_END = "marginEnd";

    // padding
    public static final String KEY_PADDING_LEFT = "paddingLeft";
    public static final String KEY_PADDING_RIGHT = "paddingRight";
    public static final String KEY_PADDING_TOP = "paddingTop";
    public static final String KEY_PADDING_BOTTOM = "paddingBottom";

    // support switches
    public static final String KEY_SUPPORT_GROUP_LAYOUT = "supportChangeLayout";
    /**
     * The support switches listed in parseMethod's boolean group accept empty text, "true" or
     * "false" in any case as literals; other text becomes a BooleanExpressionBean.
     */
    public static final String KEY_SUPPORT_CROP_MASK = "supportMaskCrop";
    public static final String KEY_SUPPORT_CROP_TOUCH = "supportTouchCrop";
    public static final String KEY_SUPPORT_SKIP_ANIMATION = "supportSkipAnimation";
    public static final String KEY_SUPPORT_VISIABLE_TIME = "supportVisiableTime";
    public static final String KEY_SUPPORT_VISIABLE_DATE = "supportVisiableDate";
    public static final String KEY_SUPPORT_VISIABLE_LUNAR = "supportVisiableLunar";
    public static final String KEY_SUPPORT_VISIABLE_NOTIFICATION = "supportVisiableNotification";
    public static final String KEY_SUPPORT_VISIABLE_MEDIA = "supportVisiableMedia";
    public static final String KEY_SUPPORT_VISIABLE_BATTERY = "supportVisiableBattery";
    public static final String KEY_SUPPORT_VISIABLE_POINT = "supportVisiablePoint";
    public static final String KEY_SUPPORT_GROUP_SHOW_TIME = "supportGroupShowTime";
    public static final String KEY_SUPPORT_GROUP_SHOW_DATE = "supportGroupShowDate";
    public static final String KEY_SUPPORT_GROUP_SHOW_LUNAR = "supportGroupShowLunar";
    public static final String KEY_SUPPORT_GROUP_SHOW_NOTIFICATION = "supportGroupShowNotification";
    public static final String KEY_SUPPORT_GROUP_SHOW_MEDIA = "supportGroupShowMedia";
    public static final String KEY_SUPPORT_GROUP_SHOW_BATTERY = "supportGroupShowBattery";
    public static final String KEY_SUPPORT_GROUP_CHANGE_GRAVITY = "supportGroupChangeGravity";
    public static final String KEY_SUPPORT_GROUP_HOR_REVERSE = "supportHorReverse";
    public static final String KEY_SUPPORT_DIRECTION = "supportDirection";
    public static final String KEY_SUPPORT_IMAGE_ROUND = "supportImageRound";
    public static final String KEY_SUPPORT_IMAGE_BLUR = "supportImageBlur";
    public static final String KEY_SUPPORT_RTL = "supportRTL";

    public static final String KEY_SUPPORT_GROUP_SHOW_UV = "supportGroupShowUV";
    public static final String KEY_SUPPORT_VISIBLE_UV = "supportVisibleUV";

    // for battery
    public static final String KEY_BATTERY_VISIABLE_PERCENT = "showPercent";

    /**
     * linearGradientStart and linearGradientEnd take position codes from
     * getLinearGradientPosition, and linearGradientColors a |-separated color list parsed by
     * getColorList.
     */
    public static final String KEY_SUPPORT_GRADIENT_COLORS = "supportGradientColors";
    public static final String KEY_TEXT_LINEAR_GRADIENT_START = "linearGradientStart";
    public static final String KEY_TEXT_LINEAR_GRADIENT_END = "linearGradientEnd";
    public static final String KEY_TEXT_LINEAR_GRADIENT_START_COLORS = "linearGradientColors";
    public static final String KEY_TEXT_RADIAL_GRADIENT_COLORS = "radialGradientColors";

    // for seamless animation
    public static final String KEY_SUPPORT_SEAMLESS_ANIM = "supportSeamlessAnim";

    public static final String KEY_SUPPORT_TEXT_EMPTY = "supportTextEmpty";
    public static final String KEY_BACKGROUND_TYPE = "backgroundType";

    // for clock
    public static final String KEY_CLOCK_IMAGE_ORDER = "imageOrder";
    /**
     * duration and delay are integer attributes, while imageOrder is a string value.
     */
    public static final String KEY_CLOCK_IMAGE_DURATION = "duration";
    public static final String KEY_CLOCK_IMAGE_DELAY = "delay";

    // for time with image numbers
    public static final String KEY_TIME_IMAGE_DIGITS = "numberDigits";
    /**
     * numberImagePrefix, numberDigits, hourParams and minuteParams are strings; showColon and
     * hourRedOne are booleans; hourDigit is a plain int.
     */
    public static final String KEY_TIME_IMAGE_PREFIX = "numberImagePrefix";
    public static final String KEY_TIME_SHOW_COLON = "showColon";
    public static final String KEY_SUPPORT_ALIGNMENT = "supportAlignment";
    public static final String KEY_TIME_HOUR_PARAMS = "hourParams";
    public static final String KEY_TIME_MINUTE_PARAMS = "minuteParams";
    public static final String KEY_TIME_HOUR_RED_ONE = "hourRedOne";
    public static final String KEY_TIME_HOUR_DIGIT = "hourDigit";

    /**
     * minTextSize and maxTextSize are floats, while the max and min width and height keys are
     * ints.
     */
    public static final String KEY_MINE_TEXT_SIZE = "minTextSize";
    public static final String KEY_MAX_TEXT_SIZE = "maxTextSize";
    public static final String KEY_MAX_WIDTH = "maxWidth";
    public static final String KEY_MAX_HEIGHT = "maxHeight";
    public static final String KEY_MIN_WIDTH = "minWidth";
    public static final String KEY_MIN_HEIGHT = "minHeight";

    public static final String KEY_SUPPORT_HANDPAINT_INDEX = "supportIndex";

    // for mask crop
    public static final String KEY_MASK_CROP_IMAGE_FILE = "cropImageFile";
    /**
     * cropImageFile is a string value; the crop size, margin and radius keys are ints.
     */
    public static final String KEY_MASK_CROP_HEIGHT = "cropHeight";
    public static final String KEY_MASK_CROP_WIDTH = "cropWidth";
    public static final String KEY_MASK_CROP_TOP_MARGIN = "cropTopMargin";
    public static final String KEY_MASK_CROP_BLUR_RAIDUS = "blurCropRadius";
    public static final String KEY_MASK_CROP_ROUND_RADIUS = "roundCropRadius";

    public static final String KEY_TEXT_STROKE_WIDTH = "textStrokeWidth";
    public static final String KEY_TEXT_SHADOW_LAYER = "textShadowLayer";

    /**
     * rotation is a float; index is a plain int without expression support.
     */
    public static final String KEY_IMAGE_ROTATION = "rotation";
    public static final String KEY_INDEX = "index";

    /**
     * The needReset keys are parsed as booleans.
     */
    public static final String KEY_NEED_RESET_SIZE = "needResetSize";
    public static final String KEY_NEED_RESET_GRAVITY = "needResetGravity";
    public static final String KEY_NEED_RESET_GROUP_LAYOUT = "needResetGroupLayout";

    /**
     * Besides producing a method bean, this flag is copied onto the ViewBean in parseMethod.
     */
    public static final String KEY_IGNORE_IN_PREVIEW_MODE = "ignoreInPreviewMode";

    public static final String KEY_EXTRA_LINE_GAP = "extraLineGap";
    public static final String KEY_FILL_ALPHA = "fillAlpha";

    public static final String KEY_IS_CUTOMIZE_AREA = "supportCustomize";
    public static final String KEY_IS_ROOT_GRADIENT = "isRootGradient";

    public static final String KEY_SUPPORT_CHANGE_WITH_ADDITIONAL = "supportChangeWithAdditional";
    public static final String KEY_SUPPORT_SET_LAUNCHER_WALLPAPER = "supportSetLauncherWallpaper";

    // for use lock screen wallpaper
    public static final String KEY_SUPPORT_SET_LOCK_WALLPAPER = "supportSetToLockWallpaper";

    /**
     * Layout names for the groupLayout attribute, coded 1 horizontal, 2 vertical and 3 overlay;
     * overlay is also the fallback when converting in either direction.
     */
    private static final String GROUP_LAYOUT_HORIZONTAL = "horizontal";
    private static final String GROUP_LAYOUT_VERTICAL = "vertical";
    private static final String GROUP_LAYOUT_OVERLAY = "overlay";
    /**
     * Size keywords mapped by getSize to ViewGroup.LayoutParams.WRAP_CONTENT and MATCH_PARENT, and
     * written back by getXmlSize.
     */
    private static final String SIZE_WRAP_CONTENT = "wrap_content";
    private static final String SIZE_MATCH_PARENT = "match_parent";
    private static final String TAG = "XmlAttributeImp";
    /**
     * getDateType maps "month_day" to 1 and "week" to 2; "month_day_week" has no case there and
     * yields 0 like any other value.
     */
    private static final String DATE_TYPE_MONTH_DAY = "month_day";
    private static final String DATE_TYPE_MONTH_DAY_WEEK = "month_day_week";
    private static final String DATE_TYPE_WEEK = "week";
    /**
     * Gradient position codes from getLinearGradientPosition: lt 1, rt 2, rb 3, lb 4, t 5, r 6, b
     * 7, l 8, with 8 also the default.
     */
    private static final String LINEAR_GRADIENT_LT = "lt";
    private static final String LINEAR_GRADIENT_RT = "rt";
    private static final String LINEAR_GRADIENT_LB = "lb";
    private static final String LINEAR_GRADIENT_RB = "rb";
    private static final String LINEAR_GRADIENT_L = "l";
    private static final String LINEAR_GRADIENT_R = "r";
    private static final String LINEAR_GRADIENT_T = "t";
    private static final String LINEAR_GRADIENT_B = "b";

    // style type
    public static final String KEY_STYLE_TYPE = "styleType";
    private static final String STYLE_TYPE_TEXT_STYLE = "text";
    private static final String STYLE_TYPE_PORTRAIT = "portrait";
    private static final String STYLE_TYPE_BITMOJI_STYLE = "bitmoji";
    private static final String STYLE_TYPE_STANDARD = "standard";
    /**
     * Lazily created shared instance; its mId and mStyleType are overwritten by every parseMethod
     * call on it.
     */
    private static volatile XmlAttributeImpl sInstance;
    /**
     * Value of the id attribute from the latest parseMethod call, reset to empty at the start of
     * each call so an element without an id reads as empty.
     */
    private String mId = "";
    /**
     * Style code from the latest parseMethod call, reset to 0 (standard) at the start of each
     * call.
     */
    private int mStyleType = 0;

    public static XmlAttributeImpl getInstance() {
        // Created on the first call; later calls return the stored instance.
        if (sInstance == null) {
            sInstance = new XmlAttributeImpl();
        }
        return sInstance;
    }

    /**
     * getId
     *
     * @return Id
     */
    public String getId() {
        // Reflects only the element last passed to parseMethod.
        return mId;
    }

    /**
     * 获取样式类型
     *
     * @return 样式类型
     */
    public int getStyleType() {
        // Code 0 to 3 from getStyleType for the last parsed element; 0 when that element had no
        // styleType attribute.
        return mStyleType;
    }

    /**
     * 用于 java string 拼接，以生成 xml 文件
     *
     * @param para 颜色字符串数组
     * @return String
     */
    public Object getXmlColor(String[] para) {
        // A null array yields an empty string; an empty array also yields "" because the loop body
        // never runs.
        if (para == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // Joins with | between entries but none after the last, e.g. {"#FF0000", "#00FF00"} gives
        // "#FF0000|#00FF00", the form getColorList splits again.
        for (int i = 0; i < para.length; i++) {
            String index = para[i];
            if (i == para.length - 1) {
                builder.append(index);
            } else {
                builder.append(index + "|");
            }
        }

        return builder.toString();
    }

    /**
     * 用于 java 从 xml 属性中获取相关数据
     *
     * @param para from xml attribute
     * @return color in int[]
     */
    private Object getColorList(String para) {
        try {
            // Every piece must be a color Color.parseColor accepts; one bad entry, or a null
            // input, throws inside the try and the whole result becomes null rather than a partial
            // array.
            int[] gradientColors = Arrays.stream(para.split(SPLITE))
                    .mapToInt(colorStr -> Color.parseColor(colorStr)).toArray();
            return gradientColors;
        } catch (Exception e) {
            return null;
        }
    }

    private Object getTypefacePath(String para) {
        return null;
    }

    /**
     * Returns the ARGB int from Color.parseColor, or null when the string is not a recognised
     * color, so textColor may carry a null value.
     */
    private Object getColor(String para) {
        try {
            return Color.parseColor(para);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 将 View 大小转换为 xml 属性值，像素值转换为 dp
     *
     * @param context context
     * @param size    View 大小（像素）
     * @return xml 属性值
     */
    public Object getXmlSize(Context context, int size) {
        Object result;
        // The two LayoutParams sentinels are negative and are written as keywords; any other size
        // is treated as pixels.
        switch (size) {
            case ViewGroup.LayoutParams.WRAP_CONTENT:
                result = SIZE_WRAP_CONTENT;
                break;

            case ViewGroup.LayoutParams.MATCH_PARENT:
                result = SIZE_MATCH_PARENT;
                break;

            default:
                // Converted by EgCommonHelper.pixelsToDp and cast to int, which drops any
                // fraction.
                result = (int) EgCommonHelper.INSTANCE.pixelsToDp(context, size);
                break;
        }

        return result;
    }

    private int getSize(String para) {
        // Empty or null text gives 0.
        if (TextUtils.isEmpty(para)) {
            return 0;
        }

        int result;
        switch (para) {
            case SIZE_WRAP_CONTENT:
                result = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;

            case SIZE_MATCH_PARENT:
                result = ViewGroup.LayoutParams.MATCH_PARENT;
                break;

            // Other text is parsed as a raw integer with no unit conversion; convertInt gives 0
            // for anything Integer.parseInt rejects, such as "12.5".
            default:
                result = convertInt(para);
                break;
        }

        return result;
    }

    private Object getGroupLayout(String para) {
        // Empty, null or unknown values stay at 3, overlay.
        int result = 3;
        if (TextUtils.isEmpty(para)) {
            return result;
        }

        switch (para) {
            case GROUP_LAYOUT_HORIZONTAL:
                result = 1;
                break;

            case GROUP_LAYOUT_VERTICAL:
                result = 2;
                break;

            case GROUP_LAYOUT_OVERLAY:
                result = 3;
                break;

            default:
        }

        return result;
    }

    /**
     * 将布局类型转换为 xml 属性值
     *
     * @param para 布局类型
     * @return String
     */
    public Object getXmlGroupLayout(int para) {
        // Codes other than 1 and 2 are written as overlay, mirroring getGroupLayout's default.
        String result = GROUP_LAYOUT_OVERLAY;

        switch (para) {
            case 1:
                result = GROUP_LAYOUT_HORIZONTAL;
                break;

            case 2:
                result = GROUP_LAYOUT_VERTICAL;
                break;
            default:
        }

        return result;
    }

    private Object getDateType(String para) {
        // Empty, null and unmatched values give 0.
        int result = 0;
        if (TextUtils.isEmpty(para)) {
            return result;
        }
        switch (para) {
            case DATE_TYPE_WEEK:
                result = 2;
                break;
            case DATE_TYPE_MONTH_DAY:
                result = 1;
                break;

            default:
        }
        return result;
    }

    private Object getLinearGradientPosition(String para) {
        // Starting from 8 makes empty, null and unrecognised positions equal to "l".
        int result = 8;
        if (TextUtils.isEmpty(para)) {
            return result;
        }
        switch (para) {
            case LINEAR_GRADIENT_LT:
                result = 1;
                break;
            case LINEAR_GRADIENT_RT:
                result = 2;
                break;

            case LINEAR_GRADIENT_LB:
                result = 4;
                break;
            case LINEAR_GRADIENT_RB:
                result = 3;
                break;

            case LINEAR_GRADIENT_L:
                result = 8;
                break;
            case LINEAR_GRADIENT_R:
                result = 6;
                break;

            case LINEAR_GRADIENT_T:
                result = 5;
                break;
            case LINEAR_GRADIENT_B:
                result = 7;
                break;

            default:
        }
        return result;
    }

    /**
     * Only left (1) and right (3) are named; "center", empty text and any other value give 2.
     */
    private Object getAlignment(String para) {
        int result = 2;
        if (TextUtils.isEmpty(para)) {
            return result;
        }
        switch (para) {
            case GRAVITY_LEFT:
                result = 1;
                break;
            case GRAVITY_RIGHT:
                result = 3;
                break;
            default:
        }
        return result;
    }

    /**
     * Inverse of getAlignment: 1 writes "left", 3 writes "right", and every other code writes
     * "center".
     */
    public Object getXmlAlignment(int para) {
        String result = GRAVITY_CENTER;
        switch (para) {
            case 1:
                result = GRAVITY_LEFT;
                break;
            case 3:
                result = GRAVITY_RIGHT;
                break;
            default:
        }
        return result;
    }

    /**
     * Inverse of getDirection: 1 writes horizontal, 3 writes overlay, and anything else writes
     * vertical.
     */
    public Object getXmlDirection(int para) {
        String result = DIRECTION_VERTICAL;
        if (1 == para) {
            result = DIRECTION_HORIZONTAL;
        } else if (3 == para) {
            result = DIRECTION_OVERLAY;
        }
        return result;
    }

    /**
     * Compares from the constant side, so a null value reaches the default 2 without an exception.
     */
    private Object getDirection(String para) {
        int result = 2;
        if (DIRECTION_HORIZONTAL.equals(para)) {
            result = 1;
        } else if (DIRECTION_OVERLAY.equals(para)) {
            result = 3;
        }
        return result;
    }

    /**
     * Empty or unmatched text gives View.GONE.
     */
    private Object getVisiable(String para) {
        int result = View.GONE;
        if (TextUtils.isEmpty(para)) {
            return result;
        }
        switch (para) {
            case VISIABLE:
                result = View.VISIBLE;
                break;

            case INVISIABLE:
                result = View.INVISIBLE;
                break;

            default:
        }

        return result;
    }

    /**
     * 将可见性转换为 xml 属性值
     *
     * @param para 可见性
     * @return String
     */
    public Object getXmlVisiable(int para) {
        // Inverse of getVisiable; any code other than VISIBLE or INVISIBLE is written as "gone".
        String result = GONE;
        switch (para) {
            case View.VISIBLE:
                result = VISIABLE;
                break;

            case View.INVISIBLE:
                result = INVISIABLE;
                break;

            default:
        }

        return result;
    }

    /**
     * 将对齐方式转换为 xml 属性值
     *
     * @param para 对齐方式
     * @return String
     */
    public Object getXmlGravity(int para) {
        // Codes match getGravity: 1 left, 2 top, 3 right, 4 bottom, 5 lt, 6 rt, 7 lb, 8 rb, 10
        // start, 11 end; code 9 and any unknown code write "center".
        switch (para) {
            case 1:
                return GRAVITY_LEFT;
            case 2:
                return GRAVITY_TOP;
            case 3:
                return GRAVITY_RIGHT;
            case 4:
                return GRAVITY_BOTTOM;
            case 5:
                return GRAVITY_LEFT_AND_TOP;
            case 6:
                return GRAVITY_RIGHT_AND_TOP;
            case 7:
                return GRAVITY_LEFT_AND_BOTTOM;
            case 8:
                return GRAVITY_RIGHT_AND_BOTTOM;
            case 10:
                return GRAVITY_START;
            case 11:
                return GRAVITY_END;
            default:
                return GRAVITY_CENTER;
        }
    }

    private Object getGravity(String para) {
        // 9 is center, the result for empty, null or unknown text, which getXmlGravity's default
        // writes back as "center".
        int result = 9;
        if (TextUtils.isEmpty(para)) {
            return result;
        }

        switch (para) {
            case GRAVITY_CENTER:
                result = 9;
                break;

            case GRAVITY_LEFT:
                result = 1;
                break;

            case GRAVITY_RIGHT:
                result = 3;
                break;

            case GRAVITY_LEFT_AND_BOTTOM:
                result = 7;
                break;

            case GRAVITY_LEFT_AND_TOP:
                result = 5;
                break;

            case GRAVITY_RIGHT_AND_BOTTOM:
                result = 8;
                break;

            case GRAVITY_RIGHT_AND_TOP:
                result = 6;
                break;

            case GRAVITY_BOTTOM:
                result = 4;
                break;

            case GRAVITY_TOP:
                result = 2;
                break;

            case GRAVITY_START:
                result = 10;
                break;

            case GRAVITY_END:
                result = 11;
                break;

            default:
        }
        return result;
    }

    /**
     * Builds the setter name by upper-casing only the first character, e.g. "marginLeft" becomes
     * "setMarginLeft"; empty or null names give null.
     */
    private String getMethodName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        String first = name.substring(0, 1);
        String other = name.substring(1);
        // Locale.ENGLISH keeps the upper-casing independent of the device locale, where some
        // languages map i to a dotted capital.
        return TextBuilder.create("set").append(first.toUpperCase(Locale.ENGLISH)).append(other).toString();
    }

    /**
     * Reads every attribute of the parser's current element, which must be positioned on a start
     * tag, and returns one MethodBean per recognised key in attribute order; unknown keys are left
     * out. It also writes id and ignoreInPreviewMode onto viewBean and updates mId and mStyleType
     * for the getters.
     */
    public List<MethodBean> parseMethod(ViewBean viewBean, XmlPullParser parser) {
        // Resetting here keeps values from a previous element from leaking into this one when it
        // lacks id or styleType.
        mId = "";
        mStyleType = 0;
        List<MethodBean> list = new ArrayList<>();
        int attributeCount = parser.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            String key = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            // The plain bean holds key, raw value and setter name; the branches below either set
            // its converted value or replace it with an expression bean built from the same key,
            // value and setter name.
            MethodBean methodBean = new MethodBean();
            methodBean.setXmlAttribute(key);
            methodBean.setXmlValue(value);
            methodBean.setMethodName(getMethodName(key));
            switch (key) {
                case KEY_ZOOM_X:
                case KEY_ZOOM_Y:
                case KEY_TEXT_SIZE:
                case KEY_IMAGE_ROUND_RADIUS:
                case KEY_IMAGE_ROTATION:
                case KEY_MINE_TEXT_SIZE:
                case KEY_MAX_TEXT_SIZE:
                case KEY_TEXT_STROKE_WIDTH:
                case KEY_IMAGE_EDGE_BLUR:
                case KEY_ASPECT_RATIO:
                case KEY_TEXT_LETTER_SPACING:
                case KEY_TEXT_SCALE_X:
                case KEY_TEXT_LINE_SPACING:
                    // Numeric literals become a float; any other text is kept in a
                    // FloatExpressionBean with default 0f.
                    if (ExpressionValue.isNumber(value)) {
                        methodBean.setValue(convertFloat(value));
                    } else {
                        methodBean = new FloatExpressionBean(
                                key, value, getMethodName(key), 0.f);
                    }
                    break;
                case KEY_SUPPORT_TEXT_EMPTY:
                case KEY_BATTERY_VISIABLE_PERCENT:
                case KEY_SUPPORT_GROUP_LAYOUT:
                case KEY_SUPPORT_LETTER_SPACE:
                case KEY_SUPPORT_LINE_SPACE:
                case KEY_SUPPORT_CROP_MASK:
                case KEY_SUPPORT_TEXT:
                case KEY_SUPPORT_TEXT_SIZE:
                case KEY_SUPPORT_VISIABLE_TIME:
                case KEY_SUPPORT_VISIABLE_DATE:
                case KEY_SUPPORT_VISIABLE_LUNAR:
                case KEY_SUPPORT_VISIABLE_NOTIFICATION:
                case KEY_SUPPORT_VISIABLE_MEDIA:
                case KEY_SUPPORT_VISIABLE_BATTERY:
                case KEY_SUPPORT_GROUP_CHANGE_GRAVITY:
                case KEY_SUPPORT_GROUP_SHOW_DATE:
                case KEY_SUPPORT_GROUP_SHOW_LUNAR:
                case KEY_SUPPORT_IMAGE_ROUND:
                case KEY_SUPPORT_IMAGE_BLUR:
                case KEY_SUPPORT_GROUP_SHOW_TIME:
                case KEY_SUPPORT_GROUP_SHOW_NOTIFICATION:
                case KEY_SUPPORT_GROUP_SHOW_BATTERY:
                case KEY_SUPPORT_VISIBLE_UV:
                case KEY_SUPPORT_GROUP_SHOW_UV:
                case KEY_SUPPORT_DIRECTION:
                case KEY_SUPPORT_CROP_TOUCH:
                case KEY_SUPPORT_SKIP_ANIMATION:
                case KEY_SUPPORT_SEAMLESS_ANIM:
                case KEY_CANCEL_START_MARGIN:
                case KEY_SUPPORT_HANDPAINT_INDEX:
                case KEY_SUPPORT_ALIGNMENT:
                case KEY_SUPPORT_CHANGE_WITH_ADDITIONAL:
                case KEY_SUPPORT_VISIABLE_POINT:
                case KEY_TEXT_SINGLE_LINE:
                case KEY_IS_CUTOMIZE_AREA:
                case KEY_IS_ROOT_GRADIENT:
                case KEY_SUPPORT_RTL:
                case KEY_SUPPORT_GROUP_HOR_REVERSE:
                case KEY_NEED_RESET_GROUP_LAYOUT:
                case KEY_NEED_RESET_SIZE:
                case KEY_NEED_RESET_GRAVITY:
                case KEY_SUPPORT_GRADIENT_COLORS:
                case KEY_TIME_HOUR_RED_ONE:
                case KEY_TIME_SHOW_COLON:
                case KEY_SUPPORT_GROUP_REVERSE_PARENT:
                case KEY_SUPPORT_SET_LAUNCHER_WALLPAPER:
                case KEY_SUPPORT_TEXT_THICKNESS:
                case KEY_TEXT_STROKE:
                case KEY_FILL_ALPHA:
                case KEY_SUPPORT_SET_LOCK_WALLPAPER:
                    // Empty text, "true" or "false" in any case are literals, and empty converts
                    // to false; any other text becomes a BooleanExpressionBean with default false.
                    if (TextUtils.isEmpty(value)
                            || "true".equalsIgnoreCase(value)
                            || "false".equalsIgnoreCase(value)) {
                        methodBean.setValue(convertBoolean(value));
                    } else {
                        methodBean = new BooleanExpressionBean(
                                key, value, getMethodName(key), false);
                    }
                    break;

                case KEY_EXTRA_LINE_GAP:
                case KEY_IMAGE_NAME:
                case KEY_CUSTOM_LAYOUT:
                case KEY_TEXT_TYPEFACE_ASSET:
                case KEY_CLOCK_BACKGROUND:
                case KEY_CLOCK_MIN_HAND_NAME:
                case KEY_CLOCK_HOUR_HAND_NAME:
                case KEY_DATE_FORMAT:
                case KEY_CLOCK_CENTER_NAME:
                case KEY_LOCALE:
                case KEY_TIME_TEXT_TYPE:
                case KEY_TIME_HOUR_PARAMS:
                case KEY_TIME_MINUTE_PARAMS:
                case KEY_CLOCK_IMAGE_ORDER:
                case KEY_LAYOUT_BACKGROUND:
                case KEY_TEXT:
                case KEY_BACKGROUND_TYPE:
                case KEY_TIME_IMAGE_PREFIX:
                case KEY_TIME_TEXT_DEFAULT_TYPE:
                case KEY_TIME_IMAGE_DIGITS:
                case KEY_MASK_CROP_IMAGE_FILE:
                case KEY_TEXT_SHADOW_LAYER:
                    // A value containing # or @ is treated as an expression, so a literal like
                    // "#FF0000" in these keys also becomes a StringExpressionBean whose default is
                    // the raw text.
                    if (value == null || (!value.contains("#") && !value.contains("@"))) {
                        methodBean.setValue(value);
                    } else {
                        methodBean = new StringExpressionBean(
                                key, value, getMethodName(key), value);
                    }
                    break;

                // These keys keep the raw text with no expression check.
                case KEY_LAYOUT_TAG:
                case KEY_ANIMAL_NAME:
                    methodBean.setValue(value);
                    break;

                case KEY_WIDTH:
                case KEY_HEIGHT:
                    // The two size keywords and numeric literals go through getSize; other text
                    // becomes an IntExpressionBean defaulting to 0.
                    if ("wrap_content".equals(value)
                            || "match_parent".equals(value)
                            || ExpressionValue.isNumber(value)) {
                        methodBean.setValue(getSize(value));
                    } else {
                        methodBean = new IntExpressionBean(
                                key, value, getMethodName(key), 0);
                    }
                    break;

                case KEY_GROUP_LAYOUT:
                    methodBean.setValue(getGroupLayout(value));
                    break;

                case KEY_GRAVITY:
                    methodBean.setValue(getGravity(value));
                    break;
                case KEY_VISIABLE:
                    methodBean.setValue(getVisiable(value));
                    break;
                // A color string that Color.parseColor rejects leaves a null value.
                case KEY_TEXT_COLOR:
                    methodBean.setValue(getColor(value));
                    break;
                case KEY_DATE_TYPE:
                    methodBean.setValue(getDateType(value));
                    break;
                case KEY_TEXT_LINEAR_GRADIENT_START:
                case KEY_TEXT_LINEAR_GRADIENT_END:
                    methodBean.setValue(getLinearGradientPosition(value));
                    break;

                case KEY_TEXT_TYPEFACE_PATH:
                    methodBean.setValue(getTypefacePath(value));
                    break;

                case KEY_TEXT_ALIGNMENT:
                    methodBean.setValue(getAlignment(value));
                    break;

                case KEY_TEXT_LINEAR_GRADIENT_START_COLORS:
                    methodBean.setValue(getColorList(value));
                    break;

                // Parsed directly with convertInt, so non-integer text becomes 0 and no expression
                // form is accepted.
                case KEY_TEXT_TYPEFACE:
                case KEY_TIME_HOUR_DIGIT:
                case KEY_INDEX:
                    methodBean.setValue(convertInt(value));
                    break;

                // The id is recorded in three places: the field read by getId, the ViewBean, and
                // the bean's value.
                case KEY_ID:
                    mId = value;
                    viewBean.setId(value);
                    methodBean.setValue(value);
                    break;
                case KEY_TEXT_DIRECTION:
                    methodBean.setValue(getDirection(value));
                    break;
                case KEY_MARGIN_LEFT:
                case KEY_MARGIN_RIGHT:
                case KEY_MARGIN_TOP:
                case KEY_MARGIN_BOTTOM:
                case KEY_MARGIN_START:
                case KEY_MARGIN_END:
                case KEY_PADDING_LEFT:
                case KEY_PADDING_RIGHT:
                case KEY_PADDING_BOTTOM:
                case KEY_PADDING_TOP:
                case KEY_TEXT_WIDGET:
                case KEY_UNDER_TEXT_WIDGET:
                case KEY_MAX_WIDTH:
                case KEY_MAX_HEIGHT:
                case KEY_MIN_WIDTH:
                case KEY_MIN_HEIGHT:
                case KEY_TEXT_MAX_LINES:
                case KEY_CLOCK_IMAGE_DURATION:
                case KEY_CLOCK_IMAGE_DELAY:
                case KEY_MASK_CROP_HEIGHT:
                case KEY_MASK_CROP_WIDTH:
                case KEY_MASK_CROP_TOP_MARGIN:
                case KEY_MASK_CROP_BLUR_RAIDUS:
                case KEY_MASK_CROP_ROUND_RADIUS:
                    // Numeric literals pass through convertInt, other text becomes an
                    // IntExpressionBean defaulting to 0; convertInt returns 0 for values
                    // Integer.parseInt rejects, e.g. "3000000000", which exceeds the int range.
                    if (ExpressionValue.isNumber(value)) {
                        methodBean.setValue(convertInt(value));
                    } else {
                        methodBean = new IntExpressionBean(
                                key, value, getMethodName(key), 0);
                    }
                    break;
                case KEY_STYLE_TYPE:
                    // styleType only updates mStyleType; the bean built above is still added to
                    // the list, with its setter name and raw value but no converted value.
                    mStyleType = getStyleType(value);
                    break;
                case KEY_IGNORE_IN_PREVIEW_MODE:
                    // The converted flag goes both to the ViewBean and into the list as a method
                    // bean.
                    boolean ignoreInPreviewMode = convertBoolean(value);
                    viewBean.setIgnoreInPreviewMode(ignoreInPreviewMode);
                    methodBean.setValue(ignoreInPreviewMode);
                    break;
                default:
                    // Unrecognised attributes produce no bean and are skipped by the null check
                    // below.
                    methodBean = null;
                    break;
            }
            if (methodBean != null) {
                list.add(methodBean);
            }
        }

        return list;
    }

    /**
     * Empty, null or unknown names give 0, the same as "standard".
     */
    private int getStyleType(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }

        int result = 0;
        switch (value) {
            case STYLE_TYPE_STANDARD:
                result = 0;
                break;
            case STYLE_TYPE_PORTRAIT:
                result = 1;
                break;
            case STYLE_TYPE_TEXT_STYLE:
                result = 2;
                break;
            case STYLE_TYPE_BITMOJI_STYLE:
                result = 3;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Returns 0 when Integer.parseInt throws, which covers null, empty text, decimals and values
     * beyond int range, e.g. "2147483648".
     */
    private int convertInt(String value) {
        int result = 0;
        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            // keep the default value
        }

        return result;
    }

    /**
     * Returns 0 when Float.parseFloat throws NumberFormatException, e.g. for "abc".
     */
    private float convertFloat(String value) {
        float result = 0;
        try {
            result = Float.parseFloat(value);
        } catch (NumberFormatException e) {
            // keep the default value
        }

        return result;
    }

    /**
     * Boolean.parseBoolean yields true only for "true" ignoring case; null and any other text give
     * false.
     */
    private boolean convertBoolean(String value) {
        boolean result = false;

        try {
            result = Boolean.parseBoolean(value);
        } catch (NumberFormatException e) {
            // keep the default value
        }

        return result;
    }
}
