/*
 * Selector input whose Item children list the choices and whose valueIndex attribute picks the
 * default. parseAttributes reads the index first, parseChild collects items in document order, and
 * onParseEnd copies the chosen item's value into value and publishes it. visit is inherited from
 * InputItem and publishes the data string or falls back to that default. toJson adds the index and
 * the item list.
 */
package ralneRia.input;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;

public class SelectorInput extends InputItem {
    /**
     * Items in XML order; index 0 is the first Item tag.
     */
    private final List<SelectorInput.SelectorItem> items = new ArrayList();
    /**
     * Zero when the attribute is missing or not a number.
     */
    private int valueIndex;

    public SelectorInput(ThemeEngine host, String present) {
        super(host, present);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        // The int is boxed, so valueIndex is written for every selector.
        Integer index = this.valueIndex;
        if (index != null) {
            try {
                json.put("valueIndex", index);
            } catch (Exception ignored) {
            }
        }

        // One object per item, each carrying only its non-null fields.
        JSONArray children = new JSONArray();

        for (SelectorInput.SelectorItem item : this.items) {
            JSONObject itemJson = new JSONObject();
            if (item.name != null) {
                try {
                    itemJson.put("name", item.name);
                } catch (Exception ignored) {
                }
            }

            if (item.value != null) {
                try {
                    itemJson.put("value", item.value);
                } catch (Exception ignored) {
                }
            }

            if (item.alias != null) {
                try {
                    itemJson.put("alias", item.alias);
                } catch (Exception ignored) {
                }
            }

            children.put(itemJson);
        }

        try {
            json.put("children", children);
        } catch (Exception ignored) {
        }

        return json;
    }

    @Override
    protected void onParseEnd() {
        // An index past the end, or no items at all, keeps the value attribute. With values
        // "a","b" and valueIndex 1 the default is "b". A negative index throws, and parse then
        // drops the input.
        if (this.valueIndex < this.items.size()) {
            this.value = this.items.get(this.valueIndex).value;
        }

        if (this.value != null) {
            this.putValue(this.name, this.value);
        }

    }

    @Override
    protected void parseChild(XmlPullParser parser, String tagName) {
        // Only Item tags count; other child tags are ignored.
        if ("Item".equalsIgnoreCase(parser.getName())) {
            SelectorItem item = new SelectorInput.SelectorItem();
            item.name = parser.getAttributeValue(null, "name");
            item.value = parser.getAttributeValue(null, "value");
            item.alias = parser.getAttributeValue(null, "alias");
            this.items.add(item);
        }

    }

    @Override
    protected void parseAttributes(XmlPullParser parser, String tagName) throws Exception {
        try {
            // parseInt throws NumberFormatException for a null attribute as well, so a missing
            // valueIndex also becomes 0.
            this.valueIndex = Integer.parseInt(parser.getAttributeValue(null, "valueIndex"));
        } catch (NumberFormatException e) {
            this.valueIndex = 0;
        }

    }

    /**
     * One choice: its name, alias and the value published when it is the default.
     */
    private static class SelectorItem {
        String alias;
        String name;
        String value;

    }
}
