package ralneRia.input;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import ralneRia.animation.FileChecker;
import ralneRia.clock.ThemeEngine;
import ralneRia.compat.MultipleExecutor;
import ralneRia.compat.StatisticsUtils;
import ralneRia.compat.Tracker;
import ralneRia.text.ConcatBuilder;
import ralneRia.util.TextBuilder;

/**
 * Holds the inputs parsed from one XML block and applies data JSON to them.
 */
public class InputGroup {
    private final ThemeEngine host;
    private final List<InputItem> inputs;

    public InputGroup(ThemeEngine var1) {
        this.inputs = new ArrayList();
        this.host = var1;
    }

    /**
     * Matches present case-insensitively. An unknown or missing present returns null and the
     * element is skipped. For "text", present keeps the XML spelling.
     */
    private InputItem createInput(String var1) {
        Object var2;
        if ("text".equalsIgnoreCase(var1)) {
            var2 = new InputItem(this.host, var1);
        } else if ("img".equalsIgnoreCase(var1)) {
            var2 = new DateImgInput(this.host, 1);
        } else if ("imgdepth".equalsIgnoreCase(var1)) {
            var2 = new ImageDepthInput(this.host);
        } else if ("date".equalsIgnoreCase(var1)) {
            var2 = new DateImgInput(this.host, 0);
        } else if ("selector".equalsIgnoreCase(var1)) {
            var2 = new SelectorInput(this.host, "selector");
        } else if ("sysconstant".equalsIgnoreCase(var1)) {
            var2 = new SysConstantInput(this.host);
        } else if ("bgselector".equalsIgnoreCase(var1)) {
            var2 = new BgSelectorInput(this.host, "bgselector");
        } else if ("config".equalsIgnoreCase(var1)) {
            var2 = new ConfigInput(this.host);
        } else if ("multiimg".equalsIgnoreCase(var1)) {
            var2 = new MultiImageInput(this.host);
        } else {
            var2 = "goodsimg".equalsIgnoreCase(var1) ? new GoodsImageInput(this.host) : null;
        }

        return (InputItem) var2;
    }

    /**
     * Reads "<dataDir>/input_data/config.json"; for example, "d" becomes
     * "d/input_data/config.json". Returns null for a null dir, a missing file, or a read or parse
     * error.
     */
    public static JSONObject parseInputData(String var0, @NonNull Tracker tracker) {
        // Logged before the null check, so a null dir still shows up in the log.
        tracker.logDebug("InputGroup", "parseInputData dataDir=" + var0);
        if (var0 == null) {
            return null;
        } else {
            if (!var0.endsWith("/")) {
                var0 = ConcatBuilder.concat(var0, "/");
            }

            String var1 = ConcatBuilder.concat(var0, "input_data", "/", "config.json");
            if (!FileChecker.exists(var1)) {
                tracker.logWarn("InputGroup", "parseInputData config file is not exists!");
                return null;
            } else {
                try {
                    String var4;
                    try (BufferedReader var2 = new BufferedReader(new FileReader(var1))) {
                        StringBuilder var3;
                        // Lines are joined with no newline between them.
                        for (var3 = new StringBuilder(); (var4 = var2.readLine()) != null; var3.append(var4)) {
                        }

                        tracker.logDebug("InputGroup", "parseInputData content=" + var3);
                        var4 = var3.toString();
                    }
                    JSONObject var5 = new JSONObject(var4);
                    return var5;
                } catch (Exception var8) {
                    tracker.logWarn("InputGroup", "parseInputData failed! e=" + var8);
                    StatisticsUtils.sendJavaExceptionEvent(tracker, "InputGroup parse failed!", var8, (String) null);
                    return null;
                }
            }
        }
    }

    public static JSONObject loadInputData(ThemeEngine var0) {
        return parseInputData(var0.getResourceDir(), var0.getTracker());
    }

    /**
     * Items are added to the list before data is applied. Preloaded inputData is applied
     * synchronously on the caller's thread; otherwise the file is loaded and applied on a
     * background thread.
     */
    private void onParseEnd(List<InputItem> var1) {
        this.host.logInfo("InputGroup", TextBuilder.start("onParseEnd xmlPath=").append(this.host.resourceDir).append(" realXmlPath=").append(this.host.xmlPath).append(" inputData=").append(this.host.inputData).toString());
        this.inputs.addAll(var1);
        JSONObject var2 = this.host.inputData;
        if (var2 != null) {
            this.visitAll(var2, var1);
        } else {
            // No preloaded data: read it from the theme's folder in the background
            MultipleExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    JSONObject data = InputGroup.loadInputData(InputGroup.this.host);
                    // Only the newly parsed items are visited. visitAll ignores a null result.
                    InputGroup.this.visitAll(data, var1);
                }
            });
        }

    }

    /**
     * Serializes every input collected so far, in parse order.
     */
    public ArrayList<JSONObject> toJsonList() {
        ArrayList<JSONObject> var1 = new ArrayList();

        for (InputItem var2 : this.inputs) {
            JSONObject var4 = var2.toJson();
            if (var4 != null) {
                var1.add(var4);
            }
        }

        return var1;
    }

    /**
     * Reads until the end tag named var2 and returns true there; var2 must be non-null. Reaching
     * end of document or an exception returns false.
     */
    public boolean parse(XmlPullParser var1, String var2) {
        try {
            int var3 = var1.next();
            ArrayList<InputItem> var6 = new ArrayList();

            while (true) {
                while (var3 != 1) {
                    InputItem var5;
                    if (var3 == 2) {
                        String var4 = var1.getName();
                        if ("Input".equalsIgnoreCase(var4)) {
                            var5 = this.createInput(var1.getAttributeValue((String) null, "present"));
                            // parse2 has already consumed up to the Input's own end tag, so next()
                            // resumes after it. Items whose parse2 failed are dropped.
                            if (var5 != null && var5.parse2(var1, var4)) {
                                var6.add(var5);
                            }
                        }

                        var3 = var1.next();
                    } else {
                        if (var3 != 3 || !var2.equalsIgnoreCase(var1.getName())) {
                            var3 = var1.next();
                            continue;
                        }

                        // Nothing is added or visited when the block held no valid Input.
                        if (var6.size() > 0) {
                            this.onParseEnd(var6);
                        }

                        return true;
                    }
                }

                return false;
            }
        } catch (Exception var7) {
            StatisticsUtils.sendParseFailedEvent(this.host.getTracker(), var2, var7);
            return false;
        }
    }

    public void visit(JSONObject var1) {
        // Re-applies data to every input ever added, not just the latest block.
        this.visitAll(var1, this.inputs);
    }

    public void visitAll(JSONObject var1, List<InputItem> var2) {
        if (var1 == null) {
            return;
        }

        for (InputItem var3 : var2) {
            var3.visit(var1);
        }
    }
}
