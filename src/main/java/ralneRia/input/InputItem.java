/*
 * Base input and the plain text input: it reads type, alias, name and value from its XML tag and
 * publishes values into host.variableManager. parse reads these attributes and records the type on
 * the variable for name. It then calls the parseAttributes hook, sends nested start tags to
 * parseChild, and at its own end tag calls onParseEnd to publish the default. visit later takes
 * the value for name from a data object and falls back to the default. Subclasses change behaviour
 * by overriding the four hooks and toJson, and all of them publish through putValue.
 */
package ralneRia.input;

import java.util.Objects;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.compat.Logger2;
import ralneRia.compat.StatisticsUtils;
import ralneRia.text.ConcatBuilder;
import ralneRia.util.TextBuilder;

public class InputItem {
    protected final ThemeEngine host;
    /**
     * Kind string given by the constructor; used in JSON output and log tags.
     */
    protected final String present;
    protected String alias;
    /**
     * Variable key this input publishes under, and the key visit looks up in the data.
     */
    protected String name;
    /**
     * Default value from the XML value attribute; subclasses may replace it during parsing.
     */
    protected String value;
    protected String type;

    public InputItem(ThemeEngine host, String present) {
        this.host = host;
        this.present = present;
    }

    /**
     * Only non-null fields are written, and a failing put is ignored, so the object may lack any
     * key.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        if (this.present != null) {
            try {
                json.put("present", this.present);
            } catch (Exception ignored) {
            }
        }

        if (this.type != null) {
            try {
                json.put("type", this.type);
            } catch (Exception ignored) {
            }
        }

        if (this.alias != null) {
            try {
                json.put("alias", this.alias);
            } catch (Exception ignored) {
            }
        }

        if (this.name != null) {
            try {
                json.put("name", this.name);
            } catch (Exception ignored) {
            }
        }

        if (this.value != null) {
            try {
                json.put("value", this.value);
            } catch (Exception ignored) {
            }
        }

        return json;
    }

    /**
     * Hook for extra attributes; called after the common ones are read, so overrides can use name
     * and value.
     */
    protected void parseAttributes(XmlPullParser parser, String tagName) throws Exception {
    }

    /**
     * Hook for each nested start tag; the parser sits on that tag.
     */
    protected void parseChild(XmlPullParser parser, String tagName) {
    }

    protected void onParseEnd() {
        // Without a value attribute nothing is published at parse time.
        if (this.value != null) {
            this.setValue(this.value);
        }

    }

    /**
     * Returns true only when an end tag named tagName is reached. End of document or any exception
     * returns false, and the caller then drops the item.
     */
    public boolean parse(XmlPullParser parser, String tagName) {
        try {
            this.type = parser.getAttributeValue(null, "type");
            this.alias = parser.getAttributeValue(null, "alias");
            this.name = parser.getAttributeValue(null, "name");
            this.value = parser.getAttributeValue(null, "value");
            // The type is recorded on the variable before any value is published for it.
            this.host.variableManager.getOrCreate(this.name).type = this.type;
            this.parseAttributes(parser, tagName);

            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Nested start tags go to parseChild, and end tags with other names are skipped.
                if (event == XmlPullParser.START_TAG) {
                    this.parseChild(parser, parser.getName());
                } else if (event == XmlPullParser.END_TAG && tagName != null && tagName.equalsIgnoreCase(parser.getName())) {
                    this.onParseEnd();
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            // Any exception, including one thrown from a hook, is reported with the tag name and
            // drops the item.
            StatisticsUtils.sendParseFailedEvent(this.host.getTracker(), tagName, e);
            return false;
        }
    }

    /**
     * Accepts any variable name, which lets subclasses publish derived keys besides their own
     * name.
     */
    public void putValue(String variableName, String newValue) {
        // Throws NullPointerException when the host has no tracker, and then no value is stored.
        Objects.requireNonNull(this.host.getTracker());
        if (Logger2.debugEnabled) {
            this.host.logDebug(TextBuilder.start("Input.").append(this.present).toString(), ConcatBuilder.concat("putValue name=", variableName, " value=", newValue));
        }

        this.host.variableManager.setValue(variableName, newValue);
    }

    public void setValue(String newValue) {
        // Subclasses that override setValue cut off this default path; ConfigInput makes it a
        // no-op.
        this.putValue(this.name, newValue);
    }

    public void visit(JSONObject data) {
        try {
            // getString throws for a missing key or a null value, and both take the fallback.
            this.setValue(data.getString(this.name));
        } catch (Exception e) {
            this.host.logWarn(TextBuilder.start("Input.").append(this.present).toString(), TextBuilder.start("visit getString failed! name=").append(this.name).append(" e=").append(e.getMessage()).toString());
            // The fallback may publish null when the XML gave no value attribute.
            this.setValue(this.value);
        }

    }
}
