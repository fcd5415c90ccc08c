/*
 * Input that supplies two image paths, a background and a foreground, published under
 * "<name>.background" and "<name>.foreground". Their defaults come from the background and
 * foreground attributes. visit takes each path from the data under the same suffixed key, resolves
 * paths that name existing files under input_data, and falls back to the attribute when the key is
 * empty. outputX and outputY are only exported through toJson.
 */
package ralneRia.input;

import android.text.TextUtils;

import java.io.File;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.text.ConcatBuilder;
import ralneRia.util.PathHelper;

public class ImageDepthInput extends InputItem {
    /**
     * Default background path from XML, published when the data has no background entry.
     */
    private String background;
    /**
     * Default foreground path from XML, published when the data has no foreground entry.
     */
    private String foreground;
    private String outputX;
    private String outputY;

    public ImageDepthInput(ThemeEngine host) {
        super(host, "imgdepth");
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        if (this.background != null) {
            try {
                json.put("background", this.background);
            } catch (Exception ignored) {
            }
        }

        if (this.foreground != null) {
            try {
                json.put("foreground", this.foreground);
            } catch (Exception ignored) {
            }
        }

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
        // The base parseAttributes is empty; the common attributes were already read by
        // InputItem.parse.
        this.background = parser.getAttributeValue(null, "background");
        this.foreground = parser.getAttributeValue(null, "foreground");
        this.outputX = parser.getAttributeValue(null, "outputX");
        this.outputY = parser.getAttributeValue(null, "outputY");
    }

    @Override
    public void visit(JSONObject data) {
        // For an input named "photo" the data key is "photo.background".
        String backgroundPath = data.optString(this.name + ".background");
        File dataDir;
        if (TextUtils.isEmpty(backgroundPath)) {
            // A missing or empty data entry republishes the attribute default, which is null if
            // the XML gave none.
            this.putValue(PathHelper.concat(new StringBuilder(), this.name, ".background"), this.background);
        } else {
            dataDir = new File(this.host.resourceDir, "input_data");
            // Only a path naming an existing file under input_data gets the folder prefix.
            if ((new File(dataDir, backgroundPath)).exists()) {
                if (backgroundPath.startsWith("/")) {
                    backgroundPath = ConcatBuilder.concat("input_data", backgroundPath);
                } else {
                    backgroundPath = ConcatBuilder.concat("input_data/", backgroundPath);
                }
            }

            this.putValue(this.name + ".background", backgroundPath);
        }

        // Handled like the background, independently, so one side can come from data and the other
        // from the default.
        String foregroundPath = data.optString(this.name + ".foreground");
        if (TextUtils.isEmpty(foregroundPath)) {
            this.putValue(PathHelper.concat(new StringBuilder(), this.name, ".foreground"), this.foreground);
        } else {
            File inputDataDir = new File(this.host.resourceDir, "input_data");
            if ((new File(inputDataDir, foregroundPath)).exists()) {
                if (foregroundPath.startsWith("/")) {
                    foregroundPath = ConcatBuilder.concat("input_data", foregroundPath);
                } else {
                    foregroundPath = ConcatBuilder.concat("input_data/", foregroundPath);
                }
            }

            this.putValue(this.name + ".foreground", foregroundPath);
        }

    }
}
