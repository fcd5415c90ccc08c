/*
 * Selector input that also reads outputX and outputY attributes after the selector's own
 * attributes, and adds them to the JSON description when present. On visit it takes the string
 * stored under the input's name. An absent or empty entry republishes the default value. A path
 * that names an existing file under the resource dir's input_data folder is prefixed with that
 * folder before it is published.
 */
package ralneRia.input;

import android.text.TextUtils;

import java.io.File;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.text.ConcatBuilder;

public class BgSelectorInput extends SelectorInput {
    /**
     * Extra attributes read from XML; toJson exports them, and visit does not use them.
     */
    private String outputX;
    private String outputY;

    public BgSelectorInput(ThemeEngine host, String present) {
        super(host, present);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        if (this.outputX != null) {
            try {
                json.put("outputX", this.outputX);
            } catch (Exception ignored) {
            }
        }

        if (this.outputY != null) {
            try {
                json.put("outputY", this.outputY);
            } catch (Exception ignored) {
            }
        }

        return json;
    }

    @Override
    protected void parseAttributes(XmlPullParser parser, String tagName) throws Exception {
        // The selector parsing runs first, so valueIndex and the items are handled exactly as in a
        // plain selector.
        super.parseAttributes(parser, tagName);
        this.outputX = parser.getAttributeValue(null, "outputX");
        this.outputY = parser.getAttributeValue(null, "outputY");
    }

    @Override
    public void visit(JSONObject data) {
        // optString gives "" for a missing key, so a missing key and an empty value take the same
        // fallback.
        String path = data.optString(this.name);
        if (TextUtils.isEmpty(path)) {
            // The fallback is the value attribute, or the selector's chosen item once parsing
            // ends; it is null when neither gave one.
            path = this.value;
            this.putValue(this.name, path);
        } else {
            File inputDataDir = new File(this.host.resourceDir, "input_data");
            // Values naming a file shipped in input_data are made relative to the resource dir
            if ((new File(inputDataDir, path)).exists()) {
                // The slash is added only when the path lacks one, so "a.png" and "/a.png" both
                // get the same input_data prefix.
                if (path.startsWith("/")) {
                    path = ConcatBuilder.concat("input_data", path);
                } else {
                    path = ConcatBuilder.concat("input_data/", path);
                }
            }

            // A path with no matching file under input_data is published unchanged.
            this.putValue(this.name, path);
        }

    }
}
