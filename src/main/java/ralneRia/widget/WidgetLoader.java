/*
 * Builds a widget from XML and renders it into an off-screen bitmap. The constructor creates the
 * root EngineView and a table from lowercase tag names to Mapper adapters, each of which calls one
 * static parse method back on this loader. parseWidget reads the root's name and dispatches each
 * start tag through that table until it reaches the end tag matching TAG. It then sizes a bitmap
 * from screen_width and screen_height times engine.scale, registers the loader in
 * engine.widgetLoaders and posts layoutAndDraw to the main thread. Most parse methods build an
 * element, add it to the root view on success and record named ones in engine.namedElements.
 */
package ralneRia.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belnevio.engine.lk_music.MusicPlayerView;
import com.belnevio.engine.lk_view.DateTimeView;
import com.belnevio.engine.lk_view.ElementView;
import com.belnevio.engine.lk_view.EngineView;
import com.belnevio.engine.lk_view.GroupElement;
import com.belnevio.engine.lk_view.ImageElementView;
import com.belnevio.engine.lk_view.ImageNumber;
import com.belnevio.engine.lk_view.StereoView;
import com.belnevio.engine.lk_view.TextElementView;
import com.belnevio.engine.lk_view.ThemeCardSourceImage;
import com.belnevio.engine.lk_view.TimeView;
import com.belnevio.engine.lk_view.ViewFlipperElementView;
import com.belnevio.engine.lk_view.Wallpaper;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.host.WidgetBitmap;
import ralneRia.clock.ThemeEngine;
import ralneRia.element.Mapper;
import ralneRia.compat.StatisticsUtils;
import ralneRia.bridge.MusicBridge;
import ralneRia.provider.VarArrayDefinition;
import ralneRia.provider.VariableManager;
import ralneRia.timeline.Timeline;
import ralneRia.util.TextBuilder;

public class WidgetLoader {
    /**
     * Keys are lowercased when registered, and lookups lowercase the tag name, so "IMAGE", "image"
     * and "Image" all reach ImageParser.
     */
    private HashMap<String/* 标签名 */, Mapper<XmlPullParser, Void>> tagParsers;
    /**
     * Filled only by addImageView; each entry gets postInvalidate after every redraw or
     * layoutAndDraw.
     */
    private ArrayList<ImageElementView> imageViews;
    /**
     * Null until parseWidget reaches the widget's end tag; getBitmap exposes it as a WidgetBitmap.
     */
    private BitmapHolder bitmap;
    private ThemeEngine engine;
    /**
     * 组件名
     */
    private String name;
    /**
     * Parent of every element a parse method accepts; it is drawn into the bitmap by redraw and
     * layoutAndDraw.
     */
    private EngineView rootView;
    /**
     * Created together with bitmap and bound to it only while drawing, then unbound again; redraw
     * relies on it being non-null whenever bitmap is.
     */
    private Canvas canvas = null;

    /**
     * Each adapter holds this loader, so its apply can pass the loader as owner to the matching
     * static parse method.
     */
    public WidgetLoader(ThemeEngine engine) {
        this.engine = engine;
        this.rootView = new EngineView(engine);
        this.imageViews = new ArrayList<ImageElementView>();
        this.tagParsers = new HashMap<String, Mapper<XmlPullParser, Void>>();
        /*
         * 注册基本控件
         */
        this.tagParsers.put("Image".toLowerCase(), new ImageParser(this));
        this.tagParsers.put("SourceImage".toLowerCase(), new SourceImageParser(this));
        this.tagParsers.put("Text".toLowerCase(), new TextParser(this));
        this.tagParsers.put("Time".toLowerCase(), new TimeParser(this));
        this.tagParsers.put("DateTime".toLowerCase(), new DateTimeParser(this));
        this.tagParsers.put("ImageNumber".toLowerCase(), new ImageNumberParser(this));
        this.tagParsers.put("Wallpaper".toLowerCase(), new WallpaperParser(this));
        this.tagParsers.put("Group".toLowerCase(), new GroupParser(this));
        this.tagParsers.put("MusicControl".toLowerCase(), new MusicControlParser(this));
        this.tagParsers.put("Var".toLowerCase(), new VarParser(this));
        this.tagParsers.put("VarArray".toLowerCase(), new VarArrayParser(this));
        this.tagParsers.put("FramerateController".toLowerCase(), new FramerateControllerParser(this));
        this.tagParsers.put("StereoView".toLowerCase(), new StereoViewParser(this));
        this.tagParsers.put("ViewFlipper".toLowerCase(),
                new ViewFlipperParser(this));
    }

    /**
     * Shared pattern for most element tags: the element is kept only when parseElementSafely
     * returns true. It is then tagged with this loader and appended to rootView, and when it has a
     * name it is stored in engine.namedElements under that name. A failed parse leaves nothing
     * behind.
     */
    static void parseImage(WidgetLoader owner, XmlPullParser parser) {
        final ImageElementView imageElementView = new ImageElementView(owner.engine);
        /* 完善资产属性 */
        if (/* 解析资源属性成功 */imageElementView.parseElementSafely(parser, "Image")) {
            //将当前view保存到组件tag中
            imageElementView.setTag(owner);
            /* 页面根物件装填新增元素 */
            owner.rootView.addElement(imageElementView);
            /* 页面根物件写入命名物件 */
            if (imageElementView.getName() != null) {
                owner.engine.namedElements.put(imageElementView.getName(), imageElementView);
            }
        }
    }

    /**
     * Same flow as parseImage, with a ThemeCardSourceImage parsed under the tag "SourceImage".
     */
    static void parseSourceImage(WidgetLoader owner,
                                 XmlPullParser parser) {
        ThemeCardSourceImage elementView =
                new ThemeCardSourceImage(owner.engine);
        /* 完善资产属性 */
        if (/* 解析资源属性成功 */elementView.parseElementSafely(parser, "SourceImage")) {
            //将当前view保存到组件tag中
            elementView.setTag(owner);
            /* 页面根物件装填新增元素 */
            owner.rootView.addElement(elementView);
            /* 页面根物件写入命名物件 */
            if (elementView.getName() != null) {
                owner.engine.namedElements.put(elementView.getName(), elementView);
            }
        }
    }

    /**
     * A system variable is renamed to an alias stored in the engine's VariableManager. The first
     * time, the alias is built from the name, "_global_" and VariableManager.instanceCount, and
     * then the count is incremented. For example, with count 2 the alias carries 2 and the next
     * new alias gets 3. Later Var tags for the same name reuse the stored alias.
     */
    static void parseVar(WidgetLoader owner, XmlPullParser parser) {
        String name = parser.getAttributeValue(null, "name");
        if (owner.engine.variableManager.isSystemVariable(name)) {
            String newName = owner.engine.variableManager.getAlias(name);
            if (TextUtils.isEmpty(newName)) {
                newName = TextBuilder.start(name, "_global_").append(VariableManager.instanceCount).toString();
                owner.engine.variableManager.addAlias(name, newName);
                VariableManager.instanceCount++;
            }
            name = newName;
        }
        // A null or empty final name creates no variable; otherwise the variable returned by
        // getOrCreate reads its settings from the current tag through parseXml.
        if (!TextUtils.isEmpty(name)) {
            // 代表变量名，当变量不存在的时候需要创建
            // 需要对变量进行赋值操作
            owner.engine.variableManager.getOrCreate(name).parseXml(parser);
        }
    }

    /**
     * The definition object is not stored here; it is given the engine's VariableManager and
     * parses the current tag.
     */
    static void parseVarArray(WidgetLoader owner, XmlPullParser parser) {
        new VarArrayDefinition(owner.engine.variableManager)
                .parseVarArray(parser);
    }

    /**
     * The engine's framerateController is replaced only when parsing succeeds; after a failed
     * parse the previous one stays in place.
     */
    static void parseFramerateController(WidgetLoader owner, XmlPullParser parser) {
        final Timeline framerateController =
                new Timeline(owner.engine);
        if (framerateController.parseXml(parser,
                "FramerateController")) {
            owner.engine.framerateController = framerateController;
        }
    }

    /**
     * Unlike most element parsers, StereoView and ViewFlipper elements are neither tagged with
     * this loader nor recorded in namedElements.
     */
    static void parseStereoView(WidgetLoader owner,
                                XmlPullParser parser) {
        final ElementView view = new StereoView(owner.engine);
        /* 完善资产属性 */
        if (/* 解析属性成功 */view.parseElementSafely(parser, "StereoView")) {
            /* 页面根物件装填新增元素 */
            owner.rootView.addElement(view);
        }
    }

    /**
     * Same flow as parseStereoView, with a ViewFlipperElementView.
     */
    static void parseViewFlipper(WidgetLoader owner,
                                 XmlPullParser parser) {
        final ElementView view = new ViewFlipperElementView(owner.engine);
        /* 完善资产属性 */
        if (/* 解析属性成功 */view.parseElementSafely(parser, "ViewFlipper")) {
            /* 页面根物件装填新增元素 */
            owner.rootView.addElement(view);
        }
    }

    /**
     * Same flow as parseImage, with a TextElementView under the tag "Text".
     */
    static void parseText(WidgetLoader owner,
                          XmlPullParser parser) {
        final TextElementView elementView = new TextElementView(owner.engine);
        /* 完善当前组件的属性定义 */
        if (/* 解析资源属性条件成立 */elementView.parseElementSafely(parser, "Text")) {
            //将当前view保存到组件tag中
            elementView.setTag(owner);
            /* 完成page数据装填 */
            owner.rootView.addElement(elementView);
            /* 将可命名物件添加到页面根物件的命名物件列表中 */
            if (elementView.getName() != null) {
                owner.engine.namedElements.put(elementView.getName(), elementView);
            }
        }
    }

    /**
     * Same flow as parseImage, with a TimeView under the tag "Time".
     */
    static void parseTime(WidgetLoader owner,
                          XmlPullParser parser) {
        final TimeView elementView = new TimeView(owner.engine);
        /* 完善当前组件的属性定义 */
        if (/* 解析资源属性条件成立 */elementView.parseElementSafely(parser, "Time")) {
            //将当前view保存到组件tag中
            elementView.setTag(owner);
            /* 完成page数据装填 */
            owner.rootView.addElement(elementView);
            /* 将可命名物件添加到页面根物件的命名物件列表中 */
            if (elementView.getName() != null) {
                owner.engine.namedElements.put(elementView.getName(), elementView);
            }
        }
    }

    /**
     * Same flow as parseImage, with a DateTimeView under the tag "DateTime".
     */
    static void parseDateTime(WidgetLoader owner,
                              XmlPullParser parser) {
        final DateTimeView elementView = new DateTimeView(owner.engine);
        /* 完善当前组件的属性定义 */
        if (/* 解析资源属性条件成立 */elementView.parseElementSafely(parser, "DateTime")) {
            //将当前view保存到组件tag中
            elementView.setTag(owner);
            /* 完成page数据装填 */
            owner.rootView.addElement(elementView);
            /* 将可命名物件添加到页面根物件的命名物件列表中 */
            if (elementView.getName() != null) {
                owner.engine.namedElements.put(elementView.getName(), elementView);
            }
        }
    }

    static void parseImageNumber(WidgetLoader owner,
                                 XmlPullParser parser) {
        // The element comes from ImageNumber.create rather than from a constructor; the rest
        // follows parseImage.
        final ElementView elementView = ImageNumber.create(owner.engine);
        /* 完善当前组件的属性定义 */
        if (/* 解析资源属性条件成立 */elementView.parseElementSafely(parser, "ImageNumber")) {
            //将当前view保存到组件tag中
            elementView.setTag(owner);
            /* 完成page数据装填 */
            owner.rootView.addElement(elementView);
            /* 将可命名物件添加到页面根物件的命名物件列表中 */
            if (elementView.getName() != null) {
                owner.engine.namedElements.put(elementView.getName(), elementView);
            }
        }
    }

    /**
     * Same flow as parseImage, with a Wallpaper element.
     */
    static void parseWallpaper(WidgetLoader owner,
                               XmlPullParser parser) {
        final Wallpaper elementView = new Wallpaper(owner.engine);
        if (/* 解析资源属性条件成立 */elementView.parseElementSafely(parser, "Wallpaper")) {
            //将当前view保存到组件tag中
            elementView.setTag(owner);
            /* 完成page数据装填 */
            owner.rootView.addElement(elementView);
            /* 将可命名物件添加到页面根物件的命名物件列表中 */
            if (elementView.getName() != null) {
                owner.engine.namedElements.put(elementView.getName(), elementView);
            }
        }
    }

    static void parseGroup(WidgetLoader owner,
                           XmlPullParser parser) {
        final GroupElement group = new GroupElement(owner.engine);
        // The tag is set before parsing, so the element already carries this loader while
        // parseElementSafely runs, even when parsing then fails.
        group.setTag(owner);
        if (/* 解析资源属性条件成立 */group.parseElementSafely(parser, "Group")) {
            /* 完成page数据装填 */
            owner.rootView.addElement(group);
            /* 将可命名物件添加到页面根物件的命名物件列表中 */
            if (group.getName() != null) {
                owner.engine.namedElements.put(group.getName(), group);
            }
        }
    }

    /**
     * Besides the usual steps, an accepted element is added to engine.musicControls and gets its
     * own MusicBridge in engine.musicBridges; a failed parse adds neither.
     */
    static void parseMusicControl(WidgetLoader owner,
                                  XmlPullParser parser) {
        final MusicPlayerView elementView = new MusicPlayerView(owner.engine);
        //将当前view保存到组件tag中
        elementView.setTag(owner);
        // 完善当前组件的属性定义
        if (/* 解析资源属性条件成立 */elementView.parseElementSafely(parser, "MusicControl")) {
            /* 完成page数据装填 */
            owner.rootView.addElement(elementView);
            /* 将可命名物件添加到页面根物件的命名物件列表中 */
            if (elementView.getName() != null) {
                owner.engine.namedElements.put(elementView.getName(), elementView);
            }
            // 添加到当前主题引擎的可控制列表中
            owner.engine.musicControls.add(elementView);
            MusicBridge bridge =
                    new MusicBridge(owner.engine, elementView);
            owner.engine.musicBridges.add(bridge);
        }
    }

    /**
     * Returns null until parseWidget has reached the widget's end tag.
     */
    public WidgetBitmap getBitmap() {
        return bitmap;
    }

    /**
     * Repaints without a new layout, so it uses the positions set by layoutAndDraw. When there is
     * no bitmap yet, only the image views are invalidated.
     */
    public void redraw() {
        if (bitmap != null) {
            // eraseColor(0) clears every pixel to fully transparent; without it the new frame
            // would be drawn over the old one.
            bitmap.getBitmap().eraseColor(0);
            canvas.setBitmap(bitmap.getBitmap());
            this.rootView.draw(canvas);
            //解绑定bitmap
            canvas.setBitmap(null);
        }

        for (ImageElementView imageView : imageViews) {
            imageView.postInvalidate();
        }
    }

    /**
     * Returns true only when the end tag named TAG is reached. A missing name attribute, a
     * document that ends first, or any Throwable gives false, after the stack trace is printed and
     * a parse-failed event with TAG is sent.
     */
    public boolean parseWidget(XmlPullParser parser, final String TAG) {
        try {
            /* 从组件根节点获取标记名 */
            name = parser.getAttributeValue(null, "name");
            // The name is required because it becomes the key in engine.widgetLoaders.
            if (null == name) {
                throw new IllegalArgumentException("name is null!");
            }
            // Only start tags are dispatched and only the end tag matching TAG stops the loop;
            // other events are skipped.
            for (int eventType = parser.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    // 获得组件可能的节点数据
                    String tagName = parser.getName();
                    // 获得对应的组件选择器
                    Mapper<XmlPullParser, Void> selector = tagParsers.get(
                            tagName != null ? tagName.toLowerCase() : "");
                    // A tag with no registered adapter, and a null tag name looked up as "", is
                    // ignored rather than treated as an error.
                    if (selector != null) {
                        selector.apply(parser);
                    }
                } else if (eventType == XmlPullParser.END_TAG && TAG.equalsIgnoreCase(parser.getName())) {
                    // 1.获取宽高
                    final int viewWidth = (int) (Float
                            .parseFloat(
                                    engine.variableManager.getStringValue("screen_width"))
                            * engine.scale);
                    // Size is the screen variable times engine.scale, truncated by the int cast.
                    // For example, screen_width "1080" with scale 0.5 gives 540, and "1080.7" with
                    // scale 1 gives 1080. A non-numeric value throws NumberFormatException, and a
                    // size of 0 makes Bitmap.createBitmap throw; both end in false.
                    final int viewHeight = (int) (Float.parseFloat(
                            engine.variableManager.getStringValue("screen_height"))
                            * engine.scale);
                    // 2.创建图片
                    bitmap = new BitmapHolder(viewWidth, viewHeight);
                    //绑定canvas
                    canvas = new Canvas(bitmap.getBitmap());
                    // Registered before layout and drawing have run.
                    engine.widgetLoaders.put(name, WidgetLoader.this);
                    // Layout and the first draw run later on the main thread. Errors there are
                    // logged and reported, but true is returned even if that drawing fails.
                    new Handler(Looper.getMainLooper())
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        layoutAndDraw();
                                    } catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                        StatisticsUtils.sendParseFailedEvent(engine.getTracker(), TAG, throwable);
                                    }
                                }
                            });
                    return true;
                }
            }
        } catch (Throwable ignore) {
            ignore.printStackTrace();
            StatisticsUtils.sendParseFailedEvent(engine.getTracker(), TAG, ignore);
        }

        return false;
    }

    /**
     * Measures each child with forceMeasure and lays it out from the root's top-left corner at its
     * measured size, then draws the same way as redraw. The cast assumes every child of rootView
     * is an ElementView.
     */
    public void layoutAndDraw() {
        //1.布局
        ElementView childView;
        for (int i = 0; i < rootView.getChildCount(); i++) {
            //遍历并布局
            childView = (ElementView) rootView.getChildAt(i);
            childView.forceMeasure();
            childView.layout(0, 0, childView.getMeasuredWidth(), childView.getMeasuredHeight());
        }

        //2.绘制
        if (bitmap != null && canvas != null) {
            bitmap.getBitmap().eraseColor(0);
            canvas.setBitmap(bitmap.getBitmap());
            this.rootView.draw(canvas);
            //解绑定bitmap
            canvas.setBitmap(null);
        }

        for (ImageElementView imageView : imageViews) {
            imageView.postInvalidate();
        }
    }

    /**
     * Views added here are invalidated after each draw of this loader.
     */
    public void addImageView(ImageElementView imageView) {
        this.imageViews.add(imageView);
    }

    /**
     * Owns the widget's off-screen ARGB_8888 bitmap, which uses 4 bytes per pixel, so a 540 x 960
     * widget takes 2,073,600 bytes.
     */
    private static class BitmapHolder implements WidgetBitmap {
        private Bitmap bitmap;

        public BitmapHolder(int width, int height) {
            this.bitmap = Bitmap
                    .createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        /**
         * Only drops the reference; afterwards getBitmap returns null.
         */
        @Override
        public void recycle() {
            if (bitmap != null) {
                bitmap = null;
            }
        }

        @Override
        public Bitmap getBitmap() {
            return bitmap;
        }

        @Override
        public int getHeight() {
            return bitmap.getHeight();
        }

        @Override
        public int getWidth() {
            return bitmap.getWidth();
        }
    }
}
