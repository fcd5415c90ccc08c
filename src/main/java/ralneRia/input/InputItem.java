package ralneRia.input;

import java.util.Objects;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.compat.Logger2;
import ralneRia.compat.StatisticsUtils;
import ralneRia.text.ConcatBuilder;
import ralneRia.util.TextBuilder;

/**
 * Base input. It reads type, alias, name and value from an Input element and publishes values into
 * the host's variableManager under name; subclasses override the hooks below.
 */
public class InputItem {
    protected final ThemeEngine host;
    protected final String present;
    protected String alias;
    protected String name;
    protected String value;
    protected String type;

    public InputItem(ThemeEngine var1, String var2) {
        this.host = var1;
        this.present = var2;
    }

    public JSONObject toJson() {
        JSONObject var1 = new JSONObject();
        if (this.present != null) {
            try {
                var1.put("present", this.present);
            } catch (Exception ignored) {
            }
        }

        if (this.type != null) {
            try {
                var1.put("type", this.type);
            } catch (Exception ignored) {
            }
        }

        if (this.alias != null) {
            try {
                var1.put("alias", this.alias);
            } catch (Exception ignored) {
            }
        }

        if (this.name != null) {
            try {
                var1.put("name", this.name);
            } catch (Exception ignored) {
            }
        }

        if (this.value != null) {
            try {
                var1.put("value", this.value);
            } catch (Exception ignored) {
            }
        }

        return var1;
    }

    /**
     * Hook for subclass attributes, called after the common ones are read.
     */
    protected void parseAttributes(XmlPullParser var1, String var2) throws Exception {
    }

    protected void parseChild(XmlPullParser var1, String var2) {
    }

    /**
     * Publishes the XML default, if there is one, once the closing tag has been reached.
     */
    protected void onParseEnd() {
        if (this.value != null) {
            this.setValue(this.value);
        }

    }

    /**
     * Returns true only when an end tag named var2 is reached. End of document or any exception
     * returns false, and the caller then drops the item.
     */
    public boolean parse2(XmlPullParser var1, String var2) {
        try {
            this.type = var1.getAttributeValue((String) null, "type");
            this.alias = var1.getAttributeValue((String) null, "alias");
            this.name = var1.getAttributeValue((String) null, "name");
            this.value = var1.getAttributeValue((String) null, "value");
            // The type is recorded on the variable before subclass parsing, so it stays set even
            // if parsing fails later.
            this.host.variableManager.getOrCreate(this.name).type = this.type;
            this.parseAttributes(var1, var2);

            for (int var4 = var1.next(); var4 != 1; var4 = var1.next()) {
                // 2, 3 and 1 are XmlPullParser START_TAG, END_TAG and END_DOCUMENT. Nested start
                // tags go to parseChild, and end tags with other names are skipped.
                if (var4 == 2) {
                    this.parseChild(var1, var1.getName());
                } else if (var4 == 3 && var2 != null && var2.equalsIgnoreCase(var1.getName())) {
                    this.onParseEnd();
                    return true;
                }
            }

            return false;
        } catch (Exception var5) {
            StatisticsUtils.sendParseFailedEvent(this.host.getTracker(), var2, var5);
            return false;
        }
    }

    public void putValue(String var1, String var2) {
        // Throws when the host has no tracker, even with debug logging off.
        Objects.requireNonNull(this.host.getTracker());
        if (Logger2.debugEnabled) {
            this.host.logDebug(TextBuilder.start("Input.").append(this.present).toString(), ConcatBuilder.concat("putValue name=", var1, " value=", var2));
        }

        this.host.variableManager.setValue(var1, var2);
    }

    public void setValue(String var1) {
        this.putValue(this.name, var1);
    }

    public void visit(JSONObject var1) {
        try {
            // getString throws when the key is missing, and the XML default, possibly null, is
            // published instead.
            this.setValue(var1.getString(this.name));
        } catch (Exception var3) {
            this.host.logWarn(TextBuilder.start("Input.").append(this.present).toString(), TextBuilder.start("visit getString failed! name=").append(this.name).append(" e=").append(var3.getMessage()).toString());
            this.setValue(this.value);
        }

    }
}
