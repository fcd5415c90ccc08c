/*
 * Parses one container tag of an XML layout into a tree of elements, and computes the group's
 * on-screen transform from its own expressions combined with its parent's. The constructor fills a
 * map from lowercase tag names to handlers. parseElementSafely then calls parseElement, which
 * reads this tag's attributes in parseBaseElement and sends each nested start tag through
 * parseChild to its handler. Each handler builds an element, links it to this group and records it
 * with the shared ThemeEngine (named elements, clickables, tickers, variables). The getters for
 * position, scale, rotation, alpha and visibility recurse up the parent chain. Expression changes
 * and triggers flow down to the children through onParentValueChange and the trigger methods.
 */
package com.belnevio.engine.lk_view;

import android.text.TextUtils;

import com.belnevio.engine.lk_command.ButtonElement;
import com.belnevio.engine.lk_music.MusicPlayerView;
import com.belnevio.engine.lk_view.filament.FilamentView;
import com.belnevio.engine.lk_view.floating.FloatGroup;
import com.belnevio.engine.lk_view.multilayer.MultiLayer;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.animation.AlphaAnimation;
import ralneRia.animation.PositionAnimation;
import ralneRia.animation.RotationAnimation;
import ralneRia.animation.Ticker;
import ralneRia.clock.VariableCommandElement;
import ralneRia.clock.ThemeEngine;
import ralneRia.element.EngineHost;
import ralneRia.element.Mapper;
import ralneRia.element.TriggerListener;
import ralneRia.expression.ExpressionValue;
import ralneRia.expression.ExpressionValue.ExpressionListener;
import ralneRia.timeline.Timeline;
import ralneRia.bridge.MusicBridge;
import ralneRia.popup2.FloatMenuLayout;
import ralneRia.popup2.PopupGroup;
import ralneRia.compat.StatisticsUtils;
import ralneRia.layout.ClickableElement;
import ralneRia.layout.SliderEx;
import ralneRia.layout.TouchBase;
import ralneRia.util.PathHelper;
import ralneRia.util.TextBuilder;
import ralneRia.provider.VarArrayDefinition;
import ralneRia.provider.Variable;
import ralneRia.provider.VariableManager;
import ralneRia.widget.WidgetLoader;

/**
 * A group is itself an EngineHost, so it can sit in another group's child list, and a
 * TriggerListener, so animation, clickable and visibility triggers reach it and pass down to its
 * children.
 */
public class GroupElement implements ExpressionListener, EngineHost ,TriggerListener{

    /**
     * Log tag used by parseElementSafely when a parse returns false or throws.
     */
    public static final String TAG = "Group";
    /**
     * Engine shared by every element of the layout; it holds the name registry, variables,
     * clickable list, tickers, screen size and scale used below.
     */
    public ThemeEngine mEngineUtil;

    /**
     * Alpha on a 0 to 255 scale, 255 when the attribute is absent; it and the other expression
     * fields stay null until parseBaseElement runs.
     */
    protected ExpressionValue alpha;
    /**
     * Translation set by setExtraTranslate; added to x in getX and getThisX, on top of the parsed
     * x and the move offset.
     */
    private float mExtraX;
    private float mExtraY;
    /**
     * Children that receive propagated changes and triggers; a child joins only through its own
     * setParentGroup or through addElementViewInterface.
     */
    protected ArrayList<EngineHost> mChilds;
    /**
     * Null for a root group; every recursive getter treats null as the identity value (0 for sums,
     * 1 for products).
     */
    private GroupElement mParentGroup;
    protected ExpressionValue rotation;
    protected ExpressionValue rotationX;
    protected ExpressionValue rotationY;
    protected ExpressionValue scale;
    protected ExpressionValue scaleX;
    protected ExpressionValue scaleY;

    /**
     * Opaque tag copied to children created by the parse handlers; it is never read by this class.
     */
    protected Object mTag;

    /**
     * Offset from setMoveBy; it replaces the previous value and does not accumulate.
     */
    private float mMoveX;
    protected float mMoveY;
    /**
     * Extra alpha multiplier on the 0 to 255 scale; 255 leaves the parsed alpha unchanged.
     */
    protected float mExtraAlpha;
    private float mExtraRotation;
    private float mExtraRotationX;
    private float mExtraRotationY;
    /**
     * Tickers parsed inside this group; they are also registered with the engine, and this list
     * only lets the group start, stop, pause or play them together.
     */
    private ArrayList<Ticker> mAnimation;
    /**
     * Slider, SliderEx and Unlocker elements of this group; they are told "true" or "false"
     * whenever this group's visibility changes, but they are not in mChilds.
     */
    private ArrayList<TouchBase> mSlider;
    /**
     * Buttons whose commands are re-posted whenever this group's absolute position may have moved.
     */
    private ArrayList<ButtonElement> mButtons;
    /**
     * Images held back from mChilds by parserImageElementView because the group is layered and the
     * image has no xfermode; exposed through getImageViews.
     */
    protected ArrayList<ImageElementView> mNoAddedImageViews;

    protected ExpressionValue visibility;
    /**
     * Multiplier applied in getVisibility; read once as a number at parse time and changed later
     * only by setActive.
     */
    protected float mActive;
    protected ExpressionValue clip;
    protected ExpressionValue layered;
    protected ExpressionValue height;
    protected ExpressionValue width;
    protected ExpressionValue x;
    protected ExpressionValue y;
    /**
     * Child-tag handlers keyed by lowercase tag name, so parseChild matches tags regardless of
     * case.
     */
    protected HashMap<String, Mapper<XmlPullParser, Void>> mParserMethodMap;
    protected ExpressionValue pivotX;
    protected ExpressionValue pivotY;
    protected String name;

    /**
     * Builds the handler map before any parsing so parseChild can dispatch; the transform getters
     * must not be called until parseBaseElement has created the expression fields.
     */
    public GroupElement(ThemeEngine engine) {
        mEngineUtil = engine;
        mChilds = new ArrayList<>();
        // 255 makes mExtraAlpha a neutral factor: getAlpha divides it by 255.
        mExtraAlpha = 255;
        mAnimation = new ArrayList<>();
        mSlider = new ArrayList<>();
        mButtons = new ArrayList<>();
        mNoAddedImageViews = new ArrayList<>();
        initParserGroupElementMethods();
    }


    /**
     * Finishes a parsed image: passes on the tag, adds it to mChilds through setParentGroup and
     * makes it reachable by name in the engine registry when it has a name.
     */
    private void handleNeedAddedView(ImageElementView imageElementView) {
        imageElementView.setTag(mTag);
        imageElementView.setParentGroup(this);
        String name = imageElementView.getName();
        if (name != null) {
            mEngineUtil.namedElements.put(name, imageElementView);
            mEngineUtil.namedElements.put(name, imageElementView);
        }
    }

    /**
     * The image keeps the parent set earlier by setParentGroupNoAdd, so it still sees this group
     * through that reference, but it receives none of the changes or triggers that loop over
     * mChilds.
     */
    private void handleNoNeedAddedView(ImageElementView imageElementView) {
        mNoAddedImageViews.add(imageElementView);
    }

    /**
     * Replaces the engine's framerate controller only when the Timeline parses; a failed parse
     * leaves any earlier controller in place, and the last successful one in the layout wins.
     */
    private void parseFramerateController(XmlPullParser parser) {
        Timeline timeline = new Timeline(mEngineUtil);
        if (timeline.parseXml(parser, "FramerateController")) {
            mEngineUtil.framerateController = timeline;
        }
    }

    /**
     * The animation targets this group; it is registered with the engine and kept in mAnimation
     * only when parsing succeeds, so a malformed animation has no effect.
     */
    private void parserAlphaAnimation(XmlPullParser parser) {
        Ticker alphaAnimation = new AlphaAnimation(this);
        if (alphaAnimation.parse(mEngineUtil, parser)) {
            mEngineUtil.registerTicker(alphaAnimation);
            mAnimation.add(alphaAnimation);
        }
    }

    /**
     * The parent is set without joining mChilds before parsing; only after a successful parse does
     * the element join, take the tag and get registered by name, so a failed parse leaves no child
     * behind.
     */
    private void parserDateTimeView(XmlPullParser parser) {
        DateTimeView dateTimeView = new DateTimeView(mEngineUtil);
        dateTimeView.setParentGroupNoAdd(this);
        if (dateTimeView.parseElementSafely(parser, "DateTime")) {
            dateTimeView.setTag(mTag);
            dateTimeView.setParentGroup(this);
            String name = dateTimeView.getName();
            if (name != null) {
                mEngineUtil.namedElements.put(name, dateTimeView);
                mEngineUtil.namedElements.put(name, dateTimeView);
            }
        }
    }

    /**
     * Builds a nested group and recurses into it through parseElementSafely; on success it joins
     * this group's children and the name registry, so triggers and changes reach it.
     */
    private void parserGroupElementView(XmlPullParser parser) {
        GroupElement groupElement = new GroupElement(mEngineUtil);
        // The tag and the parent are set before parsing so the nested group passes them on to its
        // own children as it parses them.
        groupElement.setTag(mTag);
        groupElement.setParentGroupNoAdd(this);
        if (groupElement.parseElementSafely(parser, "Group")) {
            groupElement.setParentGroup(this);
            String name = groupElement.getName();
            if (groupElement.getName() != null) {
                mEngineUtil.namedElements.put(name, groupElement);
                mEngineUtil.namedElements.put(name, groupElement);
            }
        }
    }

    /**
     * The music element has no parent while it parses, unlike most elements here; on success it
     * joins this group and the name registry, and the engine gets both the element and a
     * MusicBridge wrapping it.
     */
    private void parserMusicControl(XmlPullParser parser) {
        MusicPlayerView musicPlayerView = new MusicPlayerView(mEngineUtil);
        musicPlayerView.setTag(mTag);
        if (musicPlayerView.parseElementSafely(parser, "MusicControl")) {
            musicPlayerView.setParentGroup(this);
            String name = musicPlayerView.getName();
            if (name != null) {
                mEngineUtil.namedElements.put(name, musicPlayerView);
                mEngineUtil.namedElements.put(name, musicPlayerView);
            }
            // Both engine lists are appended only on success, so every MusicBridge wraps a music
            // element that parsed.
            mEngineUtil.musicControls.add(musicPlayerView);
            MusicBridge musicBridge = new MusicBridge(mEngineUtil, musicPlayerView);
            mEngineUtil.musicBridges.add(musicBridge);
        }
    }

    private void parserPositionAnimation(XmlPullParser parser) {
        Ticker positionAnimation = new PositionAnimation(this);
        if (positionAnimation.parse(mEngineUtil, parser)) {
            mEngineUtil.registerTicker(positionAnimation);
            mAnimation.add(positionAnimation);
        }
    }

    private void parserRotationAnimation(XmlPullParser parser) {
        Ticker rotationAnimation = new RotationAnimation(this);
        if (rotationAnimation.parse(mEngineUtil, parser)) {
            mEngineUtil.registerTicker(rotationAnimation);
            mAnimation.add(rotationAnimation);
        }
    }

    /**
     * Sliders go to the front of the engine's clickable list, so the one parsed last comes first:
     * parsing Slider A then Unlocker B gives [B, A, ...]. They are not made children; they are
     * kept in mSlider for visibility updates.
     */
    private void parserSlider(XmlPullParser parser) {
        TouchBase unlocker = new TouchBase(mEngineUtil);
        if (unlocker.parseElementSafely(parser, "Slider")) {
            mEngineUtil.clickableManager.clickableList.add(0, unlocker);
            String name = unlocker.getName();
            if (name != null) {
                mEngineUtil.namedElements.put(name, unlocker);
                mEngineUtil.namedElements.put(name, unlocker);
            }
            mSlider.add(unlocker);
        }
    }

    /**
     * Same steps as parserSlider, with a SliderEx element and end tag.
     */
    private void parserSliderEx(XmlPullParser parser) {
        TouchBase unlocker = new SliderEx(mEngineUtil);
        if (unlocker.parseElementSafely(parser, "SliderEx")) {
            mEngineUtil.clickableManager.clickableList.add(0, unlocker);
            String name = unlocker.getName();
            if (name != null) {
                mEngineUtil.namedElements.put(name, unlocker);
                mEngineUtil.namedElements.put(name, unlocker);
            }
            mSlider.add(unlocker);
        }
    }

    /**
     * Joins mChilds directly through addElementViewInterface, without setParentGroup, so this code
     * gives the stereo element no parent reference.
     */
    private void parserStereoView(XmlPullParser parser) {
        StereoView stereoView = new StereoView(mEngineUtil);
        stereoView.setTag(mTag);
        if (stereoView.parseElementSafely(parser, "StereoView")) {
            addElementViewInterface(stereoView);
        }
    }

    private void parserTimeView(XmlPullParser parser) {
        TimeView timeView = new TimeView(mEngineUtil);
        timeView.setParentGroupNoAdd(this);
        if (timeView.parseElementSafely(parser, "Time")) {
            timeView.setTag(mTag);
            timeView.setParentGroup(this);
            String name = timeView.getName();
            if (name != null) {
                mEngineUtil.namedElements.put(name, timeView);
                mEngineUtil.namedElements.put(name, timeView);
            }
        }
    }


    /**
     * Same front-of-list insertion and mSlider bookkeeping as parserSlider, with a
     * ClickableElement under the Unlocker tag.
     */
    private void parserUnlocker(XmlPullParser parser) {
        TouchBase unlocker = new ClickableElement(mEngineUtil);
        if (unlocker.parseElementSafely(parser, "Unlocker")) {
            mEngineUtil.clickableManager.clickableList.add(0, unlocker);
            String name = unlocker.getName();
            if (name != null) {
                mEngineUtil.namedElements.put(name, unlocker);
                mEngineUtil.namedElements.put(name, unlocker);
            }
            mSlider.add(unlocker);
        }
    }

    /**
     * The array definition writes into the engine's variable manager; the group keeps no reference
     * to it.
     */
    private void parserVarArray(XmlPullParser parser) {
        VarArrayDefinition varArrayDefinition = new VarArrayDefinition(mEngineUtil.variableManager);
        varArrayDefinition.parseVarArray(parser);
    }

    /**
     * Defines or updates a variable named by the tag's name attribute; variables are engine-wide,
     * so a Var inside a nested group is not scoped to that group.
     */
    private void parserVariable(XmlPullParser parser) {
        String varName = parser.getAttributeValue(null, "name");
        // System variables are redirected to a unique global alias
        if (mEngineUtil.variableManager.isSystemVariable(varName)) {
            String alias = mEngineUtil.variableManager.getAlias(varName);
            // An alias is created only the first time a system variable is seen; later Var tags
            // with that name reuse the stored alias, and instanceCount is not increased again.
            if (TextUtils.isEmpty(alias)) {
                // The alias combines the name, a "_global_" marker and the current
                // VariableManager.instanceCount; raising the static count afterwards gives each
                // newly created alias a different number.
                alias = TextBuilder.start(varName, "_global_").append(VariableManager.instanceCount).toString();
                mEngineUtil.variableManager.addAlias(varName, alias);
                VariableManager.instanceCount++;
            }
            varName = alias;
        }
        // An empty or missing name after aliasing skips the tag, so no nameless variable is
        // created.
        if (!TextUtils.isEmpty(varName)) {
            Variable var = mEngineUtil.variableManager.getOrCreate(varName);
            // Only a command variable that parsed gets this group as its trigger view; other
            // variable types and failed parses are left as is.
            if (var.parseXml(parser) && var instanceof VariableCommandElement) {
                ((VariableCommandElement) var).setTriggerView(this);
            }
        }
    }

    /**
     * Like StereoView, the flipper joins mChilds directly on success, with no tag and no parent
     * reference set here.
     */
    private void parserViewFlipperElementView(XmlPullParser parser) {
        ViewFlipperElementView viewFlipperElementView = new ViewFlipperElementView(mEngineUtil);
        if (viewFlipperElementView.parseElementSafely(parser, "ViewFlipper")) {
            addElementViewInterface(viewFlipperElementView);
        }
    }

    /**
     * Any screen the loader builds is handled by the loader and the engine; nothing here keeps it.
     */
    private void parserVirtualScreen(XmlPullParser parser) {
        new WidgetLoader(mEngineUtil).parseWidget(parser, "VirtualScreen");
    }

    /**
     * The wallpaper becomes a child on success but is not registered by name.
     */
    private void parserWallpaper(XmlPullParser parser) {
        Wallpaper wallpaper = new Wallpaper(mEngineUtil);
        if (wallpaper.parseElementSafely(parser, "Wallpaper")) {
            wallpaper.setTag(mTag);
            wallpaper.setParentGroup(this);
        }
    }

    /**
     * Buttons added here are re-posted when x or y changes or on setExtraTranslate and setMoveBy.
     */
    public void addButton(ButtonElement buttonElement) {
        mButtons.add(buttonElement);
    }

    /**
     * Appends without checking for duplicates; a child added twice receives every propagated
     * change twice.
     */
    public void addElementViewInterface(EngineHost elementViewInterface) {
        mChilds.add(elementViewInterface);
    }

    /**
     * Returns a 0 to 255 value: own alpha times parent alpha over 255 times mExtraAlpha over 255,
     * rounded. Own 200, parent 128, extra 255: 200 × 0.502 × 255 / 255 + 0.5 = 100.89, which gives
     * 100.
     */
    public float getAlpha() {
        float parentAlpha = 1.0f;
        if (mParentGroup != null) {
            parentAlpha = ((float) mParentGroup.getAlpha()) / 255.0f;
        }
        // The int cast truncates after adding 0.5, which rounds to nearest for non-negative
        // values; the result is still returned as a float.
        return (int) (((alpha.getValue() * parentAlpha) * mExtraAlpha) / 255.0f + 0.5f);
    }

    public ArrayList<EngineHost> getChild() {
        return mChilds;
    }

    /**
     * Only an exact value of 1 turns clipping on; 0.5 or 2 count as off, and a group without
     * parsed attributes reports false.
     */
    public boolean getClip() {
        return clip != null && clip.getValue() == 1.0f;
    }

    @Override
    public ThemeEngine getEngineUtil() {
        return mEngineUtil;
    }

    /**
     * Maps a property name, ignoring case, to its expression, accepting w/width, h/height and
     * rotation/rotationZ as aliases. Any other name returns null, pivot, visibility and clip
     * included.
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
        if ("scale".equalsIgnoreCase(name)) {
            return scale;
        }
        if ("scaleX".equalsIgnoreCase(name)) {
            return scaleX;
        }
        if ("scaleY".equalsIgnoreCase(name)) {
            return scaleY;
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
        return null;
    }

    /**
     * Null-safe: returns the expression's own name, or the given default when no expression
     * exists.
     */
    public String getExpressionName(ExpressionValue expressionValue, String defaultValue) {
        return expressionValue != null ? expressionValue.name : defaultValue;
    }

    public float getHeight() {
        return height.getValue();
    }

    /**
     * Returns the live list, not a copy, of the images held back from mChilds.
     */
    public ArrayList<ImageElementView> getImageViews() {
        return mNoAddedImageViews;
    }

    /**
     * Like getClip, only an exact 1 counts as layered; parserImageElementView reads this while
     * children are parsed.
     */
    public boolean getLayered() {
        return layered != null && layered.getValue() == 1.0f;
    }

    public String getName() {
        return name;
    }

    /**
     * Pivots add up along the parent chain, so a child's pivot is measured in the same absolute
     * space as getX.
     */
    public float getPivotX() {
        return pivotX.getValue() + (mParentGroup != null ? mParentGroup.getPivotX() : 0.0f);
    }

    public float getPivotY() {
        return pivotY.getValue() + (mParentGroup != null ? mParentGroup.getPivotY() : 0.0f);
    }

    /**
     * Rotation adds up: own value, the parent's full rotation (which includes the parent's extra
     * rotation), then this group's extra. Own 10, parent 30, extra 5 gives 45.
     */
    public float getRotation() {
        return (rotation.getValue() + (mParentGroup != null ? mParentGroup.getRotation() : 0.0f)) + mExtraRotation;
    }

    public float getRotationX() {
        return (rotationX.getValue() + (mParentGroup != null ? mParentGroup.getRotationX() : 0.0f)) + mExtraRotationX;
    }

    public float getRotationY() {
        return (rotationY.getValue() + (mParentGroup != null ? mParentGroup.getRotationY() : 0.0f)) + mExtraRotationY;
    }

    /**
     * Uniform scale multiplies down the chain: own 2 under a parent with total 0.5 gives 1.
     */
    public float getScale() {
        return scale.getValue() * (mParentGroup != null ? mParentGroup.getScale() : 1.0f);
    }

    /**
     * A non-empty uniform scale expression overrides scaleX, at both the parent and this level. A
     * parent with scale="2" and a child with only scaleX="3" gives 2 × 3 = 6. The parent's scale
     * field must already be parsed.
     */
    public float getScaleX() {
        float parentScale = 1.0f;
        if (mParentGroup != null) {
            parentScale = TextUtils.isEmpty(mParentGroup.scale.expression) ? mParentGroup.getScaleX() : mParentGroup.getScale();
        }
        return parentScale * (TextUtils.isEmpty(scale.expression) ? scaleX.getValue() : scale.getValue());
    }

    /**
     * Same choice as getScaleX, for the vertical axis.
     */
    public float getScaleY() {
        float parentScale = 1.0f;
        if (mParentGroup != null) {
            parentScale = TextUtils.isEmpty(mParentGroup.scale.expression) ? mParentGroup.getScaleY() : mParentGroup.getScale();
        }
        return parentScale * (TextUtils.isEmpty(scale.expression) ? scaleY.getValue() : scale.getValue());
    }

    /**
     * Position inside the parent: parsed x plus extra and move offsets, without the parent's
     * position.
     */
    public float getThisX() {
        return ((x.getValue() + mExtraX) + mMoveX);
    }

    public float getThisY() {
        return ((y.getValue() + mExtraY) + mMoveY);
    }

    /**
     * Any zero factor hides the group: own visibility, the parent's full visibility and mActive
     * are multiplied. Own 1, parent 1, active 0 gives 0.
     */
    public float getVisibility() {
        return visibility.getValue() * (mParentGroup != null ? mParentGroup.getVisibility() : 1.0f) * mActive;
    }

    @Override
    public float getVisibilityValue() {
        return getVisibility();
    }

    public float getWidth() {
        return width.getValue();
    }

    /**
     * Absolute x: parsed x plus the parent's absolute x, extra translation and move offset. Parent
     * at 100, child x 20, mMoveX 5 gives 125.
     */
    public float getX() {
        return ((x.getValue() + (mParentGroup != null ? mParentGroup.getX() : 0.0f) + mExtraX) + mMoveX);
    }

    public float getY() {
        return ((y.getValue() + (mParentGroup != null ? mParentGroup.getY() : 0.0f) + mExtraY) + mMoveY);
    }

    /**
     * Protected and called from the constructor, so an override in a subclass runs before that
     * subclass's own field initializers; an override can add or replace handlers in the map.
     */
    protected void initParserGroupElementMethods() {
        this.mParserMethodMap = new HashMap<>();
        // Keys are lowercased here and parseChild lowercases the incoming tag, so "IMAGE" and
        // "image" reach the same handler.
        this.mParserMethodMap.put("Image".toLowerCase(), new Mapper<XmlPullParser, Void>() {
            public Void apply(XmlPullParser xmlPullParser) {
                GroupElement.this.parserImageElementView(xmlPullParser);
                return null;}});
        this.mParserMethodMap.put("SourceImage".toLowerCase(), new Mapper<XmlPullParser, Void>() {
            public Void apply(XmlPullParser xmlPullParser) {
                GroupElement.this.parserSourceImageElementView(xmlPullParser);
                return null;}});
        this.mParserMethodMap.put("Text".toLowerCase(), new Mapper<XmlPullParser, Void>() {
            public Void apply(XmlPullParser xmlPullParser) {
                GroupElement.this.parserTextElementView(xmlPullParser);
                return null;}});
        this.mParserMethodMap.put("Time".toLowerCase(), new Mapper<XmlPullParser, Void>() {
            public Void apply(XmlPullParser xmlPullParser) {
                GroupElement.this.parserTimeView(xmlPullParser);
                return null;}});
        this.mParserMethodMap.put("DateTime".toLowerCase(), new Mapper<XmlPullParser, Void>() {
            public Void apply(XmlPullParser xmlPullParser) {
                GroupElement.this.parserDateTimeView(xmlPullParser);
                return null;}});
        this.mParserMethodMap.put("ImageNumber".toLowerCase(), new Mapper<XmlPullParser, Void>() {
            public Void apply(XmlPullParser xmlPullParser) {
                GroupElement.this.parserImageNumber(xmlPullParser);
                return null;}});
        this.mParserMethodMap.put("Wallpaper".toLowerCase(), new Mapper<XmlPullParser, Void>() {
            public Void apply(XmlPullParser xmlPullParser) {
                GroupElement.this.parserWallpaper(xmlPullParser);
                return null;}});
        this.mParserMethodMap.put("Slider".toLowerCase(), new Mapper<XmlPullParser, Void>() {
            public Void apply(XmlPullParser xmlPullParser) {
                GroupElement.this.parserSlider(xmlPullParser);
                return null;}});
        this.mParserMethodMap.put("SliderEx".toLowerCase(), new Mapper<XmlPullParser, Void>() {
            public Void apply(XmlPullParser xmlPullParser) {
                GroupElement.this.parserSliderEx(xmlPullParser);
                return null;}});
        this.mParserMethodMap.put("Unlocker".toLowerCase(), new Mapper<XmlPullParser, Void>() {
            public Void apply(XmlPullParser xmlPullParser) {
                GroupElement.this.parserUnlocker(xmlPullParser);
                return null;}});
        this.mParserMethodMap.put("Button".toLowerCase(), new Mapper<XmlPullParser, Void>() {
            public Void apply(XmlPullParser xmlPullParser) {
                GroupElement.this.parserButton(xmlPullParser);
                return null;}});
        this.mParserMethodMap.put("Group".toLowerCase(), new Mapper<XmlPullParser, Void>() {
            public Void apply(XmlPullParser xmlPullParser) {
                GroupElement.this.parserGroupElementView(xmlPullParser);
                return null;}});
        this.mParserMethodMap.put("PositionAnimation".toLowerCase(), new Mapper<XmlPullParser, Void>() {
            public Void apply(XmlPullParser xmlPullParser) {
                GroupElement.this.parserPositionAnimation(xmlPullParser);
                return null;}});
        this.mParserMethodMap.put("AlphaAnimation".toLowerCase(), new Mapper<XmlPullParser, Void>() {
            public Void apply(XmlPullParser xmlPullParser) {
                GroupElement.this.parserAlphaAnimation(xmlPullParser);
                return null;}});
        this.mParserMethodMap.put("RotationAnimation".toLowerCase(), new Mapper<XmlPullParser, Void>() {
            public Void apply(XmlPullParser xmlPullParser) {
                GroupElement.this.parserRotationAnimation(xmlPullParser);
                return null;}});
        this.mParserMethodMap.put("MusicControl".toLowerCase(), new Mapper<XmlPullParser, Void>() {
            public Void apply(XmlPullParser xmlPullParser) {
                GroupElement.this.parserMusicControl(xmlPullParser);
                return null;}});
        this.mParserMethodMap.put("Var".toLowerCase(), new Mapper<XmlPullParser, Void>() {
            public Void apply(XmlPullParser xmlPullParser) {
                GroupElement.this.parserVariable(xmlPullParser);
                return null;}});
        this.mParserMethodMap.put("VarArray".toLowerCase(), new Mapper<XmlPullParser, Void>() {
            public Void apply(XmlPullParser xmlPullParser) {
                GroupElement.this.parserVarArray(xmlPullParser);
                return null;}});
        this.mParserMethodMap.put("FramerateController".toLowerCase(), new Mapper<XmlPullParser, Void>() {
            public Void apply(XmlPullParser xmlPullParser) {
                GroupElement.this.parseFramerateController(xmlPullParser);
                return null;}});
        this.mParserMethodMap.put("VirtualScreen".toLowerCase(), new Mapper<XmlPullParser, Void>() {
            public Void apply(XmlPullParser xmlPullParser) {
                GroupElement.this.parserVirtualScreen(xmlPullParser);
                return null;}});
        this.mParserMethodMap.put("StereoView".toLowerCase(), new Mapper<XmlPullParser, Void>() {
            @Override
            public Void apply(XmlPullParser parser) {
                GroupElement.this.parserStereoView(parser);
                return null;
            }
        });
        // Handled inline: the layer joins this group and takes its tag only when parsing succeeds,
        // and it is not registered by name.
        this.mParserMethodMap.put("MultiLayer".toLowerCase(), new Mapper<XmlPullParser, Void>() {
            public Void apply(XmlPullParser xmlPullParser) {
                MultiLayer multiLayer = new MultiLayer(GroupElement.this.mEngineUtil);
                if (multiLayer.parseElementSafely(xmlPullParser, "MultiLayer")) {
                    multiLayer.setTag(GroupElement.this.mTag);
                    multiLayer.setParentGroup(GroupElement.this);
                }
                return null;}});
        this.mParserMethodMap.put("ViewFlipper".toLowerCase(), new Mapper<XmlPullParser, Void>() {
            public Void apply(XmlPullParser xmlPullParser) {
                GroupElement.this.parserViewFlipperElementView(xmlPullParser);
                return null;}});
        // On success the clock only joins this group; no tag is passed and nothing is registered
        // by name.
        this.mParserMethodMap.put("TextClock".toLowerCase(), new Mapper<XmlPullParser, Void>() {
            public Void apply(XmlPullParser xmlPullParser) {
                TextClockElementView clockElementView = new TextClockElementView(GroupElement.this.mEngineUtil);
                if (clockElementView.parseElementSafely(xmlPullParser, "TextClock")) {
                    clockElementView.setParentGroup(GroupElement.this);
                }
                return null;}});
        this.mParserMethodMap.put("AnalogClock".toLowerCase(), new Mapper<XmlPullParser, Void>() {
            public Void apply(XmlPullParser xmlPullParser) {
                AnalogClockElementView clockElementView = new AnalogClockElementView(GroupElement.this.mEngineUtil);
                if (clockElementView.parseElementSafely(xmlPullParser, "AnalogClock")) {
                    clockElementView.setParentGroup(GroupElement.this);
                }
                return null;}});
        // Same pattern as the clock handlers: a parsed checkbox only becomes a child.
        this.mParserMethodMap.put("CheckBox".toLowerCase(), new Mapper<XmlPullParser, Void>() {
            public Void apply(XmlPullParser xmlPullParser) {
                CheckBoxElementView checkBoxElementView = new CheckBoxElementView(GroupElement.this.mEngineUtil);
                if (checkBoxElementView.parseElementSafely(xmlPullParser, "CheckBox")) {
                    checkBoxElementView.setParentGroup(GroupElement.this);
                }
                return null;
                }});

        // A parsed image joins this group and the name registry; unlike Image, it does not receive
        // the tag and is not checked against the layered setting.
        this.mParserMethodMap.put("WebpImage".toLowerCase(), new Mapper<XmlPullParser, Void>() {
            public Void apply(XmlPullParser xmlPullParser) {
                WebpImage webpImage = new WebpImage(GroupElement.this.mEngineUtil);
                if (webpImage.parseElementSafely(xmlPullParser, "WebpImage")) {
                    webpImage.setParentGroup(GroupElement.this);
                    String name = webpImage.getName();
                    if (name != null) {
                        GroupElement.this.mEngineUtil.namedElements.put(name, webpImage);
                        GroupElement.this.mEngineUtil.namedElements.put(name, webpImage);
                    }
                }
                return null;}});

        // The engine creates and parses the view from the parser; a null result counts as failure
        // and nothing is attached.
        this.mParserMethodMap.put("FilamentView".toLowerCase(), new Mapper<XmlPullParser, Void>() {
            public Void apply(XmlPullParser xmlPullParser) {
                FilamentView filamentView = GroupElement.this.mEngineUtil.createFilamentView(xmlPullParser);
                if (filamentView != null) {
                    filamentView.setTag(GroupElement.this.mTag);
                    filamentView.setParentGroup(GroupElement.this);
                }
                return null;
            }
        });

        // FloatGroup is a GroupElement, so it follows the nested-group path: tag and no-add parent
        // before parsing, then it joins this group and the registry.
        this.mParserMethodMap.put("FloatGroup".toLowerCase(), new Mapper<XmlPullParser, Void>() {
            public Void apply(XmlPullParser xmlPullParser) {
                GroupElement floatGroup = new FloatGroup(GroupElement.this.mEngineUtil);
                floatGroup.setTag(GroupElement.this.mTag);
                floatGroup.setParentGroupNoAdd(GroupElement.this);
                if (floatGroup.parseElementSafely(xmlPullParser, "FloatGroup")) {
                    floatGroup.setParentGroup(GroupElement.this);
                    String name = floatGroup.getName();
                    if (name != null) {
                        GroupElement.this.mEngineUtil.namedElements.put(name, floatGroup);
                        GroupElement.this.mEngineUtil.namedElements.put(name, floatGroup);
                    }
                }
                return null;
            }
        });
        // The menu layout parses itself; this handler attaches it to nothing and keeps no
        // reference.
        this.mParserMethodMap.put("FloatMenu".toLowerCase(), new Mapper<XmlPullParser, Void>() {
            public Void apply(XmlPullParser xmlPullParser) {
                FloatMenuLayout floatMenuLayout = new FloatMenuLayout(GroupElement.this.mEngineUtil);
                floatMenuLayout.parseLayoutElement(xmlPullParser, "FloatMenu");
                return null;
            }
        });

        // Same nested-group steps as FloatGroup, with a PopupGroup.
        this.mParserMethodMap.put("PopupGroup".toLowerCase(), new Mapper<XmlPullParser, Void>() {
            public Void apply(XmlPullParser xmlPullParser) {
                GroupElement popupGroup = new PopupGroup(GroupElement.this.mEngineUtil);
                popupGroup.setTag(GroupElement.this.mTag);
                popupGroup.setParentGroupNoAdd(GroupElement.this);
                if (popupGroup.parseElementSafely(xmlPullParser, "PopupGroup")) {
                    popupGroup.setParentGroup(GroupElement.this);
                    String name = popupGroup.getName();
                    if (name != null) {
                        GroupElement.this.mEngineUtil.namedElements.put(name, popupGroup);
                        GroupElement.this.mEngineUtil.namedElements.put(name, popupGroup);
                    }
                }
                return null;
            }
        });

        // A parsed Lottie element joins this group and the name registry; no tag is passed.
        this.mParserMethodMap.put("Lottie".toLowerCase(), new Mapper<XmlPullParser, Void>() {
            public Void apply(XmlPullParser xmlPullParser) {
                LottieElementView lottieElementView = new LottieElementView(GroupElement.this.mEngineUtil);
                if (lottieElementView.parseElementSafely(xmlPullParser, "Lottie")) {
                    lottieElementView.setParentGroup(GroupElement.this);
                    String name = lottieElementView.getName();
                    if (name != null) {
                        GroupElement.this.mEngineUtil.namedElements.put(name, lottieElementView);
                        GroupElement.this.mEngineUtil.namedElements.put(name, lottieElementView);
                    }
                }
                return null;
            }
        });
        // Same steps as the Lottie handler, for a widget element.
        this.mParserMethodMap.put("WidgetView".toLowerCase(), new Mapper<XmlPullParser, Void>() {
            public Void apply(XmlPullParser xmlPullParser) {
                WidgetElementView widgetElementView = new WidgetElementView(GroupElement.this.mEngineUtil);
                if (widgetElementView.parseElementSafely(xmlPullParser, "WidgetView")) {
                    widgetElementView.setParentGroup(GroupElement.this);
                    String name = widgetElementView.getName();
                    if (name != null) {
                        GroupElement.this.mEngineUtil.namedElements.put(name, widgetElementView);
                        GroupElement.this.mEngineUtil.namedElements.put(name, widgetElementView);
                    }
                }
                return null;
            }
        });

    }

    /**
     * "play" is ignored entirely while the group's own visibility expression is 0 or less; neither
     * its tickers nor its children are played. This checks only the group's own value, not parent
     * visibility or mActive as startAnimation does.
     */
    @Override
    public void onAnimationTrigge(String trigge) {
        if (trigge.equals("play")) {
            if (visibility.getValue() <= 0.0f) {
                return;
            }
            for (Ticker ticker : mAnimation) {
                ticker.play();
            }
        }else if (trigge.equals("stop")){
            // Stop is unconditional; any other trigger string only reaches the children.
            stopAnimation();
        }
        // Only unnamed ElementView children get the trigger; named elements and nested groups are
        // skipped.
        for (EngineHost engineHost : mChilds) {
            if (engineHost instanceof ElementView) {
                ElementView elementView = (ElementView) engineHost;
                if (TextUtils.isEmpty(elementView.name)) {
                    elementView.onAnimationTrigge(trigge);
                }
            }
        }
    }

    /**
     * Forwards to every child that is a TriggerListener, nested groups included, so a clickable
     * trigger reaches the whole subtree.
     */
    @Override
    public void onClickableTrigge(String trigge) {
        for (EngineHost engineHost : mChilds) {
            if(engineHost instanceof TriggerListener){
                ((TriggerListener) engineHost).onClickableTrigge(trigge);
            }
        }
    }

    /**
     * Called when one of this group's own attached expressions changes. Children are told first so
     * they recompute against the new parent value, then group-level work is done by property name.
     */
    @Override
    public void onExpressionChange(String name, float val) {
        for (EngineHost elementViewInterface : mChilds) {
            // A "scale" change is not passed on while the scale expression is null; every other
            // name, and scale with an expression, reaches every child.
            if ("scale".equals(name) && scale.expression == null) {
            } else {
                elementViewInterface.onParentValueChange(name);
            }
        }

        EngineHost engineHost;
        // A change to x or y republishes the actual position under the group's name and re-posts
        // every button command, since their absolute position moved.
        if ("x".equals(name) || "y".equals(name)) {
            if ("x".equals(name)) {
                onXChanged();
            } else {
                onYChanged();
            }
            for (ButtonElement buttonElement : mButtons) {
                buttonElement.postCommand();
            }
        } else if ("width".equals(name) || "height".equals(name)) {
            for (EngineHost elementViewInterface : mChilds) {
                engineHost = elementViewInterface;
                if (engineHost instanceof ElementView) {
                    ((ElementView) engineHost).reLayout();
                }
            }
        } else if ("visibility".equals(name)) {
            // Uses the combined visibility, so a group whose parent is hidden stops its tickers
            // even if its own value became 1.
            if (getVisibility() != 0.0f) {
                startAnimation();
                for (TouchBase touchBase : mSlider) touchBase.onVisibilityTrigge("true");

            } else {
                stopAnimation();
                for (TouchBase touchBase : mSlider) touchBase.onVisibilityTrigge("false");
            }
            // Named groups publish their combined visibility to the global variable
            // "<name>.visibility" as a float string such as "1.0".
            if (this.name != null) {
                mEngineUtil.setGlobalVariable(PathHelper.buildPath(new StringBuilder(), this.name, ".visibility"),
                        TextBuilder.create("").append(getVisibility()).toString());
            }
        }
    }

    /**
     * Passes a parent change further down the tree, so a change high up reaches every descendant.
     * Only x and y re-post buttons here; a visibility change from above does not start or stop
     * this group's tickers.
     */
    @Override
    public void onParentValueChange(String name) {
        for (EngineHost engineHost : mChilds) {
            engineHost.onParentValueChange(name);
        }
        if (name != null && (name.equals("x") || name.equals("y"))) {
            for (ButtonElement buttonElement : mButtons) {
                buttonElement.postCommand();
            }
        }
    }

    /**
     * Runs once parseElement reaches the matching end tag; attaching makes changes to these
     * expressions call onExpressionChange. Layered and clip are not attached, so changes to them
     * trigger nothing here.
     */
    public void onParseEnd() {
        this.x.attach(this);
        this.y.attach(this);
        this.width.attach(this);
        this.height.attach(this);
        this.alpha.attach(this);
        this.rotation.attach(this);
        this.rotationX.attach(this);
        this.rotationY.attach(this);
        this.pivotX.attach(this);
        this.pivotY.attach(this);
        this.visibility.attach(this);
        this.scale.attach(this);
        // scaleX and scaleY are watched only when no uniform scale is given, the same choice the
        // scale getters make.
        if (TextUtils.isEmpty(scale.expression)) {
            this.scaleX.attach(this);
            this.scaleY.attach(this);
        }
    }

    /**
     * Calls onVariableChange on the visibility expression with null arguments, then repeats for
     * each ancestor up to the root.
     */
    public void onResume() {
        this.visibility.onVariableChange(null, null);
        if (this.mParentGroup != null) {
            this.mParentGroup.onResume();
        }
    }

    /**
     * Unknown trigger strings are ignored. "toggle" sets 0 only from an exact 1; any other current
     * value, such as 0.5, becomes 1.
     */
    @Override
    public void onVisibilityTrigge(String trigge) {
        if ("true".equals(trigge)) {
            this.visibility.setValue(1.0f);
        } else if ("false".equals(trigge)) {
            this.visibility.setValue(0.0f);
        } else if ("toggle".equals(trigge)) {
            if (this.visibility.getValue() == 1.0f) {
                this.visibility.setValue(0.0f);
            } else {
                this.visibility.setValue(1.0f);
            }
        }
    }

    /**
     * Publishes the absolute x in unscaled units as "<name>.actual_x": getX 300 with engine scale
     * 1.5 stores "200.0". Unnamed groups publish nothing.
     */
    protected void onXChanged() {
        if (this.name != null) {
            this.mEngineUtil.variableManager.setValue(PathHelper.buildPath(new StringBuilder(), this.name, ".actual_x"), String.valueOf((getX() / this.mEngineUtil.scale)));
        }
    }

    protected void onYChanged() {
        if (this.name != null) {
            this.mEngineUtil.variableManager.setValue(PathHelper.buildPath(new StringBuilder(), this.name, ".actual_y"), String.valueOf((getY() / this.mEngineUtil.scale)));
        }
    }

    /**
     * Reads this tag's own attributes into expression fields; it runs before any child is parsed,
     * so children may read values such as layered. Each attribute falls back to a default when
     * absent.
     */
    protected void parseBaseElement(XmlPullParser parser) {
        this.name = parser.getAttributeValue(null, "name");
        // The id attribute is used only when name is empty or missing; if id is also missing, name
        // stays as it was.
        if (TextUtils.isEmpty(this.name)) {
            String temp = parser.getAttributeValue(null, "id");
            if (temp != null) {
                this.name = temp;
            }
        }
        this.x = new ExpressionValue(mEngineUtil, "x", parser.getAttributeValue(null, "x"), 0.0f, null, true);
        this.y = new ExpressionValue(mEngineUtil, "y", parser.getAttributeValue(null, "y"), 0.0f, null, true);
        String w = parser.getAttributeValue(null, "w");
        if (w == null) {
            w = parser.getAttributeValue(null, "width");
        }
        this.width = new ExpressionValue(mEngineUtil, "width", w, 0.0f, null, true);
        String h = parser.getAttributeValue(null, "h");
        if (h == null) {
            h = parser.getAttributeValue(null, "height");
        }
        this.height = new ExpressionValue(mEngineUtil, "height", h, 0.0f, null, true);
        this.alpha = new ExpressionValue(mEngineUtil, "alpha", parser.getAttributeValue(null, "alpha"), 255.0f, null, false);
        this.scale = new ExpressionValue(mEngineUtil, "scale", parser.getAttributeValue(null, "scale"), 1.0f, null, false);
        this.scaleX = new ExpressionValue(mEngineUtil, "scaleX", parser.getAttributeValue(null, "scaleX"), 1.0f, null, false);
        this.scaleY = new ExpressionValue(mEngineUtil, "scaleY", parser.getAttributeValue(null, "scaleY"), 1.0f, null, false);
        String rotation = parser.getAttributeValue(null, "rotation");
        if (rotation == null) {
            rotation = parser.getAttributeValue(null, "angle");
        }
        this.rotation = new ExpressionValue(mEngineUtil, "rotation", rotation, 0.0f, null, false);
        // A group rotated by 90 degrees is mirrored horizontally across the screen width
        if (this.rotation.getValue() == 90.0f) {
            // With a screen width of 1080, a parsed x of 100 becomes 980.
            this.x.setValue(mEngineUtil.screenWidth - this.x.getValue());
        }
        this.rotationX = new ExpressionValue(mEngineUtil, "rotationX", parser.getAttributeValue(null, "rotationX"), 0.0f, null, false);
        this.rotationY = new ExpressionValue(mEngineUtil, "rotationY", parser.getAttributeValue(null, "rotationY"), 0.0f, null, false);
        String pivotXValue = parser.getAttributeValue(null, "pivotX");
        if (pivotXValue == null) {
            pivotXValue = parser.getAttributeValue(null, "centerX");
        }
        // Unlike the other expressions, the pivots are built with this group as an argument; w and
        // width, h and height, rotation and angle, pivot and center are alternate attribute names.
        this.pivotX = new ExpressionValue(mEngineUtil, "pivotX", pivotXValue, 0.0f, this, true);
        String pivotYValue = parser.getAttributeValue(null, "pivotY");
        if (pivotYValue == null) {
            pivotYValue = parser.getAttributeValue(null, "centerY");
        }
        this.pivotY = new ExpressionValue(mEngineUtil, "pivotY", pivotYValue, 0.0f, this, true);
        // The active expression is evaluated once and discarded, so later changes to its variables
        // do not update mActive.
        this.mActive = new ExpressionValue(mEngineUtil, "active", parser.getAttributeValue(null, "active"), 1.0f, null, false).getValue();
        this.visibility = new ExpressionValue(mEngineUtil, "visibility", parser.getAttributeValue(null, "visibility"), 1.0f, null, false);
        this.layered = new ExpressionValue(mEngineUtil, "layered", parser.getAttributeValue(null, "layered"), 0.0f, null, false);
        this.clip = new ExpressionValue(mEngineUtil, "clip", parser.getAttributeValue(null, "clip"), 0.0f, null, false);
    }

    /**
     * Tags with no handler are skipped silently. parseElement keeps reading inside them, so tags
     * nested in an unknown wrapper are dispatched as if they were direct children.
     */
    protected void parseChild(XmlPullParser xmlPullParser, String tagName) {
        Mapper<XmlPullParser, Void> mapper = this.mParserMethodMap.get(tagName != null ? tagName.toLowerCase() : "");
        if (mapper != null) {
            mapper.apply(xmlPullParser);
        }
    }

    /**
     * Expects the parser to sit on this group's start tag. Each child handler consumes its own
     * subtree, so the next matching end tag, compared ignoring case, closes this group. A null
     * endTag never matches, and reaching END_DOCUMENT returns false without calling onParseEnd.
     */
    protected boolean parseElement(XmlPullParser xmlPullParser, String endTag) throws Throwable {
        parseBaseElement(xmlPullParser);
        int eventType = xmlPullParser.next();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    parseChild(xmlPullParser, xmlPullParser.getName());
                    break;
                case XmlPullParser.END_TAG:
                    // End tags with other names are passed over.
                    if (endTag == null || !endTag.equalsIgnoreCase(xmlPullParser.getName())) {
                        break;
                    }
                    onParseEnd();
                    return true;
            }
            eventType = xmlPullParser.next();
        }
        return false;
    }

    /**
     * Turns any Throwable into false after logging and reporting it with the tag name. Children
     * parsed before the failure may already be registered with the engine, while this group's
     * expressions are left unattached.
     */
    public boolean parseElementSafely(XmlPullParser parser, String tag) {
        try {
            boolean parsed = parseElement(parser, tag);
            if (!parsed) {
                mEngineUtil.warn(TAG, "parseElementSafely result is false!");
            }
            return parsed;
        } catch (Throwable th) {
            mEngineUtil.error(TAG, "parse element failed!", th);
            StatisticsUtils.sendParseFailedEvent(mEngineUtil.getTracker(), tag, th);
            return false;
        }
    }

    /**
     * The button is linked to this group before parsing; on success it goes to the front of the
     * engine's clickable list and into the name registry.
     */
    protected void parserButton(XmlPullParser parser) {
        ButtonElement buttonElement = new ButtonElement(mEngineUtil);
        buttonElement.setParentGroup(this);
        if (buttonElement.parseElementSafely(parser, "Button")) {
            mEngineUtil.clickableManager.clickableList.add(0, buttonElement);
            String name = buttonElement.getName();
            if (name != null) {
                mEngineUtil.namedElements.put(name, buttonElement);
                mEngineUtil.namedElements.put(name, buttonElement);
            }
        }
    }

    /**
     * Not layered: the image joins normally. Layered with no xfermode: it is kept in
     * mNoAddedImageViews instead of mChilds. Layered with an xfermode: it joins normally.
     */
    protected void parserImageElementView(XmlPullParser parser) {
        ImageElementView imageElementView = new ImageElementView(mEngineUtil);
        imageElementView.setParentGroupNoAdd(this);
        if (imageElementView.parseElementSafely(parser, "Image")) {
            if (layered.getValue() != 1.0f) {
                handleNeedAddedView(imageElementView);
            } else if (TextUtils.isEmpty(imageElementView.getXfermode())) {
                handleNoNeedAddedView(imageElementView);
            } else {
                handleNeedAddedView(imageElementView);
            }
        }
    }

    /**
     * The factory picks the concrete ElementView; it then follows the same no-add, parse, attach
     * and register steps as Time.
     */
    protected void parserImageNumber(XmlPullParser parser) {
        ElementView imageNumber = ImageNumber.create(mEngineUtil);
        imageNumber.setParentGroupNoAdd(this);
        if (imageNumber.parseElementSafely(parser, "ImageNumber")) {
            imageNumber.setTag(mTag);
            imageNumber.setParentGroup(this);
            String name = imageNumber.getName();
            if (name != null) {
                mEngineUtil.namedElements.put(name, imageNumber);
                mEngineUtil.namedElements.put(name, imageNumber);
            }
        }
    }

    /**
     * Same no-add, parse, attach and register steps as the Text handler, with a
     * ThemeCardSourceImage.
     */
    protected void parserSourceImageElementView(XmlPullParser parser) {
        ThemeCardSourceImage surfaceView = new ThemeCardSourceImage(mEngineUtil);
        surfaceView.setParentGroupNoAdd(this);
        if (surfaceView.parseElementSafely(parser, "SourceImage")) {
            surfaceView.setTag(mTag);
            surfaceView.setParentGroup(this);
            String name = surfaceView.getName();
            if (name != null) {
                mEngineUtil.namedElements.put(name, surfaceView);
                mEngineUtil.namedElements.put(name, surfaceView);
            }
        }
    }

    /**
     * The parent is set without joining before parsing; only a successful parse attaches the text,
     * passes the tag and registers its name.
     */
    protected void parserTextElementView(XmlPullParser parser) {
        TextElementView textElementView = new TextElementView(mEngineUtil);
        textElementView.setParentGroupNoAdd(this);
        if (textElementView.parseElementSafely(parser, "Text")) {
            textElementView.setTag(mTag);
            textElementView.setParentGroup(this);
            String name = textElementView.getName();
            if (name != null) {
                mEngineUtil.namedElements.put(name, textElementView);
                mEngineUtil.namedElements.put(name, textElementView);
            }
        }
    }

    /**
     * Pauses only this group's tickers; children are not paused.
     */
    @Override
    public void pauseAnimation() {
        for (Ticker ticker : mAnimation) {
            ticker.pause();
        }
    }

    /**
     * Replaces mActive and pushes the same value to every child, overwriting each child's own
     * parsed active value; no visibility listener is notified here.
     */
    @Override
    public void setActive(float active) {
        mActive = active;
        for (EngineHost elementViewInterface : mChilds) {
            elementViewInterface.setActive(active);
        }
    }

    @Override
    public void setAnimationSize(float w, float h) {}

    /**
     * Changing the extra alpha makes each child recompute; 127.5 roughly halves this group's
     * getAlpha and, through the parent factor, its children's.
     */
    @Override
    public void setExtraAlpha(float a) {
        mExtraAlpha = a;
        for (EngineHost elementViewInterface : mChilds) {
            elementViewInterface.onParentValueChange("alpha");
        }
    }

    /**
     * Rotation setters store the extra angle and name the changed property to every child, since
     * child rotation includes this group's total.
     */
    @Override
    public void setExtraRotation(float r) {
        mExtraRotation = r;
        for (EngineHost elementViewInterface : mChilds) {
            elementViewInterface.onParentValueChange("rotation");
        }
    }

    @Override
    public void setExtraRotationX(float r) {
        mExtraRotationX = r;
        for (EngineHost elementViewInterface : mChilds) {
            elementViewInterface.onParentValueChange("rotationX");
        }
    }

    @Override
    public void setExtraRotationY(float r) {
        mExtraRotationY = r;
        for (EngineHost elementViewInterface : mChilds) {
            elementViewInterface.onParentValueChange("rotationY");
        }
    }

    /**
     * The offsets replace earlier ones. The published actual positions, children and button
     * commands are all refreshed, because getX and getY include these offsets.
     */
    @Override
    public void setExtraTranslate(float x, float y) {
        mExtraX = x;
        mExtraY = y;
        onXChanged();
        onYChanged();
        for (EngineHost elementViewInterface : mChilds) {
            elementViewInterface.onParentValueChange("x");
            elementViewInterface.onParentValueChange("y");
        }
        for (ButtonElement buttonElement : mButtons) {
            buttonElement.postCommand();
        }
    }

    /**
     * Same refresh steps as setExtraTranslate, for the separate move offset; the two offsets add
     * together in getX and getY.
     */
    @Override
    public void setMoveBy(float moveX, float moveY) {
        mMoveX = moveX;
        mMoveY = moveY;
        onXChanged();
        onYChanged();
        for (EngineHost elementViewInterface : mChilds) {
            elementViewInterface.onParentValueChange("x");
            elementViewInterface.onParentValueChange("y");
        }
        for (ButtonElement buttonElement : mButtons) {
            buttonElement.postCommand();
        }
    }

    public void setMoveVectorXY(float x, float y) {
    }

    /**
     * Sets the parent and joins its children; calling it twice adds this group to the parent's
     * list twice.
     */
    public void setParentGroup(GroupElement elementViewInterface) {
        mParentGroup = elementViewInterface;
        elementViewInterface.addElementViewInterface(this);
    }

    /**
     * Null for a root group, or for a group that was never linked.
     */
    public GroupElement getParentGroup() {
        return mParentGroup;
    }

    /** Sets the parent only, so the children parsed next are placed within it. */
    public void setParentGroupNoAdd(GroupElement group) {
        mParentGroup = group;
    }

    public void setSize(int w, int h) {}

    public void setSource(String source) {
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    /**
     * Writes the visibility expression directly; the animation and slider updates in
     * onExpressionChange run only if the expression notifies its attached listener.
     */
    public void setVisibility(float b) {
        visibility.setValue(b);
    }

    /**
     * Unlike the "play" trigger, this checks combined visibility, so a group hidden by an ancestor
     * or by mActive of 0 starts nothing.
     */
    @Override
    public void startAnimation() {
        if (getVisibility() <= 0.0f) {
            return;
        }
        for (Ticker ticker : mAnimation) {
            ticker.start();
        }
    }

    /**
     * Stops this group's tickers whatever the visibility; children are not stopped here.
     */
    @Override
    public void stopAnimation() {
        for (Ticker ticker : mAnimation) {
            ticker.stop();
        }
    }

}
