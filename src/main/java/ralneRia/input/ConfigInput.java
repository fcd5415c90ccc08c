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

/**
 * Input whose variables come from the JSON file named by path. visit and setValue do nothing, so
 * group input data never overrides them.
 */
public class ConfigInput extends InputItem {
    final List<ConfigVariable> variables = new ArrayList();
    String path;

    public ConfigInput(ThemeEngine var1) {
        super(var1, "config");
    }

    @Override
    public JSONObject toJson() {
        JSONObject var1 = super.toJson();
        if (this.path != null) {
            try {
                var1.put("path", this.path);
            } catch (Exception ignored) {
            }
        }

        return var1;
    }

    @Override
    protected void onParseEnd() {
        // Replaces the base hook: the item's own value is not published, and the file is read off
        // the calling thread only when path is set.
        if (this.path != null) {
            MultipleExecutor.execute(new ConfigParseTask(this));
        }

    }

    @Override
    protected void parseChild(XmlPullParser var1, String var2) {
        if ("Variable".equalsIgnoreCase(var2)) {
            // The task argument is not used by the ConfigVariable constructor.
            ConfigVariable var3 = new ConfigVariable(this.host.variableManager, (ConfigParseTask) null);
            boolean var4 = false;
            // this.name is the enclosing Input's name, already read by parse2 before any child is
            // parsed.
            String var5 = this.name;
            var3.name = var1.getAttributeValue((String) null, "name");
            // A Variable without a name is dropped.
            if (!TextUtils.isEmpty(var3.name)) {
                var3.column = var1.getAttributeValue((String) null, "column");
                if (var3.column == null) {
                    var3.column = var3.name;
                }

                // The key is "<input name>.<variable name>". For example, input "cfg" with
                // variable "color" gives "cfg.color".
                var3.key = TextBuilder.start(var5, ".").append(var3.name).toString();
                var3.value = var1.getAttributeValue((String) null, "value");
                var1.getAttributeValue((String) null, "type");
                if (var3.value != null) {
                    // The default is published right away, so the variable has a value before the
                    // file is read, or even if reading fails.
                    var3.setValue(var3.value);
                }

                var4 = true;
            }

            if (var4) {
                this.variables.add(var3);
            }
        }

    }

    @Override
    protected void parseAttributes(XmlPullParser var1, String var2) throws Exception {
        this.path = var1.getAttributeValue((String) null, "path");
    }

    @Override
    public void visit(JSONObject var1) {
    }

    @Override
    public void setValue(String var1) {
    }

    static class ConfigVariable {
        protected VariableManager owner;
        String name;
        String value;
        String key;
        String column;

        ConfigVariable(VariableManager var1, ConfigParseTask var2) {
            this.owner = var1;
        }

        /**
         * Writes under key, never under the bare name.
         */
        public void setValue(String var1) {
            Objects.requireNonNull(this.owner.getTracker());
            if (Logger2.debugEnabled) {
                this.owner.getTracker().logDebug("config.Variable", PathHelper.join(TextBuilder.start("setValue name="), this.key, " value=", var1));
            }

            this.owner.setValue(this.key, var1);
        }
    }
}
