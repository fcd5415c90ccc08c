/*
 * Parses a block of Input tags into InputItem subclasses, chosen by each tag's present attribute.
 * Items whose own parse succeeds are collected. When the block's end tag is reached they go to
 * onParseEnd, which stores them and feeds them data. That data is the engine's preloaded
 * inputData, or input_data/config.json under the resource dir, read on an executor task when none
 * is preloaded. visit later reapplies a new data object to every stored input, and toJsonList
 * exports their descriptions.
 */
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

public class InputGroup {
    private final ThemeEngine host;
    /**
     * Grows only in onParseEnd, once per successful parse call with at least one item.
     */
    private final List<InputItem> inputs;

    public InputGroup(ThemeEngine host) {
        this.inputs = new ArrayList();
        this.host = host;
    }

    /**
     * Matching ignores case; a null or unknown present returns null, and parse then skips the tag.
     */
    private InputItem createInput(String present) {
        InputItem input;
        if ("text".equalsIgnoreCase(present)) {
            // "text" keeps the present string as written, while other kinds store a fixed
            // lowercase name.
            input = new InputItem(this.host, present);
        } else if ("img".equalsIgnoreCase(present)) {
            input = new DateImgInput(this.host, 1);
        } else if ("imgdepth".equalsIgnoreCase(present)) {
            input = new ImageDepthInput(this.host);
        } else if ("date".equalsIgnoreCase(present)) {
            input = new DateImgInput(this.host, 0);
        } else if ("selector".equalsIgnoreCase(present)) {
            input = new SelectorInput(this.host, "selector");
        } else if ("sysconstant".equalsIgnoreCase(present)) {
            input = new SysConstantInput(this.host);
        } else if ("bgselector".equalsIgnoreCase(present)) {
            input = new BgSelectorInput(this.host, "bgselector");
        } else if ("config".equalsIgnoreCase(present)) {
            input = new ConfigInput(this.host);
        } else if ("multiimg".equalsIgnoreCase(present)) {
            input = new MultiImageInput(this.host);
        } else {
            input = "goodsimg".equalsIgnoreCase(present) ? new GoodsImageInput(this.host) : null;
        }

        return input;
    }

    /**
     * Returns null for a null dir, a missing file, or any read or parse failure, so callers must
     * handle null.
     */
    public static JSONObject parseInputData(String dataDir, @NonNull Tracker tracker) {
        tracker.logDebug("InputGroup", "parseInputData dataDir=" + dataDir);
        if (dataDir == null) {
            return null;
        } else {
            if (!dataDir.endsWith("/")) {
                // "/t" becomes "/t/", giving "/t/input_data/config.json" below.
                dataDir = ConcatBuilder.concat(dataDir, "/");
            }

            String configPath = ConcatBuilder.concat(dataDir, "input_data", "/", "config.json");
            if (!FileChecker.exists(configPath)) {
                tracker.logWarn("InputGroup", "parseInputData config file is not exists!");
                return null;
            } else {
                try {
                    String text;
                    try (BufferedReader reader = new BufferedReader(new FileReader(configPath))) {
                        StringBuilder content;
                        // Lines are joined without their breaks before parsing.
                        for (content = new StringBuilder(); (text = reader.readLine()) != null; content.append(text)) {
                        }

                        tracker.logDebug("InputGroup", "parseInputData content=" + content);
                        text = content.toString();
                    }
                    // Parsing happens after the reader is closed; a JSONException lands in the
                    // catch below.
                    return new JSONObject(text);
                } catch (Exception e) {
                    tracker.logWarn("InputGroup", "parseInputData failed! e=" + e);
                    StatisticsUtils.sendJavaExceptionEvent(tracker, "InputGroup parse failed!", e, null);
                    return null;
                }
            }
        }
    }

    public static JSONObject loadInputData(ThemeEngine engine) {
        // Reads from the engine's own resource dir and reports through its tracker.
        return parseInputData(engine.getResourceDir(), engine.getTracker());
    }

    /**
     * Only the items from this parse call are stored and visited; inputs from earlier groups are
     * not revisited.
     */
    private void onParseEnd(List<InputItem> parsedItems) {
        this.host.logInfo("InputGroup", TextBuilder.start("onParseEnd xmlPath=").append(this.host.resourceDir).append(" realXmlPath=").append(this.host.xmlPath).append(" inputData=").append(this.host.inputData).toString());
        this.inputs.addAll(parsedItems);
        JSONObject inputData = this.host.inputData;
        if (inputData != null) {
            // Preloaded data is applied at once, on the thread that is parsing.
            this.visitAll(inputData, parsedItems);
        } else {
            // No preloaded data: read it from the theme's folder in the background
            MultipleExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    JSONObject data = InputGroup.loadInputData(InputGroup.this.host);
                    // If loading returned null, visitAll does nothing and the inputs keep the
                    // defaults set in their own onParseEnd.
                    InputGroup.this.visitAll(data, parsedItems);
                }
            });
        }

    }

    /**
     * Descriptions come out in the order the inputs were stored.
     */
    public ArrayList<JSONObject> toJsonList() {
        ArrayList<JSONObject> jsonList = new ArrayList();

        for (InputItem input : this.inputs) {
            JSONObject json = input.toJson();
            if (json != null) {
                jsonList.add(json);
            }
        }

        return jsonList;
    }

    /**
     * Reads until the end tag named tagName and returns true there; tagName must be non-null. Reaching
     * end of document or an exception returns false.
     */
    public boolean parse(XmlPullParser parser, String tagName) {
        try {
            // The first next() moves past the group's own start tag.
            int event = parser.next();
            ArrayList<InputItem> parsedItems = new ArrayList();

            while (true) {
                while (event != XmlPullParser.END_DOCUMENT) {
                    InputItem input;
                    if (event == XmlPullParser.START_TAG) {
                        String childTag = parser.getName();
                        if ("Input".equalsIgnoreCase(childTag)) {
                            // Tags that are not Input are not skipped as a subtree, so an Input
                            // nested inside them is still found.
                            input = this.createInput(parser.getAttributeValue(null, "present"));
                            // InputItem.parse has already consumed up to the Input's own end tag, so next()
                            // resumes after it. Items whose parse failed are dropped.
                            if (input != null && input.parse(parser, childTag)) {
                                parsedItems.add(input);
                            }
                        }

                        event = parser.next();
                    } else {
                        // Text, other tags' end tags and other events are passed over until the
                        // group's own end tag.
                        if (event != XmlPullParser.END_TAG || !tagName.equalsIgnoreCase(parser.getName())) {
                            event = parser.next();
                            continue;
                        }

                        // An empty group stores nothing and loads no data.
                        if (parsedItems.size() > 0) {
                            this.onParseEnd(parsedItems);
                        }

                        return true;
                    }
                }

                // Reaching end of document without the end tag drops every item parsed so far.
                return false;
            }
        } catch (Exception e) {
            // A parser error also drops the collected items, and the failure is reported under the
            // group's tag name.
            StatisticsUtils.sendParseFailedEvent(this.host.getTracker(), tagName, e);
            return false;
        }
    }

    public void visit(JSONObject data) {
        // Data applies to every stored input, in storage order; null data is ignored.
        this.visitAll(data, this.inputs);
    }

    /**
     * Each input decides for itself how to read the data and what fallback to use.
     */
    public void visitAll(JSONObject data, List<InputItem> items) {
        if (data == null) {
            return;
        }

        for (InputItem input : items) {
            input.visit(data);
        }
    }
}
