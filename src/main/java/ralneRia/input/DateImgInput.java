/*
 * Input that serves two present types, chosen by kind: kind 1 handles an image path, and kind 0 a
 * date. For a date, the pattern attribute is kept raw in outputY and as the effective pattern in
 * outputX. At parse end the default value is parsed with that pattern into epoch milliseconds and
 * published, with "0" as the fallback. For an image, outputX and outputY are plain attributes, and
 * visit resolves paths under input_data as BgSelectorInput does. InputGroup creates kind 0 for
 * "date" and kind 1 for "img".
 */
package ralneRia.input;

import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.text.ConcatBuilder;
import ralneRia.util.TextBuilder;

public class DateImgInput extends InputItem {
    /**
     * Fixed at construction; every override switches on it.
     */
    public final int kind;
    /**
     * In date mode this holds the pattern in effect: the pattern attribute, or the default when it
     * is absent.
     */
    private String outputX;
    /**
     * In date mode this holds the raw pattern attribute, null when absent.
     */
    private String outputY;

    // kind 1 is an image input, any other value a date input
    public DateImgInput(ThemeEngine host, int kind) {
        super(host, kind == 1 ? "img" : "date");
        this.kind = kind;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json;
        switch (this.kind) {
            case 0:
                json = super.toJson();
                // Only the raw attribute is exported, so a date using the default pattern has no
                // pattern key in its JSON.
                if (this.outputY != null) {
                    try {
                        json.put("pattern", this.outputY);
                    } catch (Exception ignored) {
                    }
                }

                return json;
            default:
                json = super.toJson();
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
    }

    @Override
    protected void parseAttributes(XmlPullParser parser, String tagName) {
        String pattern;
        switch (this.kind) {
            case 0:
                // Read for the date kind instead of outputX and outputY.
                pattern = parser.getAttributeValue(null, "pattern");
                this.outputY = pattern;
                if (pattern == null) {
                    // HH is the 0–23 hour field, so this pattern needs no am/pm marker.
                    this.outputX = "yyyy-MM-dd@HH:mm";
                } else {
                    this.outputX = pattern;
                }

                return;
            default:
                this.outputX = parser.getAttributeValue(null, "outputX");
                this.outputY = parser.getAttributeValue(null, "outputY");
        }
    }

    @Override
    protected void onParseEnd() {
        switch (this.kind) {
            case 0:
                // The default is parsed in the default locale and time zone, and getTime gives
                // milliseconds since the epoch.
                if (this.value != null) {
                    try {
                        SimpleDateFormat format = new SimpleDateFormat(this.outputX, Locale.getDefault());
                        // ParseException from text that does not fit the pattern is caught below.
                        String millis = String.valueOf(format.parse(this.value).getTime());
                        this.putValue(this.name, millis);
                        return;
                    } catch (Exception e) {
                        this.host.logInfo("DateInput", "onParseEnd failed! defaultValue=" + this.value + ", e=" + e);
                    }
                }

                // Reached for a missing default or a failed parse, so the variable never stays
                // unset for a date.
                this.putValue(this.name, "0");
                break;
            default:
                if (this.value != null) {
                    // The image kind publishes its default only when the value attribute is
                    // present.
                    this.putValue(this.name, this.value);
                }
        }

    }

    @Override
    public void visit(JSONObject data) {
        switch (this.kind) {
            case 1:
                String path = data.optString(this.name);
                // optString gives "" for a missing key, which republishes the default path
                // (possibly null).
                if (TextUtils.isEmpty(path)) {
                    path = this.value;
                    this.putValue(this.name, path);
                } else {
                    File inputDataDir = new File(this.host.resourceDir, "input_data");
                    // Only a path naming an existing file under input_data gets the folder prefix;
                    // other paths are published unchanged.
                    if ((new File(inputDataDir, path)).exists()) {
                        if (path.startsWith("/")) {
                            path = ConcatBuilder.concat("input_data", path);
                        } else {
                            path = ConcatBuilder.concat("input_data/", path);
                        }
                    }

                    this.putValue(this.name, path);
                }
                return;
            default:
                try {
                    // Data values are published as given, with no pattern parsing, while the
                    // default is published in milliseconds.
                    String text = data.getString(this.name);
                    this.putValue(this.name, text);
                } catch (Exception e) {
                    this.host.logWarn(TextBuilder.start("Input.").append(this.present).toString(), TextBuilder.start("visit getString failed! name=").append(this.name).append(" e=").append(e.getMessage()).toString());
                    // The fallback republishes the default as onParseEnd stores it, in
                    // milliseconds.
                    this.onParseEnd();
                }

        }
    }
}
