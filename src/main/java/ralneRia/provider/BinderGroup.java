/*
 * Parses a binder section of a theme XML document from a pull parser, in one of two modes fixed by
 * kind. Kind 0 reads a sensor type and up to three indexed variable names, then registers them
 * with the engine host at the closing tag. Any other kind walks child elements, keeping each
 * ContentProviderBinder that parses and handing each SensorBinder to a new kind-0 group. Both
 * modes advance the shared parser and return true only on reaching the end tag named by the
 * caller; exceptions are printed, reported through the engine tracker and yield false.
 */
package ralneRia.provider;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.compat.StatisticsUtils;

/*
 * Binder组。
 */
public class BinderGroup {
    /**
     * 所属引擎。
     */
    private ThemeEngine themeEngine;

    /**
     * 类型：0 解析 SensorBinder，其他解析 Binder 组。
     */
    public final int kind;

    /**
     * 数据。
     */
    private Object items;

    /**
     * 构造一个Binder组。
     *
     * @param themeEngine 所属引擎。
     * @param kind        类型。
     */
    public BinderGroup(final ThemeEngine themeEngine, final int kind) {
        this.kind = kind;
        // Only kind 0 holds three slots of sensor variable names; every other kind holds a list
        // of binders.
        if (kind != 0) {
            items = new ArrayList();
            this.themeEngine = themeEngine;
        } else {
            this.themeEngine = themeEngine;
            items = new String[3];
        }
    }

    /**
     * 解析子节点直到遇到名为 token 的结束标签。
     *
     * @param parser 解析器。
     * @param token     解析流程名。
     * @return 是否解析成功。
     */
    public boolean parseBinder(final XmlPullParser parser, final String token) {
        switch (kind) {
            case 0:
                try {
                    // The type attribute must be read before parser.next() moves off the opening
                    // tag.
                    String sensor = parser.getAttributeValue(null, "type");

                    for (int eventType = parser.next();
                         eventType != XmlPullParser.END_DOCUMENT;
                         eventType = parser.next()) {
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                // The index attribute must parse to 0, 1 or 2; a missing or larger
                                // index throws, which skips registration and returns false.
                                if ("Variable".equalsIgnoreCase(parser.getName())) {
                                    ((String[]) items)[Integer.parseInt(
                                            parser.getAttributeValue(null, "index"))] =
                                            parser.getAttributeValue(null, "name");
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                // Only the caller's tag name, compared case-insensitively, ends
                                // the loop; end tags of Variable children are passed over.
                                if (token.equalsIgnoreCase(parser.getName())) {
                                    themeEngine.host.
                                            registSensorBinder(sensor, (String[]) items);
                                    return true;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    StatisticsUtils.sendParseFailedEvent(themeEngine.getTracker(), token, e);
                }
                break;
            default:
                try {
                    for (int eventType = parser.next();
                         eventType != XmlPullParser.END_DOCUMENT;
                         eventType = parser.next()) {
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                // The child binder consumes the parser up to its own end tag; one
                                // that fails to parse is dropped, and the loop continues from
                                // wherever the parser stopped.
                                if ("ContentProviderBinder".equalsIgnoreCase(parser.getName())) {
                                    ContentProviderBinder binder = new ContentProviderBinder(themeEngine);
                                    if (binder.parse(parser, "ContentProviderBinder")) {
                                        ((ArrayList) items).add(binder);
                                    }
                                } else if ("SensorBinder".equalsIgnoreCase(parser.getName())) {
                                    // The nested group registers its sensor with the host itself,
                                    // so its result is not kept here.
                                    new BinderGroup(themeEngine, 0).
                                            parseBinder(parser, "SensorBinder");
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                if (token.equalsIgnoreCase(parser.getName())) {
                                    return true;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    StatisticsUtils.sendParseFailedEvent(themeEngine.getTracker(), token, e);
                }
                break;
        }
        // Reached when the document ends before the matching end tag, or after an exception.
        return false;
    }

}
