/*
 * Routes attribute edits from an editor to views cached under string keys. Views register under
 * keys in a static map through setSupportCacheViews. Public setters then call execute, which
 * gathers the views for a key, filters each one by class and passes it, with an argument array, to
 * a listener. Each listener field forwards to a static apply or notify wrapper, which calls a
 * private do method. That method unpacks the arguments with casts, updates the view and usually
 * records the new value through updateViewBean. Most getters read the first matching cached view
 * and fall back to a fixed default; the map is shared by all instances until
 * clearSupportCacheViews empties it.
 */
package com.oplus.egview.attribute;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.oplus.aodimpl.scene.AodSceneManager;
import com.oplus.egview.layout.AodCropLayout;
import com.oplus.egview.layout.AodGroupLayout;
import com.oplus.egview.parse.XmlAttributeImpl;
import com.oplus.egview.util.EgCommonHelper;
import com.oplus.egview.util.LogUtil;
import com.oplus.egview.widget.AodImageView;
import com.oplus.egview.widget.AodMediaView;
import com.oplus.egview.widget.AodSceneView;
import com.oplus.egview.widget.AodTextView;
import com.oplus.egview.widget.BaseView;
import com.oplus.egview.widget.BaseViewGroup;
import com.oplus.egview.widget.BatteryView;
import com.oplus.egview.widget.ISkipAnimation;
import com.oplus.egview.widget.ImageClockView;
import com.oplus.egview.widget.NotificationView;
import com.oplus.egview.widget.NumberClockView;
import com.oplus.egview.widget.TimeView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 属性分发统一管理
 */
public class DispatchBusinessManager {
    private static final String TAG = "DispatchBusinessManager";
    /**
     * Duration in milliseconds of the alpha fade started by startAlphaAnimator, since
     * ObjectAnimator.setDuration takes milliseconds.
     */
    private static final int ANIMATOR_DURING = 300;
    /**
     * Views cached per attribute key. The map is static, so registrations made through any
     * instance are seen by all of them. A view may sit under several keys, which getSameViews uses
     * to intersect lists.
     */
    private static Map<String, List<View>> sMapSupportViews = new HashMap<>();
    /**
     * Listeners are held in fields so execute receives the same object on every call. Most are
     * method references to the static wrappers below.
     */
    private OnInstanceListener<AodTextView> msetAutoChangeTextSizeListener =
            DispatchBusinessManager::applyAutoTextSize;
    private OnInstanceListener<AodTextView> mSetTextListener = DispatchBusinessManager::applyText;
    private OnInstanceListener<AodTextView> mSetTextSizeListener =
            DispatchBusinessManager::applyTextSize;
    private OnInstanceListener<AodTextView> mSetTextSizeByRateListener =
            DispatchBusinessManager::applyTextSizeByRate;
    private OnInstanceListener<AodTextView> mTextViewSetTextWidgetListener =
            DispatchBusinessManager::applyTextViewTextWidget;
    private OnInstanceListener<AodMediaView> mMediaViewSetTextWidgetListener =
            DispatchBusinessManager::applyMediaTextWidget;
    private OnInstanceListener<BatteryView> mBatteryViewSetTextWidgetistener =
            DispatchBusinessManager::applyBatteryTextWidget;
    /**
     * A lambda is used here because applyLinearGradientColors needs this manager to reach the
     * instance method doLinearGradientColors; mSetGroupLayoutListener does the same for
     * doHorizontalGroupLayout.
     */
    private OnInstanceListener<AttributeView> mSetTextColorListener =
            (view, objects) -> applyLinearGradientColors(this, view, objects);
    private OnInstanceListener<AodImageView> mSetImageBlurListener =
            DispatchBusinessManager::applyEdgeBlur;
    private OnInstanceListener<AodImageView> mSetImageRoundListener =
            DispatchBusinessManager::applyRoundRadius;
    private OnInstanceListener<AttributeView> mSetAlignmentListener =
            DispatchBusinessManager::applyAttributeAlignment;
    private OnInstanceListener<AttributeView> mSetDirectionListener =
            DispatchBusinessManager::applyDirection;
    private OnInstanceListener<AodGroupLayout> mSetGroupLayoutListener =
            (view, objects) -> applyHorizontalGroupLayout(this, view, objects);
    private OnInstanceListener<AttributeView> mSetViewVisibleListener =
            DispatchBusinessManager::applyVisibilityWithGroup;
    private OnInstanceListener<BaseView> mSetViewInvalidateListener =
            DispatchBusinessManager::invalidateSiblings;
    private OnInstanceListener<BaseViewGroup> mSetViewGroupRequestLayoutListener =
            DispatchBusinessManager::applyRequestLayout;
    private OnInstanceListener<AodGroupLayout> mSetGroupGravityListener =
            DispatchBusinessManager::applyGroupGravity;
    private OnInstanceListener<AodTextView> mSetTextViewAlignmentListener =
            DispatchBusinessManager::applyTextAlignment;
    private OnInstanceListener<AodCropLayout> mSetCropRoundListener =
            DispatchBusinessManager::applyRoundCropRadius;
    private OnInstanceListener<AodCropLayout> mSetCropBlurListener =
            DispatchBusinessManager::applyBlurCropRadius;
    private OnInstanceListener<AodCropLayout> mBlurBarTouchListener =
            DispatchBusinessManager::notifyBlurBarTouch;
    private OnInstanceListener<AodCropLayout> mRoundBarTouchListener =
            DispatchBusinessManager::notifyRoundBarTouch;
    private OnInstanceListener<AodCropLayout> mShowDashBorderListener =
            DispatchBusinessManager::applyShowDashBorder;
    private OnInstanceListener<AodCropLayout> mReplayGifListener =
            DispatchBusinessManager::applyReplayGif;
    private OnInstanceListener<ImageClockView> mPostDrawPointAnimListener =
            DispatchBusinessManager::applyPointAnimAdaptHandPaint;
    private OnInstanceListener<AodTextView> mSetLineSpaceListener =
            DispatchBusinessManager::applyLineSpacing;
    private OnInstanceListener<AodTextView> mSetLetterSpaceListener =
            DispatchBusinessManager::applyLetterSpacing;
    /**
     * Used only to look up the AodSceneManager instance in setAlignmentType(int).
     */
    private Context mContext;

    public DispatchBusinessManager(Context context) {
        mContext = context;
    }

    /**
     * Each public static apply or notify wrapper passes its arguments unchanged to the matching
     * private do method, so the listener fields can refer to it as a method reference.
     */
    public static void invalidateSiblings(BaseView view, Object[] objects) {
        doInvalidateSiblings(view, objects);
    }

    public static void applyVisibilityWithGroup(AttributeView view, Object[] objects) {
        doVisibility(view, objects);
    }

    public static void applyEdgeBlur(AodImageView view, Object[] objects) {
        doEdgeBlur(view, objects);
    }

    public static void applyRoundRadius(AodImageView view, Object[] objects) {
        doRoundRadius(view, objects);
    }

    public static void applyLetterSpacing(AodTextView view, Object[] objects) {
        doLetterSpacing(view, objects);
    }

    public static void applyLineSpacing(AodTextView view, Object[] objects) {
        doLineSpacing(view, objects);
    }

    public static void applyTextSizeByRate(AodTextView view, Object[] objects) {
        doTextSizeByRate(view, objects);
    }
    public static void applyAutoTextSize(AodTextView view, Object[] objects) {
        doAutoTextSize(view, objects);
    }
    public static void applyText(AodTextView view, Object[] objects) {
        doText(view, objects);
    }
    public static void applyDirection(AttributeView view, Object[] objects) {
        doDirection(view, objects);
    }
    public static void applyAttributeAlignment(AttributeView view, Object[] objects) {
        doAlignment(view, objects);
    }

    public static void applyRequestLayout(BaseViewGroup view, Object[] objects) {
        doRequestLayout(view, objects);
    }

    public static void applyGroupGravity(AodGroupLayout view, Object[] objects) {
        doGroupGravity(view, objects);
    }

    public static void applyTextAlignment(AodTextView view, Object[] objects) {
        doTextAlignment(view, objects);
    }

    public static void applyRoundCropRadius(AodCropLayout view, Object[] objects) {
        doRoundCropRadius(view, objects);
    }

    public static void applyBlurCropRadius(AodCropLayout view, Object[] objects) {
        doBlurCropRadius(view, objects);
    }

    public static void applyTextSize(AodTextView view, Object[] objects) {
        doTextSize(view, objects);
    }

    public static void notifyBlurBarTouch(AodCropLayout view, Object[] objects) {
        doBlurBarTouch(view, objects);
    }

    public static void notifyRoundBarTouch(AodCropLayout view, Object[] objects) {
        doRoundBarTouch(view, objects);
    }

    public static void applyShowDashBorder(AodCropLayout view, Object[] objects) {
        doShowDashBorder(view, objects);
    }

    public static void applyReplayGif(AodCropLayout view, Object[] objects) {
        doReplayGif(view, objects);
    }

    public static void applyPointAnimAdaptHandPaint(ImageClockView view, Object[] objects) {
        doPointAnimAdaptHandPaint(view, objects);
    }
    public static void applyBatteryTextWidget(BatteryView view, Object[] objects) {
        doBatteryTextWidget(view, objects);
    }
    public static void applyMediaTextWidget(AodMediaView view, Object[] objects) {
        doMediaTextWidget(view, objects);
    }
    public static void applyTextViewTextWidget(AodTextView view, Object[] objects) {
        doTextTextWidget(view, objects);
    }
    
    /**
     * Takes the manager as an explicit argument because the target is an instance method; it is
     * called from the lambda in mSetTextColorListener.
     */
    public static void applyLinearGradientColors(DispatchBusinessManager manager, AttributeView view, Object[] objects) {
        manager.doLinearGradientColors(view, objects);
    }

    public static void applyHorizontalGroupLayout(DispatchBusinessManager manager, AodGroupLayout view, Object[] objects) {
        manager.doHorizontalGroupLayout(view, objects);
    }
    
    /**
     * Drops every registration under every key. Views must register again through
     * setSupportCacheViews before any setter or getter can reach them.
     */
    public static void clearSupportCacheViews() {
        sMapSupportViews.clear();
    }
    

    /**
     * Applies the visibility in objects[0]. When the view is the first child of an AodGroupLayout
     * whose group layout is 1 or 2, it first flags one neighbour with cancelLinearStartMargin, set
     * exactly when the new visibility is GONE.
     */
    private static void doVisibility(AttributeView attributeView, Object[] objects) {
        // Casting an Object with (int) unboxes an Integer; any other boxed type throws
        // ClassCastException during execute, so every caller must pass the matching boxed type, as
        // the do methods below also require.
        int visibility = (int) objects[0];
        // The view must have a ViewGroup parent here, because the parent is cast and used
        // directly.
        ViewGroup viewGroup = (ViewGroup) attributeView.getParent();
        if (viewGroup.getChildAt(0) == attributeView && viewGroup instanceof AodGroupLayout) {
            AodGroupLayout groupLayout = (AodGroupLayout) viewGroup;
            int direction = groupLayout.getGroupLayout();
            if (direction == 1 || direction == 2) {
                int alignment = attributeView.getAlignment();
                int count = groupLayout.getChildCount();
                View view = null;
                // Neighbour choice, each branch needing at least two children: direction 1 with
                // alignment 1 or 2 takes child 1; direction 1 with alignment 3 takes child 0,
                // which is this view itself; direction 2 takes child 1. For example, direction 1,
                // alignment 3 and two children flags this view.
                if (direction == 1 && (alignment == 1
                        || alignment == 2) && count >= 2) {
                    view = groupLayout.getChildAt(1);
                } else if (direction == 1 && alignment == 3 && count >= 2) {
                    view = groupLayout.getChildAt(0);
                } else if (direction == 2 && count >= 2) {
                    view = groupLayout.getChildAt(1);
                }
                if (view != null && view instanceof AttributeView) {
                    AttributeView secondView = (AttributeView) view;
                    secondView.setCancelLinearStartMargin(visibility == View.GONE);
                    secondView.updateViewBean("cancelLinearStartMargin", Boolean.valueOf(visibility == View.GONE));
                } else {
                    // Reached only when no AttributeView neighbour was found. A NotificationView
                    // that is the group's only child then passes the visibility on to the whole
                    // group.
                    if (attributeView instanceof NotificationView && viewGroup.getChildCount() == 1) {
                        viewGroup.setVisibility(visibility);
                    }

                }
            }
        }
        // Runs in every case, after any neighbour change. The bean stores the XML form returned by
        // getXmlVisiable rather than the raw int.
        attributeView.setVisibility(visibility);
        attributeView.updateViewBean("visibility", XmlAttributeImpl.getInstance()
                .getXmlVisiable(visibility));

    }

    /**
     * Invalidates every child of the view's parent that is not GONE, including the view itself, so
     * that its siblings redraw after a visibility change. setViewVisible calls it last, and
     * objects is ignored.
     */
    private static void doInvalidateSiblings(BaseView wholeView, Object[] objects) {
        ViewGroup viewGroup = (ViewGroup) wholeView.getParent();
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childView = viewGroup.getChildAt(i);
            if (childView.getVisibility() == View.GONE) {
                continue;
            }
            childView.invalidate();
        }
    }

    /**
     * objects is ignored; setViewVisible sends no arguments with this listener.
     */
    private static void doRequestLayout(BaseViewGroup attributeView, Object[] objects) {
        attributeView.requestLayout();
    }

    private static void doAutoTextSize(AodTextView textView, Object[] objects) {
        textView.setAutoTextSize((boolean) objects[0]);
    }
    
    /**
     * String.valueOf(Object) turns a null element into the four-character text "null"; setText
     * avoids this by passing "" for empty input.
     */
    private static void doText(AodTextView textView, Object[] objects) {
        String text = String.valueOf(objects[0]);
        textView.setText(text);
        textView.updateViewBean("text", text);
    }

    /**
     * Calls the two-argument setAlignment with true and stores the XML form from getXmlAlignment.
     * doTextAlignment uses the one-argument overload instead.
     */
    private static void doAlignment(AttributeView attributeView, Object[] objects) {
        int alignment = (int) objects[0];
        attributeView.setAlignment(alignment, true);
        attributeView.updateViewBean("alignment", XmlAttributeImpl.getInstance()
                .getXmlAlignment(alignment));
    }

    /**
     * Same pattern as doAlignment: apply the value to the view, then store the XML form of the
     * direction in the bean.
     */
    private static void doDirection(AttributeView attributeView, Object[] objects) {
        int direction = (int) objects[0];
        attributeView.setDirection(direction, true, true);
        attributeView.updateViewBean("direction", XmlAttributeImpl.getInstance()
                .getXmlDirection(direction));
    }

    private static void doGroupGravity(AodGroupLayout attributeView, Object[] objects) {
        int gravity = (int) objects[0];
        attributeView.setGravity(gravity);
        attributeView.updateViewBean("gravity", XmlAttributeImpl.getInstance()
                .getXmlGravity(gravity));
    }

    /**
     * The radius is stored in the bean as the raw int, with no XML conversion; doBlurCropRadius
     * does the same.
     */
    private static void doRoundCropRadius(AodCropLayout cropLayout, Object[] objects) {
        int radius = (int) objects[0];
        cropLayout.setRoundCropRadius(radius);
        cropLayout.updateViewBean("roundCropRadius", radius);
    }

    private static void doBlurCropRadius(AodCropLayout cropLayout, Object[] objects) {
        int radius = (int) objects[0];
        cropLayout.setBlurCropRadius(radius);
        cropLayout.updateViewBean("blurCropRadius", radius);
    }

    /**
     * objects[1] carries the fromUser flag from setTextSize. It is set before setTextSize is
     * called, so it is already in place during that call.
     */
    private static void doTextSize(AodTextView attributeView, Object[] objects) {
        int textSize = (int) objects[0];
        attributeView.setIsTextSizeFromUser((boolean) objects[1]);
        attributeView.setTextSize(textSize);
        attributeView.updateViewBean("textSize", Integer.valueOf(textSize));
    }

    private static void doBlurBarTouch(AodCropLayout cropLayout, Object[] objects) {
        cropLayout.onBlurBarTouchChanged((boolean) objects[0]);
    }

    private static void doRoundBarTouch(AodCropLayout cropLayout, Object[] objects) {
        cropLayout.onRoundBarTouchChanged((boolean) objects[0]);
    }

    /**
     * objects[0] must be a Long. showDashBorder passes its long parameter, which boxes to Long.
     */
    private static void doShowDashBorder(AodCropLayout cropLayout, Object[] objects) {
        cropLayout.showDashBorder((long) objects[0]);
    }

    /**
     * Takes no arguments; replayGif calls execute with none.
     */
    private static void doReplayGif(AodCropLayout cropLayout, Object[] objects) {
        cropLayout.replayGif();
    }

    /**
     * The int factor comes from postDrawPointAnim and goes only to ImageClockView views cached
     * under supportVisiablePoint.
     */
    private static void doPointAnimAdaptHandPaint(ImageClockView imageClockView, Object[] objects) {
        imageClockView.pointAnimAdaptHandPaint((int) objects[0]);
    }

    /**
     * A (float) cast on an Object needs a Float. setLineSpace passes a float, which autoboxes to
     * Float; an Integer here would throw.
     */
    private static void doLineSpacing(AodTextView textView, Object[] objects) {
        float lineSpace = (float) objects[0];
        textView.setLineSpacing(lineSpace);
        textView.updateViewBean("lineSpacing", Float.valueOf(lineSpace));
    }


    private static void doLetterSpacing(AodTextView textView, Object[] objects) {
        float spacing = (float) objects[0];
        textView.setLetterSpacing(spacing);
        textView.updateViewBean("letterSpacing", Float.valueOf(spacing));
    }

    /**
     * Here objects[0] is a scale level, not a size. setTextSizeByRate returns the resulting size,
     * which is truncated to int and stored as textSize, so the bean holds the size rather than the
     * level; for example, a returned 31.8 is stored as 31.
     */
    private static void doTextSizeByRate(AodTextView textView, Object[] objects) {
        int scale = (int) objects[0];
        textView.setIsTextSizeFromUser((boolean) objects[1]);
        int textSize = (int) textView.setTextSizeByRate(scale);
        textView.updateViewBean("textSize", Integer.valueOf(textSize));
    }

    /**
     * Uses the one-argument AodTextView.setAlignment and records the value under the same
     * alignment bean key as doAlignment.
     */
    private static void doTextAlignment(AodTextView wordClockView, Object[] objects) {
        int alignment = (int) objects[0];
        wordClockView.setAlignment(alignment);
        wordClockView.updateViewBean("alignment", XmlAttributeImpl.getInstance()
                .getXmlAlignment(alignment));
    }
    
    /**
     * Branches on runtime type. A TimeView or a plain AodTextView sets the widget and records it
     * in the bean; an AodSceneView only sets it and writes nothing to the bean. TimeView is tested
     * first, so a view of both types takes the TimeView branch.
     */
    private static void doTextTextWidget(AodTextView textView, Object[] objects) {
        int textWidget = (int) objects[0];
        if (textView instanceof TimeView) {
            TimeView timeView = (TimeView) textView;
            timeView.setTextWidget(textWidget);
            timeView.updateViewBean("textWidget", Integer.valueOf(textWidget));
        } else if (textView instanceof AodSceneView) {
            AodSceneView aodSceneView = (AodSceneView) textView;
            aodSceneView.setTextWidget(textWidget);
        } else {
            textView.setTextWidget(textWidget);
            textView.updateViewBean("textWidget", Integer.valueOf(textWidget));
        }
        
    }
    
    /**
     * Reached for AodMediaView views cached under supportTextThickness when setTextWidget runs.
     */
    private static void doMediaTextWidget(AodMediaView mediaView, Object[] objects) {
        int textWidget = (int) objects[0];
        mediaView.setTextWidget(textWidget);
        mediaView.updateViewBean("textWidget", Integer.valueOf(textWidget));
    }

    private static void doBatteryTextWidget(BatteryView batteryView, Object[] objects) {
        int textWidget = (int) objects[0];
        batteryView.setTextWidget(textWidget);
        batteryView.updateViewBean("textWidget", Integer.valueOf(textWidget));
    }


    /**
     * Orientation arrives in objects[0] and gravity in objects[1], and
     * resetGroupLayoutForHorizontal may replace both. resetSizeForHorizontal must run before
     * setGroupLayout, because it compares the new orientation with the layout's current one to
     * decide whether to swap width and height.
     */
    private void doHorizontalGroupLayout(AodGroupLayout groupLayout, Object[] objects) {
        int orientation = (int) objects[0];
        int gravity = (int) objects[1];
        int[] result = resetGroupLayoutForHorizontal(groupLayout,
                orientation, gravity);
        orientation = result[0];
        gravity = result[1];
        resetSizeForHorizontal(groupLayout, orientation);
        groupLayout.setGroupLayout(orientation);
        groupLayout.setGravity(gravity);
        groupLayout.updateViewBean("groupLayout", XmlAttributeImpl.getInstance()
                .getXmlGroupLayout(orientation));
        groupLayout.updateViewBean("gravity", XmlAttributeImpl.getInstance()
                .getXmlGravity(gravity));
    }
    /**
     * objects is the String[] that setTextColor passed as the varargs array, so the cast back
     * holds. A null color array arrives as null and parses to {-1, -1}.
     */
    private void doLinearGradientColors(AttributeView attributeView, final Object[] objects) {
        final String[] colors = (String[]) objects;
        int[] parseIntColors = parseColorValue(colors);
        if (parseIntColors == null) {
            return;
        }
        attributeView.setLinearGradientColors(parseIntColors);
        attributeView.updateViewBean("linearGradientColors", XmlAttributeImpl.getInstance()
                .getXmlColor(colors));
    }
    
    /**
     * Neither the blur value here nor the round radius in doRoundRadius is written to the view
     * bean.
     */
    private static void doEdgeBlur(AodImageView imageView, Object[] objects) {
        float edge = (float) objects[0];
        imageView.setEdgeBlur(edge);
    }
    private static void doRoundRadius(AodImageView imageView, Object[] objects) {
        float radius = (float) objects[0];
        imageView.setRoundRadius(radius);
    }
    
    /**
     * Maps gravity codes to an index in three groups: 1, 5 and 7 give 3 when vertical and 0
     * otherwise; 2, 4 and 9 give 4 or 1; 3, 6 and 8 give 5 or 2; any other code gives 0. For
     * example, gravity 9 on a horizontal layout gives 1.
     */
    private int getGravity(int gravity, boolean isVertical) {
        switch (gravity) {
            case 1:
            case 5:
            case 7:
                return isVertical ? 3 : 0;
            case 2:
            case 4:
            case 9:
                return isVertical ? 4 : 1;
            case 3:
            case 6:
            case 8:
                return isVertical ? 5 : 2;
            default:
                return 0;
        }
    }
    
    /**
     * Adds (isAdd true) or removes a view under a key. Nothing is cached when getParentType
     * returns 1 or 2. A missing key is created only on add, a duplicate add is ignored, and
     * removing an absent view does nothing. A list emptied by removals stays in the map.
     */
    public static void setSupportCacheViews(Context context, View view, String type, boolean isAdd) {
        int clockType = EgCommonHelper.INSTANCE.getParentType(context);
        if (clockType == 1 || clockType == 2) {
            return;
        }
        List<View> listView = sMapSupportViews.get(type);
        if (listView == null) {
            if (!isAdd) {
                return;
            }
            listView = new ArrayList<>();
            sMapSupportViews.put(type, listView);
        }
        if (isAdd && !listView.contains(view)) {
            listView.add(view);
        } else if (!isAdd && listView.contains(view)) {
            listView.remove(view);
        }
    }
    
    /**
     * Always returns at least two entries. Null or empty input, and any string Color.parseColor
     * rejects, give {-1, -1}. A single color gets -1 as its second entry, and longer arrays are
     * parsed one to one; for example, {"#FF0000"} gives {0xFFFF0000, -1}.
     */
    private int[] parseColorValue(String[] colors) {
        if (colors == null || colors.length == 0) {
            LogUtil.normal("Engine", TAG, "colors is null or colors length == 0");
            return new int[]{-1, -1};
        }
        try {
            if (colors.length == 1) {
                LogUtil.normal("Engine", TAG, "colors length == 1");
                return new int[]{Color.parseColor(colors[0]), -1};
            }
            int[] parseIntColors = new int[colors.length];
            for (int i = 0; i < colors.length; i++) {
                parseIntColors[i] = Color.parseColor(colors[i]);
            }
            return parseIntColors;
        } catch (IllegalArgumentException exception) {
            return new int[]{-1, -1};
        }
    }
    
    /**
     * 某些属性应该互斥操作
     */
    private int[] resetGroupLayoutForHorizontal(AodGroupLayout groupLayout,
                                                int orientation, int gravity) {
        // Two flags on the layout decide what gets rewritten; with neither flag set, the requested
        // pair passes through unchanged.
        if (!groupLayout.isNeedResetGroupLayout() && !groupLayout.isNeedResetGravity()) {
            return new int[]{orientation, gravity};
        }
        // The fallback gravity starts as the layout's current gravity. When gravity reset is on
        // and the orientation actually changes, it becomes 10 for orientation 2 and 2 otherwise.
        int oldLayout = groupLayout.getGravity();
        if (groupLayout.isNeedResetGravity()
                && orientation != groupLayout.getGroupLayout()) {
            oldLayout = orientation == 2 ? 10 : 2;
        }
        // With only gravity reset on, the requested orientation is kept together with the fallback
        // gravity chosen above.
        if (!groupLayout.isNeedResetGroupLayout() && groupLayout.isNeedResetGravity()) {
            return new int[]{orientation, oldLayout};
        }
        // With layout reset on, the requested gravity can force the orientation. 5, 2 or 6 force 2
        // and are checked first; 1, 9 or 3 force 1; either way the fallback gravity is returned.
        // For example, requesting (1, 5) with both flags on and the current layout at 2 gives a
        // fallback of 2 and the result {2, 2}.
        boolean isVerConflict = gravity == 1
                || gravity == 9
                || gravity == 3;
        boolean isHorConflict = gravity == 5
                || gravity == 2
                || gravity == 6;
        if (isHorConflict) {
            return new int[]{2, oldLayout};
        }
        if (isVerConflict) {
            return new int[]{1, oldLayout};
        }
        // Any other gravity keeps the requested orientation and gravity.
        return new int[]{orientation, gravity};
    }

    /**
     * Runs only when isNeedResetSize is set, and the layout params must be MarginLayoutParams.
     * Width and height swap when the orientation changes. In every case a nonzero start margin
     * moves to the axis of the new orientation. For example, 300 wide by 100 high with leftMargin
     * 20, switching to 1, becomes 100 wide by 300 high with topMargin 20 and leftMargin 0.
     */
    private void resetSizeForHorizontal(AodGroupLayout groupLayout, int orientation) {
        if (!groupLayout.isNeedResetSize()) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                groupLayout.getLayoutParams();
        if (orientation != groupLayout.getGroupLayout()) {
            if (orientation == 1) {
                int temp = params.height;
                params.height = params.width;
                params.width = temp;
                if (params.leftMargin != 0) {
                    params.topMargin = params.leftMargin;
                    params.leftMargin = 0;
                }
            } else {
                int temp = params.width;
                params.width = params.height;
                params.height = temp;
                if (params.topMargin != 0) {
                    params.leftMargin = params.topMargin;
                    params.topMargin = 0;
                }
            }
        } else {
            if (orientation == 1) {
                if (params.leftMargin != 0) {
                    params.topMargin = params.leftMargin;
                    params.leftMargin = 0;
                }
            } else {
                if (params.topMargin != 0) {
                    params.leftMargin = params.topMargin;
                    params.topMargin = 0;
                }
            }
        }
    }

    /**
     * Sends the alignment to every AttributeView under supportAlignment, then the direction to
     * every one under supportDirection, in that order.
     */
    private void setAlignmentAndDirection(int alignment, int direction) {
        execute("supportAlignment", AttributeView.class,
                mSetAlignmentListener, alignment);
        execute("supportDirection", AttributeView.class,
                mSetDirectionListener, direction);
    }

    private void setGroupLayout(int groupLayout, int gravity) {
        execute("supportChangeLayout", AodGroupLayout.class,
                mSetGroupLayoutListener, groupLayout, gravity);
    }

    /**
     * Note the argument order: groupLayout and gravity go to the group first, then alignment and
     * direction go to the views.
     */
    private void setAlignmentType(int groupLayout, int gravity, int direction, int alignment) {
        setGroupLayout(groupLayout, gravity);
        setAlignmentAndDirection(alignment, direction);
    }

    /**
     * Stores the animator as the view's tag so setOtherMsgVisiable can find and cancel a running
     * fade when it hides the view; any earlier tag on the view is replaced.
     */
    private void startAlphaAnimator(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        view.setTag(animator);
        animator.setDuration(ANIMATOR_DURING);
        animator.start();
    }

    
    /**
     * 获取当前对齐的位置
     *
     * @return 对齐位置，如左、中和右
     */
    public int getAlignmentIndex() {
        // Reads the first AodGroupLayout under supportChangeLayout. The result is 0 when none is
        // cached or its group layout is neither 1 nor 2; otherwise getGravity maps its gravity,
        // using the vertical table for layout 1. For example, layout 1 with gravity 6 gives 5.
        List<View> list = getChildViews("supportChangeLayout");
        AodGroupLayout layout = null;
        for (View v : list) {
            if (v instanceof AodGroupLayout) {
                layout = (AodGroupLayout) v;
                break;
            }
        }
        if (layout == null) {
            return 0;
        }
        switch (layout.getGroupLayout()) {
            case 1:
                return getGravity(layout.getGravity(), true);
            case 2:
                return getGravity(layout.getGravity(), false);
            default:
                return 0;
        }
    }
    
    /**
     * Collapses alignment codes to three values: 1, 5 and 7 give 1; 3, 6 and 8 give 3; 0 and all
     * other codes give 2. For example, 4 gives 2.
     */
    public int geTextGravity(int alignment) {
        switch (alignment) {
            case 0:
                return 2;
            case 1:
                return 1;
            case 5:
            case 7:
                return 1;
            case 3:
            case 6:
                return 3;
            case 8:
                return 3;
            default:
                return 2;
        }
    }
    
    /**
     * 获取底图模糊半径
     *
     * @return 模糊半径
     */
    public int getCropBlurRadius() {
        // The crop getters all read the first AodCropLayout under supportMaskCrop through
        // getCropMaskGroup. The radius getters fall back to 0.
        AodCropLayout maskCrop = getCropMaskGroup();
        if (maskCrop == null) {
            return 0;
        }
        return maskCrop.getBlurRadius();
    }

    /**
     * 获取高级定制矩形大小
     *
     * @return 高级定制矩形大小
     */
    public int getCropLayoutRectSize() {
        AodCropLayout cropLayout = getCropMaskGroup();
        if (cropLayout == null) {
            // Falls back to -1 when nothing is cached, unlike the radius getters, which fall back
            // to 0.
            return -1;
        }
        return cropLayout.getRectSize();
    }

    public AodCropLayout getCropMaskGroup() {
        List<View> list = getListView("supportMaskCrop");
        for (View v : list) {
            if (v instanceof AodCropLayout) {
                return (AodCropLayout) v;
            }
        }
        return null;
    }

    /**
     * Same lookup as getCropMaskGroup but under supportTouchCrop, which is a separate key from the
     * mask crop.
     */
    public AodCropLayout getCropOperationView() {
        List<View> list = getListView("supportTouchCrop");
        for (View v : list) {
            if (v instanceof AodCropLayout) {
                return (AodCropLayout) v;
            }
        }
        return null;
    }

    /**
     * 获取矩形圆角半径
     *
     * @return 圆角半径
     */
    public int getCropRoundRadius() {
        AodCropLayout cropLayout = getCropMaskGroup();
        if (cropLayout == null) {
            return 0;
        }
        return cropLayout.getRoundRadius();
    }

    /**
     * 获取组件内分组的对齐布局
     *
     * @return 布局
     */
    public int getGroupGravity() {
        // Falls back to gravity 9 when no AodGroupLayout is cached under
        // supportGroupChangeGravity. setGroupGravity writes under a key chosen by its caller, so
        // its effect shows here only for views also cached under this key.
        List<View> list = getListView("supportGroupChangeGravity");
        AodGroupLayout groupLayout = null;
        for (View view : list) {
            if (!(view instanceof AodGroupLayout)) {
                continue;
            }
            groupLayout = ((AodGroupLayout) view);
            break;
        }

        if (groupLayout == null) {
            return 9;
        } else {
            return groupLayout.getGravity();
        }
    }

    /**
     * 获取字间距
     *
     * @return 间距数值
     */
    public float getLetterSpace() {
        // Falls back to 0 when no AodTextView is cached under supportLetterSpace.
        List<View> list = getListView("supportLetterSpace");
        for (View view : list) {
            if (view instanceof AodTextView) {
                return ((AodTextView) view).getLetterSpacing();
            }
        }
        return 0.0f;
    }

    /**
     * 获取行间距
     *
     * @return 间距吧数值
     */
    public float getLineSpace() {
        // Falls back to 1.0 when nothing is cached, where getLetterSpace falls back to 0.
        List<View> list = getListView("supportLineSpace");
        for (View view : list) {
            if (view instanceof AodTextView) {
                return ((AodTextView) view).getLineSpacing();
            }
        }
        return 1.0f;
    }

    /**
     * 获取图文
     *
     * @return 文字内容
     */
    public String getText() {
        // The text, rate and size getters read the first AodTextView under supportText, while
        // setTextSize writes through supportTextSize. They agree only when the same view is cached
        // under both keys.
        List<View> listView = getChildViews("supportText");
        for (View view : listView) {
            if (view instanceof AodTextView) {
                return ((AodTextView) view).getText();
            }
        }
        return null;
    }

    /**
     * 获取文本颜色
     *
     * @return 颜色
     */
    public int[] getTextColor() {
        // Returns whatever getLinearGradientColors gives for the first AttributeView, or null when
        // none is cached under supportGradientColors.
        List<View> listView = getChildViews("supportGradientColors");
        for (View view : listView) {
            if (view instanceof AttributeView) {
                return ((AttributeView) view).getLinearGradientColors();
            }
        }
        return null;
    }

    /**
     * 获取双指缩放等级
     *
     * @return 缩放等级
     */
    public float getTextRate() {
        List<View> listView = getChildViews("supportText");
        for (View view : listView) {
            if (view instanceof AodTextView) {
                return ((AodTextView) view).getTextRate();
            }
        }
        return 0.0f;
    }

    /**
     * 获取文本的大小
     *
     * @return 文本大小
     */
    public float getTextSize() {
        List<View> listView = getChildViews("supportText");
        for (View view : listView) {
            if (view instanceof AodTextView) {
                return ((AodTextView) view).getTextSize();
            }
        }
        return 0.0f;
    }

    /**
     * 获取文本 宽度
     *
     * @return 宽度
     */
    public int getTextWidget() {
        // Reads under supportTextThickness, the same key setTextWidget writes through, and falls
        // back to 0.
        List<View> listView = getChildViews("supportTextThickness");
        for (View view : listView) {
            if (view instanceof AodTextView) {
                return ((AodTextView) view).getTextWidget();
            }
        }
        return 0;
    }

    /**
     * 判断当前的view是否可见
     *
     * @param type view 类型
     * @return 是否可见
     */
    public boolean isViewVisible(String type) {
        // Checks only the first view, since the loop returns on its first pass. An unknown or
        // empty key gives false.
        List<View> list = getChildViews(type);
        for (View v : list) {
            return v.getVisibility() == View.VISIBLE;
        }
        return false;
    }


    /**
     * 模糊圆角框按下、松开
     *
     * @param isTouch 当前是否为按下
     */
    public void onBlurBarTouchChanged(boolean isTouch) {
        // The touch state goes to every AodCropLayout under supportMaskCrop;
        // onRoundBarTouchChanged does the same for the round bar.
        execute("supportMaskCrop", AodCropLayout.class, mBlurBarTouchListener,
                isTouch);
    }

    /**
     * 圆角矩形滑动条按下、松开
     *
     * @param isTouch 当前是否为按下
     */
    public void onRoundBarTouchChanged(boolean isTouch) {
        execute("supportMaskCrop", AodCropLayout.class, mRoundBarTouchListener,
                isTouch);
    }

    /**
     * 刷新指针动画绘制的压缩因子
     *
     * @param factor 压缩因子
     */
    public void postDrawPointAnim(int factor) {
        // The factor boxes to Integer to match the int cast in doPointAnimAdaptHandPaint.
        execute("supportVisiablePoint", ImageClockView.class, mPostDrawPointAnimListener, factor);
    }

    /**
     * 重播动画
     */
    public void replayGif() {
        execute("supportMaskCrop", AodCropLayout.class, mReplayGifListener);
    }

    /**
     * 设置方向和时间的位置对齐
     *
     * @param direction 方向
     * @param location  时间的对齐方向
     */
    public void setAlignmentAndTextLocation(int direction, int location) {
        // Maps a (direction, location) pair to setAlignmentType(groupLayout, gravity, direction,
        // alignment). Every case uses group layout 2 and view direction 1; location picks
        // alignment 1, 2 or 3, and direction picks the gravity row 5/2/6, 1/9/3 or 7/4/8. Values
        // outside 0 to 2 change nothing. With layout reset on, the 1/9/3 row switches the group to
        // orientation 1.
        switch (direction) {
            case 0:
                switch (location) {
                    case 0:
                        setAlignmentType(2, 5, 1, 1);
                        break;
                    case 1:
                        setAlignmentType(2, 2, 1, 2);
                        break;
                    case 2:
                        setAlignmentType(2, 6, 1, 3);
                        break;
                }
                break;
            case 1:
                switch (location) {
                    case 0:
                        setAlignmentType(2, 1, 1, 1);
                        break;
                    case 1:
                        setAlignmentType(2, 9, 1, 2);
                        break;
                    case 2:
                        setAlignmentType(2, 3, 1, 3);
                        break;
                }
                break;
            case 2:
                switch (location) {
                    case 0:
                        setAlignmentType(2, 7, 1, 1);
                        break;
                    case 1:
                        setAlignmentType(2, 4, 1, 2);
                        break;
                    case 2:
                        setAlignmentType(2, 8, 1, 3);
                        break;
                }
                break;
        }
    }

    /**
     * 设置对齐方式
     *
     * @param alignmentType 对齐方式
     */
    public void setAlignmentType(int alignmentType) {
        // Types 0 to 2 use group layout 2 with view direction 1; types 3 to 5 use group layout 1
        // with view direction 2. Each case also tells AodSceneManager that view direction. Any
        // other value changes nothing and sends no notification.
        switch (alignmentType) {
            case 0:
                setAlignmentType(2, 1, 1, 1);
                AodSceneManager.Companion.getInstance(mContext).directionChanged(1, true);
                break;
            case 1:
                setAlignmentType(2, 9, 1, 2);
                AodSceneManager.Companion.getInstance(mContext).directionChanged(1, true);
                break;
            case 2:
                setAlignmentType(2, 3, 1, 3);
                AodSceneManager.Companion.getInstance(mContext).directionChanged(1, true);
                break;
            case 3:
                setAlignmentType(1, 5, 2, 1);
                AodSceneManager.Companion.getInstance(mContext).directionChanged(2, true);
                break;
            case 4:
                setAlignmentType(1, 2, 2, 2);
                AodSceneManager.Companion.getInstance(mContext).directionChanged(2, true);
                break;
            case 5:
                setAlignmentType(1, 6, 2, 3);
                AodSceneManager.Companion.getInstance(mContext).directionChanged(2, true);
                break;
        }

    }

    /**
     * 设置自动适应屏幕
     *
     * @param flag 是否
     */
    public void setAutoChangeTextSize(boolean flag) {
        // The boolean boxes to Boolean for doAutoTextSize and reaches every AodTextView under
        // supportText.
        execute("supportText", AodTextView.class, msetAutoChangeTextSizeListener, flag);
    }

    /**
     * 设置底图模糊半径
     *
     * @param radius 模糊半径
     */
    public void setCropBlur(int radius) {
        execute("supportMaskCrop", AodCropLayout.class, mSetCropBlurListener, radius);
    }

    /**
     * 设置底图圆角半径
     *
     * @param radius 圆角半径
     */
    public void setCropRound(int radius) {
        execute("supportMaskCrop", AodCropLayout.class, mSetCropRoundListener, radius);
    }

    /**
     * 设置分组的对齐方式
     *
     * @param gravity gravity
     */
    public void setGroupGravity(String type, int gravity) {
        // Unlike most setters here, the key is chosen by the caller.
        execute(type, AodGroupLayout.class, mSetGroupGravityListener, gravity);

    }

    /**
     * 设置图片模糊半径
     *
     * @param radius 模糊半径
     */
    public void setImageBlur(float radius) {
        execute("supportImageBlur", AodImageView.class, mSetImageBlurListener, radius);
    }

    /**
     * 设置图片圆角半径
     *
     * @param round 圆角半径
     */
    public void setImageRound(float round) {
        execute("supportImageRound", AodImageView.class, mSetImageRoundListener, round);
    }

    /**
     * 设置字间距
     *
     * @param letterSpacing 间距
     */
    public void setLetterSpace(float letterSpacing) {
        execute("supportLetterSpace", AodTextView.class, mSetLetterSpaceListener, letterSpacing);
    }

    /**
     * 设置行间距
     *
     * @param spacingMult 间距
     */
    public void setLineSpace(float spacingMult) {
        execute("supportLineSpace", AodTextView.class, mSetLineSpaceListener, spacingMult);
    }

    /**
     * 设置其他信息的显示隐藏
     *
     * @param value 是否显示
     */
    public void setOtherMsgVisiable(boolean value) {
        // Switches views under six visibility keys between VISIBLE and INVISIBLE without touching
        // the view bean. A GONE view is left GONE whichever way value points.
        String[] types = new String[] {
                "supportVisiableTime", "supportVisiableDate", "supportVisiableNotification",
                "supportVisiableLunar", "supportVisiableBattery", "supportVisibleUV"
        };
        for (String type : types) {
            List<View> list = getListView(type);
            for (View v : list) {
                if (v.getVisibility() == View.VISIBLE && !value) {
                    // A fade still running from an earlier show is cancelled before hiding, so it
                    // stops animating alpha on the hidden view.
                    if (v.getTag() != null && v.getTag() instanceof ObjectAnimator) {
                        ObjectAnimator animator = (ObjectAnimator) v.getTag();
                        if (animator.isRunning()) {
                            animator.cancel();
                        }
                    }
                    v.setVisibility(View.INVISIBLE);
                } else if (v.getVisibility() == View.INVISIBLE && value) {
                    v.setVisibility(View.VISIBLE);
                    // Showing always replays the alpha fade from 0 to 1 over ANIMATOR_DURING.
                    startAlphaAnimator(v);
                }
            }
        }
    }

    /**
     * 设置文本信息
     *
     * @param value 文本内容
     */
    public void setText(String value) {
        // 替换所有空白字符[\t,\n,\r]为0XFEFF
        if (TextUtils.isEmpty(value)) {
            // Null and empty input both become "", so doText never receives null.
            value = "";
        } else {
            // Each tab, newline or carriage return is replaced one for one; spaces and other
            // characters are kept.
            value = value.replaceAll("[\\t\\n\\r]", (char) (0xFEFF) + "");
        }
        execute("supportText", AodTextView.class, mSetTextListener, value);
    }

    /**
     * 设置文本颜色
     *
     * @param textColor 文本颜色
     */
    public void setTextColor(String[] textColor) {
        // The (Object[]) cast passes the String[] itself as the varargs array, so the listener
        // receives it and doLinearGradientColors can cast it back to String[].
        execute("supportGradientColors", AttributeView.class, mSetTextColorListener,
                (Object[]) textColor);
    }

    /**
     * 设置文本对齐方式
     *
     * @param gravity gravity
     */
    public void setTextGravity(String type, int gravity) {
        execute(type, AodTextView.class, mSetTextViewAlignmentListener, gravity);
    }

    /**
     * 设置文本大小
     *
     * @param textSize 文本大小
     */
    public void setTextSize(int textSize, boolean fromUser) {
        // Size and fromUser travel as objects[0] and objects[1], boxed to Integer and Boolean to
        // match the casts in doTextSize.
        execute("supportTextSize", AodTextView.class, mSetTextSizeListener, textSize, fromUser);
    }

    /**
     * 按缩放等级设置文本大小
     *
     * @param textSize 缩放等级
     */
    public void setTextSizeByRate(int textSize, boolean fromUser) {
        // Same key and argument layout as setTextSize, but the int is a scale level that the view
        // turns into a size.
        execute("supportTextSize", AodTextView.class, mSetTextSizeByRateListener, textSize, fromUser);
    }

    /**
     * Chooses the setTime call by runtime type and ignores views of any other type. It acts on the
     * view it is given, not on the cache.
     */
    public void setTextTime(Calendar calendar, View view) {
        if (view instanceof TimeView) {
            TimeView timeView = (TimeView) view;
            timeView.setTime(calendar);
        } else if (view instanceof NumberClockView) {
            NumberClockView numberClockView = (NumberClockView) view;
            numberClockView.setTime(calendar);
        } else if (view instanceof ImageClockView) {
            ImageClockView imageClockView = (ImageClockView) view;
            imageClockView.setTime(calendar);
        }
    }

    /**
     * 设置字体宽度
     *
     * @param mWidget 宽度
     */
    public void setTextWidget(int mWidget) {
        // One key with three class and listener pairs. Each view under supportTextThickness is
        // tested against all three classes, so a view matching several classes receives each
        // matching listener.
        execute(new String[] {"supportTextThickness"},
                new Class[] {AodTextView.class, AodMediaView.class, BatteryView.class},
                new OnInstanceListener[] {
                        mTextViewSetTextWidgetListener, mMediaViewSetTextWidgetListener,
                        mBatteryViewSetTextWidgetistener
                },
                mWidget);
    }

    /**
     * 设置组件显示隐藏
     *
     * @param type       组件类型
     * @param visibility <ul><li>{@link View#VISIBLE}  </li>
     *                      <li>{@link View#INVISIBLE} </li>
     *                      <li>{@link View#GONE}      </li></ul>
     */
    public void setViewVisible(String type, int visibility) {
        // Three passes in order: set visibility on the views under type, request layout on every
        // BaseViewGroup under supportChangeLayout, then invalidate the siblings of each BaseView
        // under type.
        execute(new String[]{type}, new Class[]{AttributeView.class},
                new OnInstanceListener[]{
                    mSetViewVisibleListener}, visibility);
        execute("supportChangeLayout", BaseViewGroup.class,
                mSetViewGroupRequestLayoutListener);
        execute(type, BaseView.class, mSetViewInvalidateListener);
    }

    /**
     * 设置显示虚线边框
     *
     * @param timeInSen 显示时长
     */
    public void showDashBorder(long timeInSen) {

        // timeInSen boxes to Long, which the (long) cast in doShowDashBorder requires.
        execute("supportMaskCrop", AodCropLayout.class, mShowDashBorderListener, timeInSen);
    }

    private List<View> getChildViews(String type) {
        return getListView(type);
    }

    /**
     * Never returns null. An unknown key yields a fresh empty list that is not put in the map; a
     * known key yields the cached list itself, so callers iterate the live registration list.
     */
    public static List<View> getListView(String type) {
        List<View> listView = sMapSupportViews.get(type);
        if (listView == null) {
            listView = new ArrayList<>();
        }
        return listView;
    }
    
    /**
     * 多条件查询view
     *
     * @param types 查询view类型集合
     * @return list
     */
    private static List<View> getSameViews(String[] types) {
        // Intersects the lists for all keys and keeps the order of the first key's list. With one
        // key it returns that key's list directly; an empty types array returns null, which
        // execute checks.
        List<View> listView = null;
        for (String type : types) {
            List<View> list = getListView(type);
            if (listView == null) {
                listView = list;
            } else {
                List<View> sameViews = new ArrayList<>();
                for (View view : listView) {
                    int index = list.indexOf(view);
                    if (index != -1) {
                        sameViews.add(view);
                    }
                }
                listView = sameViews;
            }
        }
        return listView;
    }

    /**
     * 是否跳过动画效果
     *
     * @return 是否跳过
     */
    public boolean checkNeedSkipAnimation() {
        // ORs the answers of all ISkipAnimation views. Because |= does not short-circuit,
        // onSkipAnimation is still called on every view after one has returned true.
        boolean needSkipAnimation = false;
        List<View> list = getListView("supportSkipAnimation");
        for (View v : list) {
            if (v instanceof ISkipAnimation) {
                needSkipAnimation |= ((ISkipAnimation) v).onSkipAnimation();
            }
        }
        return needSkipAnimation;
    }

    /**
     * Shortcut for one key, one class and one listener; objs is passed on unchanged as the
     * listener's argument array.
     */
    public static void execute(String type, Class clazz,
                               OnInstanceListener listener, Object... objs) {
        execute(new String[]{type}, new Class[]{clazz}, new OnInstanceListener[]{listener}, objs);
    }

    private static void execute(String[] types, Class[] clazz, OnInstanceListener[] listener, Object... objs) {
        // Null arrays, or class and listener arrays of different lengths, end the call with no
        // view touched.
        if (types == null || clazz == null || listener == null) {
            return;
        }
        if (clazz.length != listener.length) {
            return;
        }
        List<View> list = getSameViews(types);
        if (list == null) {
            return;
        }
        // For each view, every matching class that has a non-null listener fires in array order,
        // and all of them receive the same objs array.
        for (int i = 0; i < list.size(); i++) {
            View view = list.get(i);
            for (int j = 0; j < clazz.length; j++) {
                Class c = clazz[j];
                if (c.isInstance(view) && listener[j] != null) {
                    listener[j].onInstanceTarget(view, objs);
                }
            }
        }
    }

    /**
     * Callback for one matched view. The T bound lets the listener fields be typed to the class
     * that execute filters on, though execute calls them through raw types.
     */
    public interface OnInstanceListener<T extends View> {
        void onInstanceTarget(T view, Object... objs);
    }
    
}
