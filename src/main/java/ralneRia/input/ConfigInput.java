/*
 * Config input that declares named variables in XML and fills them from a JSON file named by its
 * path attribute. Each Variable child becomes a ConfigVariable keyed "<input name>.<variable
 * name>", with a column (the JSON key to read) that defaults to the variable name. A variable's
 * value attribute is applied as soon as it is parsed. When parsing ends with a path set, a
 * ConfigParseTask is handed to MultipleExecutor and later sets each variable from the file. visit
 * and setValue do nothing, so data maps never change these variables.
 */
package ralneRia.input;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.compat.Logger2;
import ralneRia.compat.MultipleExecutor;
import ralneRia.util.PathHelper;
import ralneRia.provider.VariableManager;
import ralneRia.util.TextBuilder;

public class ConfigInput extends InputItem {
    /**
     * Filled during parsing and read by ConfigParseTask's main-thread runnable; add to it only
     * before onParseEnd schedules the task.
     */
    final List<ConfigVariable> variables = new ArrayList();
    /**
     * Appended to host.resourceDir by plain string concatenation in ConfigParseTask, so the
     * separator between them must come from one of the two.
     */
    String path;

    public ConfigInput(ThemeEngine host) {
        super(host, "config");
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        if (this.path != null) {
            try {
                json.put("path", this.path);
            } catch (Exception ignored) {
            }
        }

        return json;
    }

    @Override
    protected void onParseEnd() {
        // Without a path no file is read, and the variables keep the defaults set in parseChild.
        if (this.path != null) {
            MultipleExecutor.execute(new ConfigParseTask(this));
        }

    }

    @Override
    protected void parseChild(XmlPullParser parser, String tagName) {
        if ("Variable".equalsIgnoreCase(tagName)) {
            // The task argument is not stored by the constructor, so null is passed here.
            ConfigVariable variable = new ConfigVariable(this.host.variableManager, null);
            boolean named = false;
            // this.name is the enclosing Input's name, already read by parse before any child is
            // parsed.
            String inputName = this.name;
            variable.name = parser.getAttributeValue(null, "name");
            if (!TextUtils.isEmpty(variable.name)) {
                variable.column = parser.getAttributeValue(null, "column");
                if (variable.column == null) {
                    // With no column attribute, a variable named "color" reads the JSON key
                    // "color".
                    variable.column = variable.name;
                }

                // For an input named "cfg" and a variable "color" the published key is
                // "cfg.color".
                variable.key = TextBuilder.start(inputName, ".").append(variable.name).toString();
                variable.value = parser.getAttributeValue(null, "value");
                parser.getAttributeValue(null, "type");
                if (variable.value != null) {
                    // The default is published at once, so the key holds a value before the file
                    // is read, and it keeps it if the read fails.
                    variable.setValue(variable.value);
                }

                named = true;
            }

            // A Variable with no name or an empty name is dropped and never set.
            if (named) {
                this.variables.add(variable);
            }
        }

    }

    @Override
    protected void parseAttributes(XmlPullParser parser, String tagName) throws Exception {
        // The base parseAttributes is empty, so skipping super loses nothing.
        this.path = parser.getAttributeValue(null, "path");
    }

    @Override
    public void visit(JSONObject data) {
    }

    @Override
    public void setValue(String newValue) {
    }

    /**
     * One declared variable: its full key, the JSON column it reads and its optional default
     * value.
     */
    static class ConfigVariable {
        protected VariableManager owner;
        String name;
        String value;
        String key;
        String column;

        ConfigVariable(VariableManager owner, ConfigParseTask task) {
            this.owner = owner;
        }

        public void setValue(String newValue) {
            // Throws NullPointerException when the manager has no tracker, before any value is
            // set.
            Objects.requireNonNull(this.owner.getTracker());
            if (Logger2.debugEnabled) {
                this.owner.getTracker().logDebug("config.Variable", PathHelper.join(TextBuilder.start("setValue name="), this.key, " value=", newValue));
            }

            // Writes under the combined key, not the bare name.
            this.owner.setValue(this.key, newValue);
        }
    }
}
