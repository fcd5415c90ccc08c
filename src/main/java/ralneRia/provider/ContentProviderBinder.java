/*
 * Parses one content provider binding element into query settings and result variables, then
 * registers them with the script context when the element's end tag is reached. Attributes give
 * the uri, projection columns, selection, selection args, sort order and count name, while
 * Variable children fill three parallel lists of names, columns and types. The uri and selection
 * may instead come from formatted expressions whose change listeners overwrite the uri and where
 * fields, so registration passes whatever those fields hold at the end tag. Any throwable,
 * including a missing uri and uriFormat, is reported through the tracker and makes parse return
 * false.
 */
package ralneRia.provider;

import android.text.TextUtils;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ScriptContext;
import ralneRia.compat.StatisticsUtils;
import ralneRia.expression.FormattedExpression;
import ralneRia.expression.StringExpression;

/**
 * ContentProviderBinder 节点解析，解析完成后注册到引擎。
 */

public class ContentProviderBinder implements StringExpression.Listener {
    private final ScriptContext manager;
    private String uri;
    private String whereExpression;

    protected String[] columns;

    private String where;

    protected String[] args;

    protected String order;

    protected String countName;

    /**
     * 解析得到的 ContentProviderVariable。
     */
    private final ArrayList<ContentProviderVariable> variables = new ArrayList<>();

    /**
     * ContentProviderBinder
     *
     * @param manager manager
     */
    public ContentProviderBinder(ScriptContext manager) {
        this.manager = manager;
    }

    /**
     * For every Variable tag, appends one entry to each of the three lists, null where an
     * attribute is absent, so index i describes the same variable in all three; other tags are
     * ignored.
     */
    private void parseVariable(XmlPullParser xmlPullParser,
                               ArrayList<String> names,
                               ArrayList<String> columns,
                               ArrayList<String> types) {
        if ("Variable".equalsIgnoreCase(xmlPullParser.getName())) {
            names.add(xmlPullParser.getAttributeValue(null, "name"));
            columns.add(xmlPullParser.getAttributeValue(null, "column"));
            types.add(xmlPullParser.getAttributeValue(null, "type"));

            ContentProviderVariable variable = new ContentProviderVariable(manager.getVariableManager());
            // The separately parsed variable is kept only if it parses and is not already present
            // by equals.
            if (variable.parseXml(xmlPullParser) &&
                    !variables.contains(variable)) {
                variables.add(variable);
            }
        }
    }

    /**
     * 解析节点直到遇到名为 tag 的结束标签。
     *
     * @param xmlPullParser xmlPullParser
     * @param tag           tag
     * @return 是否解析成功
     */
    public boolean parse(XmlPullParser xmlPullParser, String tag) {
        try {
            ArrayList<String> names = new ArrayList<>();
            ArrayList<String> columns = new ArrayList<>();
            ArrayList<String> types = new ArrayList<>();

            xmlPullParser.getAttributeValue(null, "name");
            String uri = xmlPullParser.getAttributeValue(null, "uri");
            // A literal uri takes precedence; with uriFormat, this.uri stays unset until the
            // expression calls onStringExpressionChange on this object.
            if (uri != null) {
                this.uri = uri;
            } else {
                String uriFormat = xmlPullParser.getAttributeValue(null, "uriFormat");
                if (uriFormat != null) {
                    String uriParas = xmlPullParser.getAttributeValue(null, "uriParas");
                    new FormattedExpression(manager, uriFormat, uriParas, this);
                } else {
                    throw new IllegalArgumentException("uriFormat is null!");
                }
            }
            String columnsAttr = xmlPullParser.getAttributeValue(null, "columns");
            if (columnsAttr != null) {
                // Splits on commas without trimming, so "a, b" gives "a" and " b".
                this.columns = columnsAttr.split(",");
            }
            String where = xmlPullParser.getAttributeValue(null, "where");
            // An empty where falls back to whereFormat, formatted into this.where when available.
            if (TextUtils.isEmpty(where)) {
                String whereFormat = xmlPullParser.getAttributeValue(null, "whereFormat");
                where = whereFormat;
                if (!TextUtils.isEmpty(whereFormat)) {
                    String whereParas = xmlPullParser.getAttributeValue(null, "whereParas");
                    // Seeds the field with the raw format so it holds a value even if the listener
                    // has not fired yet.
                    this.where = whereFormat;
                    new FormattedExpression(manager, whereFormat, whereParas,
                            new StringExpression.Listener() {
                                @Override
                                public void onStringExpressionChange(String value) {
                                    ContentProviderBinder.this.where = value;
                                }
                            });
                    where = this.where;
                }
            }
            this.where = where;
            String args = xmlPullParser.getAttributeValue(null, "args");
            if (args != null) {
                this.args = args.split(",");
            }
            String order = xmlPullParser.getAttributeValue(null, "order");
            this.order = order;
            String countParam = xmlPullParser.getAttributeValue(null, "countName");
            // An empty countName leaves the field as it was, which is null on a fresh binder.
            if (!TextUtils.isEmpty(countParam)) {
                this.countName = countParam;
            }
            whereExpression = xmlPullParser.getAttributeValue(null, "whereExp");
            String condition = xmlPullParser.getAttributeValue(null, "condition");

            int eventType = xmlPullParser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        parseVariable(xmlPullParser, names, columns, types);
                        break;
                    case XmlPullParser.END_TAG:
                        // Only the caller's tag, compared case-insensitively, triggers
                        // registration; Variable end tags are passed over.
                        if (tag.equalsIgnoreCase(xmlPullParser.getName())) {
                            manager.registerContentProvider(this.uri, condition,
                                    this.columns, this.where, whereExpression,
                                    this.args, this.order, this.countName,
                                    names.toArray(new String[names.size()]),
                                    columns.toArray(new String[columns.size()]),
                                    types.toArray(new String[types.size()]));
                            return true;
                        }
                        break;
                    default:
                        break;
                }

                eventType = xmlPullParser.next();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsUtils.sendParseFailedEvent(manager.getTracker(), tag, e);
        }

        return false;
    }

    /**
     * 格式化表达式变化时更新 uri。
     *
     * @param value value
     */
    @Override
    public void onStringExpressionChange(String value) {
        // Receives formatted uri values from the expression built in parse for uriFormat; the
        // where expression uses its own listener instead.
        uri = value;
    }
}
