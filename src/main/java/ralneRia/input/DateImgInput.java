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

/**
 * One class serves two presents. The switches below test 0 in some methods and 1 in others, so
 * only the kinds InputGroup builds, 0 and 1, behave consistently.
 */
public class DateImgInput extends InputItem {
    public final int kind;
    private String outputX;
    private String outputY;

    // kind 1 is an image input, any other value a date input
    public DateImgInput(ThemeEngine var1, int var2) {
        super(var1, var2 == 1 ? "img" : "date");
        this.kind = var2;
    }

    @Override
    public JSONObject toJson() {
        JSONObject var1;
        switch (this.kind) {
            case 0:
                var1 = super.toJson();
                if (this.outputY != null) {
                    try {
                        var1.put("pattern", this.outputY);
                    } catch (Exception ignored) {
                    }
                }

                return var1;
            default:
                var1 = super.toJson();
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
    }

    @Override
    protected void parseAttributes(XmlPullParser var1, String var2) {
        String var3;
        switch (this.kind) {
            case 0:
                // For dates, outputY keeps the raw pattern attribute that toJson reports. outputX
                // holds the pattern actually used.
                var3 = var1.getAttributeValue((String) null, "pattern");
                this.outputY = var3;
                if (var3 == null) {
                    // HH is the 0–23 hour field, so this pattern needs no am/pm marker.
                    this.outputX = "yyyy-MM-dd@HH:mm";
                } else {
                    this.outputX = var3;
                }

                return;
            default:
                this.outputX = var1.getAttributeValue((String) null, "outputX");
                this.outputY = var1.getAttributeValue((String) null, "outputY");
        }
    }

    @Override
    protected void onParseEnd() {
        switch (this.kind) {
            case 0:
                if (this.value != null) {
                    try {
                        SimpleDateFormat var3 = new SimpleDateFormat(this.outputX, Locale.getDefault());
                        // Converts the default to epoch milliseconds as a decimal string, using
                        // the default locale.
                        String var2 = String.valueOf(var3.parse(this.value).getTime());
                        this.putValue(this.name, var2);
                        return;
                    } catch (Exception var4) {
                        this.host.logInfo("DateInput", "onParseEnd failed! defaultValue=" + this.value + ", e=" + var4);
                    }
                }

                // Reached both when there is no default and when parsing it failed, so the
                // variable is never left unset.
                this.putValue(this.name, "0");
                break;
            default:
                if (this.value != null) {
                    this.putValue(this.name, this.value);
                }
        }

    }

    @Override
    public void visit(JSONObject var1) {
        switch (this.kind) {
            case 1:
                // Same input_data path resolution as BgSelectorInput.
                String var4 = var1.optString(this.name);
                if (TextUtils.isEmpty(var4)) {
                    var4 = this.value;
                    this.putValue(this.name, var4);
                } else {
                    File var3 = new File(this.host.resourceDir, "input_data");
                    if ((new File(var3, var4)).exists()) {
                        if (var4.startsWith("/")) {
                            var4 = ConcatBuilder.concat("input_data", var4);
                        } else {
                            var4 = ConcatBuilder.concat("input_data/", var4);
                        }
                    }

                    this.putValue(this.name, var4);
                }
                return;
            default:
                try {
                    String var2 = var1.getString(this.name);
                    // Data strings are published as given, without conversion to milliseconds.
                    this.putValue(this.name, var2);
                } catch (Exception var5) {
                    this.host.logWarn(TextBuilder.start("Input.").append(this.present).toString(), TextBuilder.start("visit getString failed! name=").append(this.name).append(" e=").append(var5.getMessage()).toString());
                    // The fallback republishes the default as onParseEnd stores it, in
                    // milliseconds.
                    this.onParseEnd();
                }

        }
    }
}
