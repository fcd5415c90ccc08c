/*
 * Base view for theme elements. Parsing runs once through parseElementSafely: common attributes
 * become ExpressionValues, and child tags become Tickers registered with the engine or go to
 * subclass hooks. Each ExpressionValue reports its changes to onExpressionChange, so only the
 * affected property is recomputed: position, size, alpha, rotation, scale or visibility. Final
 * view values combine the element's own expressions with the parent group's values, the extra
 * values that animations set (setExtra*, setMoveBy) and the AOD offset. Visibility multiplies the
 * element's own expression, the trigger state, the parent chain and the active flag, and also
 * starts or stops the element's tickers.
 */
package com.belnevio.engine.lk_view;

import android.animation.ValueAnimator;
import android.app.ActivityThread;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.animation.AlphaAnimation;
import ralneRia.animation.PositionAnimation;
import ralneRia.animation.RotationAnimation;
import ralneRia.animation.SizeAnimation;
import ralneRia.animation.SourcesAnimation;
import ralneRia.animation.Ticker;
import ralneRia.clock.ThemeEngine;
import ralneRia.compat.StatisticsUtils;
import ralneRia.element.EngineHost;
import ralneRia.element.TriggerListener;
import ralneRia.expression.ExpressionValue;

/**
 * Base of the theme's element views. Each element is a child of EngineView laid out at the origin
 * with its own size (mShowRect), and placed by translation at its x/y plus the parent group's
 * position, less the alignment offset. Alpha, rotation, pivot, scale and visibility follow their
 * expressions and the parent group's values.
 */
public class ElementView extends FrameLayout implements EngineHost, TriggerListener, ExpressionValue.ExpressionListener {
    private static final String TAG = "ElementView";

    /**
     * May be null, which contextOf handles; parseElementSafely and performAction check it before
     * logging.
     */
    public ThemeEngine mEngineUtil;
    protected Context mContext;
    public String name;
    protected String align;
    protected String alignV;
    protected String coordinates;

    /**
     * Created in parseBaseElement and null until then, which several getters and
     * onParentValueChange test before use.
     */
    public ExpressionValue x;
    public ExpressionValue y;
    public ExpressionValue width;
    public ExpressionValue height;
    protected ExpressionValue alpha;
    protected ExpressionValue rotation;
    protected ExpressionValue rotationX;
    protected ExpressionValue rotationY;
    protected ExpressionValue pivotX;
    protected ExpressionValue pivotY;
    protected ExpressionValue scale;
    protected ExpressionValue scaleX;
    protected ExpressionValue scaleY;
    protected ExpressionValue visibility;

    /**
     * Drawn size in pixels, always anchored at 0,0; onMeasure measures the view to it.
     */
    public Rect mShowRect = new Rect();
    protected GroupElement mParentGroup;
    /**
     * Last result of getVisibilityValue, cached by updateVisibility and read by needDraw.
     */
    protected float mVisibilityValue = 1.0f;
    /** What visibility triggers set (1 shown, 0 hidden), kept apart from the theme's own visibility. */
    protected float mTriggerVisibility = 1.0f;
    /**
     * Effective alpha from 0 to 255 after the parent and extra factors, cached by updateAlpha.
     */
    protected float mAlphaValue = 255.0f;
    /**
     * Set through setExtraTranslate and added into the translation in updatePosition.
     */
    float mExtraX;
    float mExtraY;
    /**
     * Alignment offsets computed by updatePosition; updateRotation adds them to the pivots,
     * because the view is shifted left and up by the same amounts.
     */
    float mOffsetX;
    float mOffsetY;
    /**
     * Set through setMoveBy and kept apart from the extra translation, so both can apply at the
     * same time.
     */
    protected float mMoveX;
    protected float mMoveY;
    /**
     * Animation alpha, where 255 leaves the element's alpha unchanged; updateAlpha multiplies it
     * in as a fraction of 255.
     */
    protected float mExtraAlpha = 255.0f;
    protected float mExtraRotation;
    protected float mExtraRotationX;
    protected float mExtraRotationY;
    /**
     * Evaluated once from the active attribute, or set through setActive; it multiplies into
     * visibility.
     */
    protected float mActive = 1.0f;
    protected boolean mMeasured;
    protected boolean mForceLoad;
    /**
     * Tickers built from animation tags; each one is also registered with the engine in
     * parseAnimation.
     */
    protected final ArrayList<Ticker> mAnimation = new ArrayList<>();

    /**
     * Extra downward shift for burn-in protection, added only to the y translation.
     */
    private float mAodOffsetY;
    /**
     * The running offset animator, cancelled before a new one starts.
     */
    private ValueAnimator mAodOffsetAnimator;

    public ElementView(ThemeEngine engine) {
        // The context is chosen in a static helper because the super call must come before the
        // engine field is set.
        super(contextOf(engine));
        this.mEngineUtil = engine;
        this.mContext = getContext();
        // FrameLayout otherwise skips drawing itself, which would keep subclasses' onDraw from
        // running.
        setWillNotDraw(false);
    }

    private static Context contextOf(ThemeEngine engine) {
        if (engine != null) {
            // The engine's application context is preferred over its plain context.
            return engine.appContext != null ? engine.appContext : engine.context;
        }
        // An element built without an engine (the GL source image) uses the application.
        return ActivityThread.currentApplication();
    }

    // ------------------------------------------------------------------ parsing

    /** Parses and reports failures instead of throwing; false drops the element. */
    public boolean parseElementSafely(XmlPullParser parser, String endTag) {
        try {
            // onParseFinished runs only after a complete parse, so subclasses can rely on every
            // attribute and child tag having been read.
            boolean result = parseElement(parser, endTag);
            if (result) {
                onParseFinished();
            } else if (mEngineUtil != null) {
                mEngineUtil.logWarn(TAG, "parseElementSafely result is false! tag=" + endTag);
            }
            return result;
        } catch (Throwable e) {
            // Any Throwable, errors included, is caught, logged and reported, so a single bad
            // element does not abort the whole theme.
            if (mEngineUtil != null) {
                mEngineUtil.logError(TAG, "parse element failed! tag=" + endTag, e);
                StatisticsUtils.sendParseFailedEvent(mEngineUtil.getTracker(), endTag, e);
            }
            return false;
        }
    }

    protected boolean parseElement(XmlPullParser parser, String endTag) throws Throwable {
        // Base attributes come first so the expressions exist before the tickers, which are built
        // on this view, parse.
        if (!parseBaseElement(parser)) {
            return false;
        }
        return parseAnimation(parser, endTag);
    }

    /** The attribute under its name, or under its other name when the first is absent. */
    private static String attributeOr(XmlPullParser parser, String name, String otherName) {
        String value = parser.getAttributeValue(null, name);
        return value != null ? value : parser.getAttributeValue(null, otherName);
    }

    /** Reads the common attributes: name, position, size, alpha, rotation, pivot, scale, visibility, align. */
    protected boolean parseBaseElement(XmlPullParser parser) {
        // A missing or empty name falls back to the id attribute when id is present.
        name = parser.getAttributeValue(null, "name");
        if (TextUtils.isEmpty(name)) {
            String id = parser.getAttributeValue(null, "id");
            if (id != null) {
                name = id;
            }
        }
        // The fourth argument is the fallback value: 0 here, 255 for alpha, and 1 for the scales
        // and visibility. The last argument is true only for x, y, width, height and the pivots,
        // and updateExpressionValue carries it over through isScaled.
        x = new ExpressionValue(mEngineUtil, "x", parser.getAttributeValue(null, "x"), 0.0f, null, true);
        y = new ExpressionValue(mEngineUtil, "y", parser.getAttributeValue(null, "y"), 0.0f, null, true);
        String w = attributeOr(parser, "w", "width");
        width = new ExpressionValue(mEngineUtil, "width", w, 0.0f, null, true);
        String h = attributeOr(parser, "h", "height");
        height = new ExpressionValue(mEngineUtil, "height", h, 0.0f, null, true);
        alpha = new ExpressionValue(mEngineUtil, "alpha", parser.getAttributeValue(null, "alpha"), 255.0f, null, false);
        String rotationText = attributeOr(parser, "rotation", "angle");
        rotation = new ExpressionValue(mEngineUtil, "rotation", rotationText, 0.0f, null, false);
        rotationX = new ExpressionValue(mEngineUtil, "rotationX", parser.getAttributeValue(null, "rotationX"), 0.0f, null, false);
        rotationY = new ExpressionValue(mEngineUtil, "rotationY", parser.getAttributeValue(null, "rotationY"), 0.0f, null, false);
        String pivotXText = attributeOr(parser, "pivotX", "centerX");
        pivotX = new ExpressionValue(mEngineUtil, "pivotX", pivotXText, 0.0f, null, true);
        String pivotYText = attributeOr(parser, "pivotY", "centerY");
        pivotY = new ExpressionValue(mEngineUtil, "pivotY", pivotYText, 0.0f, null, true);
        scale = new ExpressionValue(mEngineUtil, "scale", parser.getAttributeValue(null, "scale"), 1.0f, null, false);
        scaleX = new ExpressionValue(mEngineUtil, "scaleX", parser.getAttributeValue(null, "scaleX"), 1.0f, null, false);
        scaleY = new ExpressionValue(mEngineUtil, "scaleY", parser.getAttributeValue(null, "scaleY"), 1.0f, null, false);
        visibility = new ExpressionValue(mEngineUtil, "visibility", parser.getAttributeValue(null, "visibility"), 1.0f, null, false);
        // The active expression is evaluated once and then discarded, so only setActive changes
        // mActive afterwards.
        mActive = new ExpressionValue(mEngineUtil, "active", parser.getAttributeValue(null, "active"), 1.0f, null, false).getValue();
        // parseBoolean returns false for a missing attribute.
        mForceLoad = Boolean.parseBoolean(parser.getAttributeValue(null, "forceLoad"));
        String coordinatesText = parser.getAttributeValue(null, "coordinates");
        // Only a present attribute replaces coordinates, so a value that was set earlier is kept
        // otherwise.
        if (coordinatesText != null) {
            coordinates = coordinatesText;
        }
        parseAlign(parser);

        // Listeners are attached only once all the values exist, so a change to any of them
        // reaches onExpressionChange.
        for (ExpressionValue ev : new ExpressionValue[]{x, y, width, height, alpha, rotation, rotationX, rotationY,
                pivotX, pivotY, scale, scaleX, scaleY, visibility}) {
            ev.setListener(this);
        }
        // The initial drawn size is the width and height values truncated to int; setSize replaces
        // it later.
        mShowRect.set(0, 0, (int) width.getValue(), (int) height.getValue());
        // Applies every derived view property once, using whatever parent group is known at this
        // point.
        updateAll();
        return true;
    }

    protected void parseAlign(XmlPullParser parser) {
        align = parser.getAttributeValue(null, "align");
        alignV = parser.getAttributeValue(null, "alignV");
    }

    /**
     * Reads the child tags up to endTag: the position, alpha, rotation and size animations (and an
     * image's sources animation), a Mask or Paint, and any other tag through parseChildren. True
     * when endTag closes the element.
     */
    protected boolean parseAnimation(XmlPullParser parser, String endTag) throws Throwable {
        int type = parser.getEventType();
        // If the parser still sits on the element's own start tag, it steps past it so the loop
        // does not treat that tag as a child; with a null endTag nothing is skipped.
        if (type == XmlPullParser.START_TAG && endTag != null && endTag.equalsIgnoreCase(parser.getName())) {
            type = parser.next();
        }
        while (type != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                Ticker ticker = null;
                if ("PositionAnimation".equalsIgnoreCase(tag)) {
                    ticker = new PositionAnimation(this);
                } else if ("AlphaAnimation".equalsIgnoreCase(tag)) {
                    ticker = new AlphaAnimation(this);
                } else if ("RotationAnimation".equalsIgnoreCase(tag)) {
                    ticker = new RotationAnimation(this);
                } else if ("SizeAnimation".equalsIgnoreCase(tag)) {
                    ticker = new SizeAnimation(this);
                } else if ("SourcesAnimation".equalsIgnoreCase(tag) && this instanceof ImageElementView) {
                    ticker = new SourcesAnimation((ImageElementView) this);
                } else if ("Mask".equalsIgnoreCase(tag) || "Paint".equalsIgnoreCase(tag)) {
                    // A Mask or Paint that fails to parse fails the whole element.
                    if (!parseMaskOrBrushPaint(parser)) {
                        return false;
                    }
                } else {
                    // Unknown tags go to the subclass hook, which the base ignores; the loop then
                    // still walks their inner tags, so animation tags nested inside them are
                    // picked up too.
                    parseChildren(parser, tag);
                }
                // A ticker is kept only when its own parse succeeds; it is then registered with
                // the engine and stored for start, stop and pause.
                if (ticker != null && ticker.parse(mEngineUtil, parser)) {
                    mEngineUtil.registerTicker(ticker);
                    mAnimation.add(ticker);
                }
            } else if (type == XmlPullParser.END_TAG) {
                // With a null endTag the first end tag ends the parse; otherwise the end tags of
                // children are passed over until the element's own tag closes.
                if (endTag == null || endTag.equalsIgnoreCase(parser.getName())) {
                    return true;
                }
            }
            type = parser.next();
        }
        // Reaching the end of the document without the closing tag counts as a failed parse.
        return false;
    }

    protected void parseChildren(XmlPullParser parser, String tagName) throws Throwable {
    }

    /**
     * Returning false fails the element; the base accepts the tag and ignores it.
     */
    protected boolean parseMaskOrBrushPaint(XmlPullParser parser) {
        return true;
    }

    protected void onParseFinished() {
    }

    // ------------------------------------------------------------------ values

    @Override
    public ThemeEngine getEngineUtil() {
        return mEngineUtil;
    }

    public String getName() {
        return name;
    }

    public String getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
    }

    /** x in pixels including the parent group's position. */
    public float getXValue() {
        // Example: x = 10 inside a group at x = 100 gives 110.
        return (x == null ? 0 : x.getValue()) + (mParentGroup != null ? mParentGroup.getX() : 0.0f);
    }

    public float getYValue() {
        return (y == null ? 0 : y.getValue()) + (mParentGroup != null ? mParentGroup.getY() : 0.0f);
    }

    public float getWidthValue() {
        // Falls back to the drawn size only while parsing has not yet created the expression.
        return width == null ? mShowRect.width() : width.getValue();
    }

    public float getHeightValue() {
        return height == null ? mShowRect.height() : height.getValue();
    }

    /** Visibility including the parent chain and the active flag: 0 hides. */
    @Override
    public float getVisibilityValue() {
        // Example: a trigger state of 0 gives 0 whatever the parent is; own visibility 1, a parent
        // at 0.5 and active 1 give 0.5, which still counts as shown.
        float v = (visibility == null ? 1.0f : visibility.getValue()) * mTriggerVisibility;
        if (mParentGroup != null) {
            v *= mParentGroup.getVisibility();
        }
        return v * mActive;
    }

    public ExpressionValue getSelfVisibility() {
        return visibility;
    }

    /**
     * Names match case-insensitively, with w, h and rotationZ as aliases; unknown names give null,
     * which performAction uses to tell whether an action names a value.
     */
    public ExpressionValue getExpressionByName(String name) {
        if ("x".equalsIgnoreCase(name)) {
            return x;
        }
        if ("y".equalsIgnoreCase(name)) {
            return y;
        }
        if ("w".equalsIgnoreCase(name) || "width".equalsIgnoreCase(name)) {
            return width;
        }
        if ("h".equalsIgnoreCase(name) || "height".equalsIgnoreCase(name)) {
            return height;
        }
        if ("alpha".equalsIgnoreCase(name)) {
            return alpha;
        }
        if ("rotation".equalsIgnoreCase(name) || "rotationZ".equalsIgnoreCase(name)) {
            return rotation;
        }
        if ("rotationX".equalsIgnoreCase(name)) {
            return rotationX;
        }
        if ("rotationY".equalsIgnoreCase(name)) {
            return rotationY;
        }
        if ("pivotX".equalsIgnoreCase(name)) {
            return pivotX;
        }
        if ("pivotY".equalsIgnoreCase(name)) {
            return pivotY;
        }
        if ("scale".equalsIgnoreCase(name)) {
            return scale;
        }
        if ("scaleX".equalsIgnoreCase(name)) {
            return scaleX;
        }
        if ("scaleY".equalsIgnoreCase(name)) {
            return scaleY;
        }
        if ("visibility".equalsIgnoreCase(name)) {
            return visibility;
        }
        return null;
    }

    /** Replaces the named property's expression by a new one and applies it. */
    public void updateExpressionValue(String prop, String expr, float value) {
        ExpressionValue old = getExpressionByName(prop);
        // A replacement keeps the scaled flag of the expression it replaces; when there is none,
        // only x, y, width and height are scaled.
        boolean scaled = old != null ? old.isScaled()
                : "x".equals(prop) || "y".equals(prop) || "width".equals(prop) || "height".equals(prop);
        // Taking the old expression's name maps aliases such as w or rotationZ to the field names
        // the switch below expects.
        String propName = old != null ? old.name : prop;
        ExpressionValue ev = new ExpressionValue(mEngineUtil, propName, expr, value, null, scaled);
        if (old != null) {
            old.release();
        }
        switch (propName) {
            case "x": x = ev; break;
            case "y": y = ev; break;
            case "width": width = ev; break;
            case "height": height = ev; break;
            case "alpha": alpha = ev; break;
            case "rotation": rotation = ev; break;
            case "rotationX": rotationX = ev; break;
            case "rotationY": rotationY = ev; break;
            case "pivotX": pivotX = ev; break;
            case "pivotY": pivotY = ev; break;
            case "scale": scale = ev; break;
            case "scaleX": scaleX = ev; break;
            case "scaleY": scaleY = ev; break;
            case "visibility": visibility = ev; break;
            // An unknown property leaves every field untouched and only releases the new
            // expression.
            default:
                ev.release();
                return;
        }
        // Passing true attaches this view and notifies it at once, so the new value is applied
        // without waiting for a later change.
        ev.setListenerAndNotify(this, true);
    }

    protected int getViewAlpha() {
        return (int) mAlphaValue;
    }

    public boolean getForceLoad() {
        return mForceLoad;
    }

    protected boolean hasClip() {
        return mParentGroup != null && mParentGroup.getClip();
    }

    protected boolean hasGroupMask() {
        return false;
    }

    protected boolean needDraw() {
        // Drawing is skipped when the element is hidden or fully transparent.
        return mVisibilityValue > 0 && mAlphaValue > 0;
    }

    protected boolean forceIgnoreTouch() {
        return false;
    }

    public void setSource(String source) {
    }

    public void performAction(String action, Map<String, String> params) {
        // A state or command that names one of the element's values sets it from "value".
        if (params != null && params.get("value") != null && getExpressionByName(action) != null) {
            updateExpressionValue(action, params.get("value"), 0);
            return;
        }
        if (mEngineUtil != null) {
            mEngineUtil.logDebug(TAG, "performAction name=" + name + " action=" + action + " params=" + params);
        }
    }

    // ------------------------------------------------------------------ layout

    /**
     * Sets the drawn size in pixels; the view is measured to it. A side without an expression
     * takes the size as its value.
     */
    protected void setSize(int w, int h) {
        // An unchanged size returns before any layout or redraw is requested.
        if (mShowRect.width() == w && mShowRect.height() == h) {
            return;
        }
        mShowRect.set(0, 0, w, h);
        // Only a side without an expression is written back, so a theme formula for width or
        // height is never overwritten by a measured or animated size.
        if (width != null && TextUtils.isEmpty(width.expression)) {
            width.setValue(w);
        }
        if (height != null && TextUtils.isEmpty(height.expression)) {
            height.setValue(h);
        }
        // Alignment offsets depend on the size, so the position must be recomputed.
        updatePosition();
        requestLayout();
        invalidate();
    }

    public void setContainerSize(int w, int h) {
        setSize(w, h);
    }

    public void forceMeasure() {
        // Measures and lays out at the drawn size right away, without waiting for a layout pass.
        measure(MeasureSpec.makeMeasureSpec(mShowRect.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mShowRect.height(), MeasureSpec.EXACTLY));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    public void reLayout() {
        // Re-derives every property from the current expressions and parent values, then requests
        // a layout pass.
        updateAll();
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = mShowRect.width();
        int h = mShowRect.height();
        // With a positive drawn size, the children are measured exactly to it. Without one, a view
        // with children sizes itself as a FrameLayout, and an empty view measures to its size with
        // negative sides clamped to 0.
        if (w > 0 && h > 0) {
            int ws = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            int hs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
            measureChildren(ws, hs);
            setMeasuredDimension(w, h);
        } else if (getChildCount() > 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(Math.max(w, 0), Math.max(h, 0));
        }
        mMeasured = true;
    }

    /**
     * start is never compared: any value other than center or end, null included, gives 0.
     * Example: align right with width 200 gives 200, so x marks the right edge.
     */
    private float alignOffset(String a, float size, String start, String end) {
        if ("center".equalsIgnoreCase(a)) {
            return size / 2;
        }
        if (end.equalsIgnoreCase(a)) {
            return size;
        }
        return 0;
    }

    /** Places the view at its position, minus the alignment offset. */
    protected void updatePosition() {
        mOffsetX = alignOffset(align, getWidthValue(), "left", "right");
        mOffsetY = alignOffset(alignV, getHeightValue(), "top", "bottom");
        // Example: x 300, align center, width 100, no parent and no extra, move or AOD offset give
        // translationX = 300 - 50 = 250.
        setTranslationX(getXValue() + mExtraX + mMoveX - mOffsetX);
        setTranslationY(getYValue() + mExtraY + mMoveY - mOffsetY + mAodOffsetY);
    }

    protected void updateAlpha() {
        // Example: own alpha 200, parent alpha 127.5 (factor 0.5) and extra 255 give 200 * 0.5 * 1
        // = 100, which is then clamped to 0..255.
        float parent = mParentGroup != null ? mParentGroup.getAlpha() / 255.0f : 1.0f;
        float a = (alpha == null ? 255.0f : alpha.getValue()) * parent * mExtraAlpha / 255.0f;
        mAlphaValue = Math.max(0, Math.min(255, a));
        setAlpha(mAlphaValue / 255.0f);
    }

    protected void updateRotation() {
        // Only the z rotation adds the parent group's rotation; rotationX and rotationY add only
        // their extra values.
        float parentRotation = mParentGroup != null ? mParentGroup.getRotation() : 0.0f;
        setRotation((rotation == null ? 0 : rotation.getValue()) + parentRotation + mExtraRotation);
        setRotationX((rotationX == null ? 0 : rotationX.getValue()) + mExtraRotationX);
        setRotationY((rotationY == null ? 0 : rotationY.getValue()) + mExtraRotationY);
        // A pivot is set only when its attribute was present; otherwise the view keeps its default
        // pivot.
        if (pivotX != null && pivotX.expression != null) {
            setPivotX(pivotX.getValue() + mOffsetX);
        }
        if (pivotY != null && pivotY.expression != null) {
            setPivotY(pivotY.getValue() + mOffsetY);
        }
    }

    protected void updateScale() {
        if (scale == null) {
            return;
        }
        // A non-empty scale expression overrides scaleX and scaleY on both axes.
        float sx = TextUtils.isEmpty(scale.expression) ? scaleX.getValue() : scale.getValue();
        float sy = TextUtils.isEmpty(scale.expression) ? scaleY.getValue() : scale.getValue();
        setScaleX(sx);
        setScaleY(sy);
    }

    protected void updateVisibility() {
        mVisibilityValue = getVisibilityValue();
        // INVISIBLE rather than GONE keeps the view in layout while it is hidden.
        setVisibility(mVisibilityValue > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateAll() {
        // Position comes first because updateRotation reads the mOffsetX and mOffsetY that
        // updatePosition sets.
        updatePosition();
        updateAlpha();
        updateRotation();
        updateScale();
        updateVisibility();
    }

    @Override
    public void onExpressionChange(String key, float value) {
        if (key == null) {
            return;
        }
        // The keys are the names given to the ExpressionValues in parseBaseElement; any other key
        // is ignored.
        switch (key) {
            case "x":
            case "y":
                updatePosition();
                break;
            case "width":
                onExpressionChangeWidth(value);
                break;
            case "height":
                onExpressionChangeHeight(value);
                break;
            case "alpha":
                updateAlpha();
                break;
            case "rotation":
            case "rotationX":
            case "rotationY":
            case "pivotX":
            case "pivotY":
                updateRotation();
                break;
            case "scale":
            case "scaleX":
            case "scaleY":
                updateScale();
                break;
            case "visibility":
                onExpressionChangeVisibility(value);
                break;
            default:
                break;
        }
    }

    protected void onExpressionChangeWidth(float w) {
        // The other side keeps its size; the extra updatePosition also covers the case where
        // setSize returned early on an unchanged size.
        setSize((int) w, mShowRect.height());
        updatePosition();
    }

    protected void onExpressionChangeHeight(float h) {
        setSize(mShowRect.width(), (int) h);
        updatePosition();
    }

    protected void onExpressionChangeVisibility(float v) {
        updateVisibility();
        // A visibility change also starts or stops this element's tickers.
        if (mVisibilityValue > 0) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    // ------------------------------------------------------------------ group and EngineHost

    public void setParentGroup(GroupElement group) {
        mParentGroup = group;
        // The group also records this view through addElementViewInterface; setParentGroupNoAdd
        // sets only the link.
        if (group != null) {
            group.addElementViewInterface(this);
        }
        // Before parsing the expressions are null, so the refresh is left to the updateAll in
        // parseBaseElement.
        if (x != null) {
            updateAll();
        }
    }

    public void setParentGroupNoAdd(GroupElement group) {
        mParentGroup = group;
    }

    @Override
    public void onParentValueChange(String key) {
        // Ignored before parsing, while the expressions do not exist yet.
        if (x == null || key == null) {
            return;
        }
        switch (key) {
            case "x":
            case "y":
                updatePosition();
                break;
            case "alpha":
                updateAlpha();
                break;
            case "visibility":
                onExpressionChangeVisibility(getVisibilityValue());
                break;
            case "rotation":
            case "rotationX":
            case "rotationY":
                updateRotation();
                break;
            default:
                // Any other key, scale for example, refreshes every property.
                updateAll();
                break;
        }
    }

    @Override
    public void setActive(float active) {
        mActive = active;
        // visibility doubles as the check that parsing has happened.
        if (visibility != null) {
            onExpressionChangeVisibility(getVisibilityValue());
        }
    }

    @Override
    public void setAnimationSize(float w, float h) {
        setSize((int) w, (int) h);
    }

    @Override
    public void setExtraAlpha(float a) {
        mExtraAlpha = a;
        updateAlpha();
    }

    @Override
    public void setExtraRotation(float r) {
        mExtraRotation = r;
        updateRotation();
    }

    @Override
    public void setExtraRotationX(float r) {
        mExtraRotationX = r;
        updateRotation();
    }

    @Override
    public void setExtraRotationY(float r) {
        mExtraRotationY = r;
        updateRotation();
    }

    @Override
    public void setExtraTranslate(float dx, float dy) {
        mExtraX = dx;
        mExtraY = dy;
        updatePosition();
    }

    @Override
    public void setMoveBy(float dx, float dy) {
        mMoveX = dx;
        mMoveY = dy;
        updatePosition();
    }

    @Override
    public void startAnimation() {
        // A hidden element does not start its tickers; they start once visibility turns positive
        // through onExpressionChangeVisibility.
        if (getVisibilityValue() <= 0) {
            return;
        }
        for (Ticker ticker : mAnimation) {
            ticker.start();
        }
    }

    public void startAnimation2() {
        startAnimation();
    }

    @Override
    public void stopAnimation() {
        for (Ticker ticker : mAnimation) {
            ticker.stop();
        }
    }

    @Override
    public void pauseAnimation() {
        for (Ticker ticker : mAnimation) {
            ticker.pause();
        }
    }

    /**
     * The theme shows: the element's own animations start, and those of the groups around it, as a
     * group's do when it becomes visible.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
        for (GroupElement group = mParentGroup; group != null; group = group.getParentGroup()) {
            group.startAnimation();
        }
    }

    // ------------------------------------------------------------------ triggers

    @Override
    public void onAnimationTrigge(String trigger) {
        if ("play".equals(trigger)) {
            // play, like start, is ignored while the element is hidden; stop and pause always
            // apply.
            if (getVisibilityValue() <= 0) {
                return;
            }
            for (Ticker ticker : mAnimation) {
                ticker.play();
            }
        } else if ("stop".equals(trigger)) {
            stopAnimation();
        } else if ("pause".equals(trigger)) {
            pauseAnimation();
        } else if ("start".equals(trigger)) {
            startAnimation();
        }
    }

    @Override
    public void onClickableTrigge(String trigger) {
    }

    @Override
    public void onVisibilityTrigge(String trigger) {
        // Nothing is updated before parsing.
        if (visibility == null) {
            return;
        }
        float state = mTriggerVisibility;
        if ("true".equals(trigger)) {
            state = 1.0f;
        } else if ("false".equals(trigger)) {
            state = 0.0f;
        } else if ("toggle".equals(trigger)) {
            // toggle flips between 1 and 0; an unknown trigger keeps the state and does nothing.
            state = mTriggerVisibility == 1.0f ? 0.0f : 1.0f;
        }
        // Only a real change re-evaluates visibility and starts or stops the animations.
        if (state != mTriggerVisibility) {
            mTriggerVisibility = state;
            onExpressionChangeVisibility(getVisibilityValue());
        }
    }

    // ------------------------------------------------------------------ AOD burn-in offset

    public float getAodOffsetY() {
        return mAodOffsetY;
    }

    /** Moves the element down by offsetY pixels over durationMs, for burn-in protection. */
    public void startAodOffsetAnimation(float offsetY, long durationMs) {
        // A running offset animation is cancelled so that two animations never write mAodOffsetY
        // at once.
        if (mAodOffsetAnimator != null) {
            mAodOffsetAnimator.cancel();
        }
        // A zero or negative duration jumps straight to the offset.
        if (durationMs <= 0) {
            mAodOffsetY = offsetY;
            updatePosition();
            return;
        }
        // Starts from the current offset, so a call made mid-animation continues from where the
        // previous one stopped.
        mAodOffsetAnimator = ValueAnimator.ofFloat(mAodOffsetY, offsetY);
        mAodOffsetAnimator.setDuration(durationMs);
        mAodOffsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAodOffsetY = (Float) animation.getAnimatedValue();
                updatePosition();
            }
        });
        mAodOffsetAnimator.start();
    }
}
