/*
 * Parses layout XML from a stream into a tree of ViewBean objects, and writes such a tree back to
 * an XML file. Var, VariableBinders and ExternalCommands tags go to objects built around the
 * engine delegate instead of becoming views. While view tags are read, the visibility of a fixed
 * set of view types is collected into a map and stored through AodSettingsValueProxy, unless
 * settings already mark those values as updated. The singleton keeps the open-group stack in
 * mCacheGroupViewBean, which each full parse and clear() empty.
 */
package com.oplus.aodimpl;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Xml;

import com.oplus.aodimpl.engine.AodEngineDelegate;
import com.oplus.aodimpl.engine.AodExternalCommands;
import com.oplus.aodimpl.engine.AodVariableBinders;
import com.oplus.aodimpl.utils.AodSettingsValueProxy;
import com.oplus.aodimpl.utils.CommonUtils;
import com.oplus.egview.parse.MethodBean;
import com.oplus.egview.parse.ViewBean;
import com.oplus.egview.parse.XmlAttributeImpl;
import com.oplus.egview.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * 描述：xml解析实现类
 */
public class LayoutXmlParseImpl {

    private static final String TAG = "LayoutXmlParseImpl";

    /**
     * Tag names that pickNeedUpdateAdditionalValue maps to the additional-visibility keys handled
     * in updateAdditionalValue.
     */
    private static final String VIEW_TIME_VIEW = "TimeView";
    private static final String VIEW_DATE_VIEW = "DateView";
    private static final String VIEW_LUNAR_VIEW = "LunarView";
    private static final String VIEW_BATTERY_VIEW = "BatteryView";
    private static final String VIEW_UV_VIEW = "AodUvTextView";
    private static final String VIEW_NOTIFICATION_VIEW = "NotificationView";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile LayoutXmlParseImpl mInstance;
    /**
     * Stack of group beans whose end tag has not been read yet, with the innermost open group at
     * index 0. It is shared by every parse on the singleton and emptied at the start of each
     * parseXml call.
     */
    private List<ViewBean> mCacheGroupViewBean = new ArrayList<>();

    /**
     * The first null check avoids locking once the instance exists, and the second stops two
     * threads that both saw null from each creating an instance.
     */
    public static LayoutXmlParseImpl getInstance() {
        if (mInstance == null) {
            synchronized (LayoutXmlParseImpl.class) {
                if (mInstance == null) {
                    mInstance = new LayoutXmlParseImpl();
                }
            }
        }
        return mInstance;
    }

    /**
     * Drops any group beans still held from an earlier parse.
     */
    public void clear() {
        if (null != mCacheGroupViewBean) {
            mCacheGroupViewBean.clear();
        }
    }

    /**
     * des file xml
     *
     * @param viewBean root object
     * @param filePath new xml file path
     * @return true:success,false:failed
     */
    public boolean desParseXml(ViewBean viewBean, String filePath) {
        XmlSerializer xs = Xml.newSerializer();
        File out = null;
        try {
            out = new File(filePath);
            // An existing file is removed first, because createNewFile returns false when the file
            // is already there and the method would then report failure.
            if (out.exists()) {
                out.delete();
            }
            if (out.createNewFile()) {
                // The stream is closed in the finally block even when serialization throws, and
                // the exception still reaches the catch blocks below.
                FileOutputStream fos = new FileOutputStream(out);
                try {
                    xs.setOutput(fos, "utf-8");
                    xs.startDocument("utf-8", true);

                    desParseViewList(xs, viewBean);

                    xs.endDocument();
                } finally {
                    fos.close();
                }
                // True only means the document was written; a root with a null method list
                // produces a document with no elements but still returns true.
                return true;
            } else {
                LogUtil.normal("Engine", TAG, "desParseXml() createNewFile failed");
                return false;
            }
        } catch (FileNotFoundException e) {
            LogUtil.normal("Engine", TAG, "desParseXml() FileNotFoundException-->" + e.toString());
        } catch (IllegalArgumentException e) {
            LogUtil.normal("Engine", TAG, "desParseXml() IllegalArgumentException-->" + e.toString());
        } catch (IllegalStateException e) {
            LogUtil.normal("Engine", TAG, "desParseXml() IllegalStateException-->" + e.toString());
        } catch (IOException e) {
            LogUtil.normal("Engine", TAG, "desParseXml() IOException-->" + e.toString());
        }
        // Reached only after one of the caught exceptions, so a failed write removes the partly
        // written file instead of leaving it behind.
        if ((null != out) && out.exists()) {
            out.delete();
        }
        return false;
    }

    /**
     * 将viewList里的attributes属性写入xml
     *
     * @param xs       XmlSerializer
     * @param viewBean ViewBean
     */
    private void desParseViewList(XmlSerializer xs, ViewBean viewBean) throws IOException {
        // A null serializer or bean writes nothing for this node and its subtree, and the caller
        // continues.
        if ((null == xs) || (null == viewBean)) {
            LogUtil.normal("Engine", TAG, "desParseViewList() xs is null or viewBean is null");
            return;
        }
        List<MethodBean> methodBeanList = viewBean.getMethodBeanList();
        if (null == methodBeanList) {
            LogUtil.normal("Engine", TAG, "desParseViewList() methodBeanList is null.");
            return;
        }

        // The element name is the bean's view type, and each MethodBean becomes one attribute;
        // String.valueOf turns a null value into the text "null".
        xs.startTag(null, viewBean.getViewType());
        for (int i = 0; i < methodBeanList.size(); i++) {
            MethodBean methodBean = methodBeanList.get(i);
            xs.attribute("", methodBean.getXmlAttribute(), String.valueOf(methodBean.getXmlValue()));
        }
        List<ViewBean> viewList = viewBean.getViewList();
        if (null != viewList) {
            for (int j = 0; j < viewList.size(); j++) {
                ViewBean childViewBean = viewList.get(j);
                // Children of the three scene types are skipped together with their whole subtree,
                // so a tree read by parseXml and written back here loses any AodSceneView branch.
                if (!childViewBean.getViewType().equals("AodSceneView")
                        && !childViewBean.getViewType().equals("AodSceneMusicViewGroup")
                        && !childViewBean.getViewType().equals("AodSceneMusicDefaultTimeViewGroup")) {
                    desParseViewList(xs, childViewBean);
                }
            }
        }
        xs.endTag(null, viewBean.getViewType());
    }

    /**
     * 使用Pull方式解析
     *
     * @param stream       数据流
     * @param engineFolder fileName
     * @param context      Context
     * @return ViewBean
     */
    public ViewBean parseXml(InputStream stream, String layoutRootName, String engineFolder, Context context) {
        // Passes a null engine delegate, so the delegate-backed tags are handled only by the
        // five-argument overload.
        return parseXml(stream, layoutRootName, engineFolder, context, null);
    }

    /**
     * Walks the whole document only to collect additional-visibility values and builds no ViewBean
     * tree; a null stream changes no settings.
     */
    public void parseXmlInitAdditionalValue(InputStream stream, Context context) {
        if (stream == null) {
            return;
        }

        try {
            // True when either settings flag equals 1; pickNeedUpdateAdditionalValue then skips
            // every tag, so the map stays empty.
            boolean updated = AodSettingsValueProxy.getHasUpdateCurrentItem(context) == 1
                    || AodSettingsValueProxy.getHasUpdateAdditionalValues(context) == 1;

            ArrayMap<String, Integer> maps = new ArrayMap<>();

            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlParser = xmlPullParserFactory.newPullParser();
            // 为xml设置要解析的xml数据
            xmlParser.setInput(stream, "UTF-8");

            int eventType = xmlParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG: {
                        String tagName = xmlParser.getName();
                        pickNeedUpdateAdditionalValue(updated, tagName, maps, xmlParser);

                        break;
                    }
                    default:
                        break;
                }

                eventType = xmlParser.next();
            }

            // Runs even for an empty map, so the updated flag is set after any parse that
            // completes without an exception.
            updateAdditionalValue(context, maps);

        } catch (XmlPullParserException | IOException e) {
            LogUtil.error("Engine", TAG, e.getMessage());
        }
    }

    /**
     * Each known key calls its setter with true only for the value 1 and false for any other
     * value; unknown keys are ignored. For example {"supportVisiableTime"=0} disables the
     * additional time item. The flag set at the end makes later parses skip collection.
     */
    public void updateAdditionalValue(Context context, ArrayMap<String, Integer> maps) {
        LogUtil.normal("Engine", TAG, "updateAdditionalValue maps " + maps.size());
        Iterator<Map.Entry<String, Integer>> entrys = maps.entrySet().iterator();
        while (entrys.hasNext()) {
            Map.Entry<String, Integer> entry = entrys.next();
            String k = entry.getKey();
            int v = entry.getValue().intValue();
            switch (k) {
                case "supportVisiableNotification": {
                    AodSettingsValueProxy.setAdditionalNotificationEnable(context, v == 1);
                    break;
                }
                case "supportVisiableTime": {
                    AodSettingsValueProxy.setAdditionalTimeEnable(context, v == 1);
                    break;
                }
                case "supportVisibleUV": {
                    AodSettingsValueProxy.setAdditionalUVEnable(context, v == 1);
                    break;
                }
                case "supportVisiableDate": {
                    AodSettingsValueProxy.setAdditionalDateEnable(context, v == 1);
                    break;
                }
                case "supportVisiableLunar": {
                    AodSettingsValueProxy.setAdditionalLunarEnable(context, v == 1);
                    break;
                }
                case "supportVisiableBattery": {
                    AodSettingsValueProxy.setAdditionalBatteryEnable(context, v == 1);
                    break;
                }
                default:
                    break;
            }
        }
        AodSettingsValueProxy.setHasUpdateAdditionalValues(context, true);
    }

    /**
     * 使用Pull方式解析
     *
     * @param stream       数据流
     * @param engineFolder fileName
     * @param context      Context
     * @return ViewBean
     */
    public ViewBean parseXml(InputStream stream, String layoutRootName, String engineFolder, Context context, AodEngineDelegate externalEngineDelegate) {
        // Holds the most recently created view bean; END_TAG attaches it to the innermost open
        // group, and it is the fallback result when no group closes.
        ViewBean childViewBean = null;
        ViewBean rootViewBean = null;

        if (stream == null) {
            return null;
        }

        // Empties the group stack and resets the external-screen feature state before reading, so
        // nothing from a previous layout leaks into this one.
        this.mCacheGroupViewBean.clear();
        AodExternalScreenUtils.resetAodExternalScreenFeature();

        try {
            // Same rule as in parseXmlInitAdditionalValue: when either flag equals 1, no
            // visibility values are collected.
            boolean updated = AodSettingsValueProxy.getHasUpdateCurrentItem(context) == 1
                    || AodSettingsValueProxy.getHasUpdateAdditionalValues(context) == 1;

            ArrayMap<String, Integer> maps = new ArrayMap<>();

            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlParser = xmlPullParserFactory.newPullParser();
            // 为xml设置要解析的xml数据
            xmlParser.setInput(stream, "UTF-8");

            int eventType = xmlParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG: {
                        String tagName = xmlParser.getName();
                        // These three tags are handed to the delegate's variable manager, binders
                        // and command objects and produce no ViewBean.
                        if ("Var".equalsIgnoreCase(tagName)) {
                            String variableName = xmlParser.getAttributeValue(null, "name");
                            externalEngineDelegate.getVariableManager().getOrCreate(variableName).parseXml(xmlParser);
                        } else if ("VariableBinders".equalsIgnoreCase(tagName)) {
                            AodVariableBinders binders = new AodVariableBinders(externalEngineDelegate);
                            binders.parseElement(xmlParser);
                        } else if ("ExternalCommands".equalsIgnoreCase(tagName)) {
                            AodExternalCommands externalCommands = new AodExternalCommands(externalEngineDelegate);
                            // The command set is stored on the delegate only when parseElement
                            // reports success.
                            if (externalCommands.parseElement(xmlParser, "ExternalCommands")) {
                                externalEngineDelegate.setExternalCommands(externalCommands);
                            }
                        } else {
                            childViewBean = new ViewBean("", "", layoutRootName, engineFolder);
                            // parseMethod reads the tag's attributes into MethodBeans; the style
                            // type is read from the same shared XmlAttributeImpl instance right
                            // after it.
                            List<MethodBean> mMethodBeanList = XmlAttributeImpl.getInstance().parseMethod(childViewBean, xmlParser);
                            pickNeedUpdateAdditionalValue(updated, tagName, maps, xmlParser);

                            childViewBean.setViewType(tagName);
                            childViewBean.setStyleType(XmlAttributeImpl.getInstance().getStyleType());
                            childViewBean.setMethodBeanList(mMethodBeanList);

                            // Seeing this tag anywhere in the layout marks the view as an
                            // external-screen AOD view.
                            if (tagName.equals("external-aod")) {
                                AodExternalScreenUtils.setIsExternalScreenAodView(true);
                            }

                            // Group tags get an empty child list and are pushed to index 0, making
                            // them the innermost open group until their end tag arrives.
                            if (tagName.equals("GroupLayout")
                                    || tagName.equals("HandPaintLayout")
                                    || tagName.equals("PortraitLayout")
                                    || tagName.equals("InsightLayout")
                                    || tagName.equals("OpShadowGroupLayout")
                                    || tagName.equals("AodSceneView")
                                    || tagName.equals("AodSceneMusicViewGroup")
                                    || tagName.equals("AodSceneMusicDefaultTimeViewGroup")) {

                                childViewBean.setViewList(new ArrayList<>());
                                mCacheGroupViewBean.add(0, childViewBean);
                            }

                            // An AodTextView with no text attribute receives a default one before
                            // the list is stored on the bean.
                            if (tagName.equals("AodTextView")) {
                                addDefaultText(mMethodBeanList);
                            }
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        // End tags read while no group is open are ignored. Example: for a
                        // GroupLayout holding a TimeView, the start tags push G and create T; the
                        // TimeView end tag adds T to G; the GroupLayout end tag pops G, the stack
                        // is empty, so G becomes the root.
                        if (mCacheGroupViewBean.size() > 0) {
                            ViewBean temp = mCacheGroupViewBean.get(0);
                            if (xmlParser.getName().equals("GroupLayout")
                                    || xmlParser.getName().equals("HandPaintLayout")
                                    || xmlParser.getName().equals("PortraitLayout")
                                    || xmlParser.getName().equals("InsightLayout")
                                    || xmlParser.getName().equals("OpShadowGroupLayout")
                                    || xmlParser.getName().equals("AodSceneView")
                                    || xmlParser.getName().equals("AodSceneMusicViewGroup")
                                    || xmlParser.getName().equals("AodSceneMusicDefaultTimeViewGroup")) {

                                // Closing a group pops it and appends it to the next enclosing
                                // group, or makes it the root when it was the outermost one.
                                mCacheGroupViewBean.remove(0);
                                if (mCacheGroupViewBean.size() > 0) {
                                    rootViewBean = mCacheGroupViewBean.get(0);
                                    rootViewBean.getViewList().add(temp);
                                } else {
                                    rootViewBean = temp;
                                }
                            } else {
                                // A non-group end tag attaches the last created bean to the
                                // innermost open group.
                                temp.getViewList().add(childViewBean);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }

                eventType = xmlParser.next();
            }

            // Screen adaptation runs unless the AodManager flag for the external-screen view is
            // set.
            if (!AodManager.Companion.getMIsOutExternalScreenAodView()) {
                CommonUtils.adapterScreen(context);
            }

            // Skipped when parsing throws, so a failed parse stores no visibility values and
            // leaves the updated flag unchanged.
            updateAdditionalValue(context, maps);

        } catch (XmlPullParserException | IOException e) {
            LogUtil.error("Engine", TAG, e.getMessage());
        }
        // A layout with no group tags returns its last view bean, and a stream without view tags
        // returns null; after an exception, whatever was built so far is returned.
        return rootViewBean != null ? rootViewBean : childViewBean;
    }

    /**
     * Maps a view tag to its additional-visibility key and stores 1 or 0 for it in maps; other tag
     * names add nothing.
     */
    private void pickNeedUpdateAdditionalValue(boolean updated, String tagName, ArrayMap<String, Integer> maps, XmlPullParser xmlParser) {
        LogUtil.normal("Engine", TAG, "pickNeedUpdateAdditionalValue hasUpdated " + updated);
        // When settings are already marked as updated, the XML is not allowed to override the
        // stored user choices.
        if (updated) {
            return;
        }
        String additional;
        switch (tagName) {
            case VIEW_TIME_VIEW: {
                additional = "supportVisiableTime";
                break;
            }
            case VIEW_BATTERY_VIEW: {
                additional = "supportVisiableBattery";
                break;
            }
            case VIEW_LUNAR_VIEW: {
                additional = "supportVisiableLunar";
                break;
            }
            case VIEW_NOTIFICATION_VIEW: {
                additional = "supportVisiableNotification";
                break;
            }
            case VIEW_UV_VIEW: {
                additional = "supportVisibleUV";
                break;
            }
            case VIEW_DATE_VIEW: {
                additional = "supportVisiableDate";
                break;
            }
            default:
                additional = null;
                break;
        }

        if (additional == null) {
            LogUtil.normal("Engine", TAG, "pickNeedUpdateAdditionalValue no additional tag ");
            return;
        }

        // visible unless a visibility attribute says otherwise
        int visible = 1;
        // The first attribute named visibility decides, and only the exact value "visiable" counts
        // as visible. For example visibility="gone" stores 0, and a tag without the attribute
        // stores 1.
        for (int index = 0; index < xmlParser.getAttributeCount(); index++) {
            String attrKey = xmlParser.getAttributeName(index);
            String attrsValue = xmlParser.getAttributeValue(index);

            if ("visibility".equals(attrKey)) {
                if ("visiable".equals(attrsValue)) {
                    visible = 1;
                } else {
                    visible = 0;
                }
                break;
            }

        }
        // put replaces an earlier value, so when a view type appears more than once, its last tag
        // decides.
        maps.put(additional, visible);
    }

    /**
     * Sets default text for TextView when no text attribute is specified.
     *
     * @param methodBeanList - all attributes info for the UI component
     */
    private void addDefaultText(List<MethodBean> methodBeanList) {
        boolean containsAttribute = false;
        // The loop keeps scanning after a match, so an attribute named "text" anywhere in the list
        // counts.
        for (int index = 0; index < methodBeanList.size(); index++) {
            MethodBean methodBean = methodBeanList.get(index);
            if (TextUtils.equals(methodBean.getXmlAttribute(), "text")) {
                containsAttribute = true;
            }
        }

        if (!containsAttribute) {
            // Added only when no "text" attribute was found; it goes into the same list that
            // parseXml stores on the bean, so the bean receives it.
            methodBeanList.add(new MethodBean("text", "", "null", null));
        }
    }
}
