package ralneRia.input;

import android.text.TextUtils;

import java.io.File;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.text.ConcatBuilder;
import ralneRia.util.PathHelper;

/**
 * Publishes two variables, "<name>.background" and "<name>.foreground". Each is read from a flat
 * data key of that exact spelling, with the attribute as the default.
 */
public class ImageDepthInput extends InputItem {
    private String background;
    private String foreground;
    private String outputX;
    private String outputY;

    public ImageDepthInput(ThemeEngine var1) {
        super(var1, "imgdepth");
    }

    @Override
    public JSONObject toJson() {
        JSONObject var1 = super.toJson();
        if (this.background != null) {
            try {
                var1.put("background", this.background);
            } catch (Exception ignored) {
            }
        }

        if (this.foreground != null) {
            try {
                var1.put("foreground", this.foreground);
            } catch (Exception ignored) {
            }
        }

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
        this.background = var1.getAttributeValue((String) null, "background");
        this.foreground = var1.getAttributeValue((String) null, "foreground");
        this.outputX = var1.getAttributeValue((String) null, "outputX");
        this.outputY = var1.getAttributeValue((String) null, "outputY");
    }

    @Override
    public void visit(JSONObject var1) {
        String var2 = var1.optString(this.name + ".background");
        File var4;
        if (TextUtils.isEmpty(var2)) {
            // A missing or empty entry publishes the attribute default, which may be null.
            this.putValue(PathHelper.concat(new StringBuilder(), this.name, ".background"), this.background);
        } else {
            var4 = new File(this.host.resourceDir, "input_data");
            // A value becomes "input_data/<value>" only when that file exists under
            // resourceDir/input_data; otherwise it is stored unchanged.
            if ((new File(var4, var2)).exists()) {
                if (var2.startsWith("/")) {
                    var2 = ConcatBuilder.concat("input_data", var2);
                } else {
                    var2 = ConcatBuilder.concat("input_data/", var2);
                }
            }

            this.putValue(this.name + ".background", var2);
        }

        // The foreground is resolved independently, so one key can come from data while the other
        // falls back.
        String var3 = var1.optString(this.name + ".foreground");
        if (TextUtils.isEmpty(var3)) {
            this.putValue(PathHelper.concat(new StringBuilder(), this.name, ".foreground"), this.foreground);
        } else {
            File var6 = new File(this.host.resourceDir, "input_data");
            if ((new File(var6, var3)).exists()) {
                if (var3.startsWith("/")) {
                    var3 = ConcatBuilder.concat("input_data", var3);
                } else {
                    var3 = ConcatBuilder.concat("input_data/", var3);
                }
            }

            this.putValue(this.name + ".foreground", var3);
        }

    }
}
