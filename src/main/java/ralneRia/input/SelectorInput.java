package ralneRia.input;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;

/**
 * Input with Item children. valueIndex picks which Item's value becomes the default.
 */
public class SelectorInput extends InputItem {
    private final List<SelectorInput.SelectorItem> items = new ArrayList();
    private int valueIndex;

    public SelectorInput(ThemeEngine var1, String var2) {
        super(var1, var2);
    }

    @Override
    public JSONObject toJson() {
        JSONObject var1 = super.toJson();
        // Autoboxed from an int, so this is never null and valueIndex is always written.
        Integer var6 = this.valueIndex;
        if (var6 != null) {
            try {
                var1.put("valueIndex", var6);
            } catch (Exception ignored) {
            }
        }

        JSONArray var2 = new JSONArray();

        for (SelectorInput.SelectorItem var4 : this.items) {
            JSONObject var5 = new JSONObject();
            if (var4.name != null) {
                try {
                    var5.put("name", var4.name);
                } catch (Exception ignored) {
                }
            }

            if (var4.value != null) {
                try {
                    var5.put("value", var4.value);
                } catch (Exception ignored) {
                }
            }

            if (var4.alias != null) {
                try {
                    var5.put("alias", var4.alias);
                } catch (Exception ignored) {
                }
            }

            var2.put(var5);
        }

        try {
            var1.put("children", var2);
        } catch (Exception ignored) {
        }

        return var1;
    }

    @Override
    protected void onParseEnd() {
        // An index past the end, or no items at all, keeps the value attribute. With values
        // "a","b" and valueIndex 1 the default is "b". A negative index throws, and parse2 then
        // drops the input.
        if (this.valueIndex < this.items.size()) {
            this.value = ((SelectorInput.SelectorItem) this.items.get(this.valueIndex)).value;
        }

        if (this.value != null) {
            this.putValue(this.name, this.value);
        }

    }

    @Override
    protected void parseChild(XmlPullParser var1, String var2) {
        // Tags other than Item are ignored. The item fields stay null when their attributes are
        // absent.
        if ("Item".equalsIgnoreCase(var1.getName())) {
            SelectorItem var3 = new SelectorInput.SelectorItem();
            var3.name = var1.getAttributeValue((String) null, "name");
            var3.value = var1.getAttributeValue((String) null, "value");
            var3.alias = var1.getAttributeValue((String) null, "alias");
            this.items.add(var3);
        }

    }

    @Override
    protected void parseAttributes(XmlPullParser var1, String var2) throws Exception {
        try {
            // A missing attribute makes parseInt throw NumberFormatException, so the default index
            // is 0.
            this.valueIndex = Integer.parseInt(var1.getAttributeValue((String) null, "valueIndex"));
        } catch (NumberFormatException var4) {
            this.valueIndex = 0;
        }

    }

    private static class SelectorItem {
        String alias;
        String name;
        String value;

    }
}
