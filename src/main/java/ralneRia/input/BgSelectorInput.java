package ralneRia.input;

import android.text.TextUtils;

import java.io.File;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.text.ConcatBuilder;

/**
 * Selector whose chosen value may be rewritten into a path under input_data; it also reports the
 * outputX and outputY attributes.
 */
public class BgSelectorInput extends SelectorInput {
    private String outputX;
    private String outputY;

    public BgSelectorInput(ThemeEngine var1, String var2) {
        super(var1, var2);
    }

    @Override
    public JSONObject toJson() {
        JSONObject var1 = super.toJson();
        if (this.outputX != null) {
            try {
                var1.put("outputX", this.outputX);
            } catch (Exception ignored) {
            }
        }

        if (this.outputY != null) {
            try {
                var1.put("outputY", this.outputY);
            } catch (Exception ignored) {
            }
        }

        return var1;
    }

    @Override
    protected void parseAttributes(XmlPullParser var1, String var2) throws Exception {
        super.parseAttributes(var1, var2);
        // An absent attribute stays null, and toJson then leaves that key out.
        this.outputX = var1.getAttributeValue((String) null, "outputX");
        this.outputY = var1.getAttributeValue((String) null, "outputY");
    }

    @Override
    public void visit(JSONObject var1) {
        // optString gives an empty string for a missing key, so a missing entry and an empty one
        // both fall back to the XML default.
        String var2 = var1.optString(this.name);
        if (TextUtils.isEmpty(var2)) {
            var2 = this.value;
            this.putValue((String) this.name, var2);
        } else {
            File var3 = new File(this.host.resourceDir, "input_data");
            // Values naming a file shipped in input_data are made relative to the resource dir
            if ((new File(var3, var2)).exists()) {
                // Either form maps to the same path: "/a.png" and "a.png" both become
                // "input_data/a.png".
                if (var2.startsWith("/")) {
                    var2 = ConcatBuilder.concat("input_data", var2);
                } else {
                    var2 = ConcatBuilder.concat("input_data/", var2);
                }
            }

            this.putValue((String) this.name, var2);
        }

    }
}
