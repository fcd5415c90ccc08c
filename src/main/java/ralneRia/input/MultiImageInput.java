/*
 * Publishes a JSON object of named image paths from the input data. The whole object is stored as
 * text under the input's name. Then each key becomes its own variable, with paths that name
 * existing files under input_data prefixed with that folder.
 */
package ralneRia.input;

import java.io.File;
import java.util.Iterator;

import org.json.JSONObject;

import ralneRia.clock.ThemeEngine;
import ralneRia.text.ConcatBuilder;
import ralneRia.util.TextBuilder;

public class MultiImageInput extends InputItem {
    public MultiImageInput(ThemeEngine host) {
        super(host, "multiimg");
    }

    @Override
    public void visit(JSONObject data) {
        JSONObject images = data.optJSONObject(this.name);
        // A missing or non-object entry only logs a warning; nothing is published, not even a
        // default.
        if (images == null) {
            this.host.logWarn("MultiImageInput", TextBuilder.start("visit data is null! name=").append(this.name).toString());
        } else {
            String json = images.toString();
            this.putValue(this.name, json);
            // Each member's value is read as a string; the key itself becomes the variable name.
            Iterator<String> keys = images.keys();
            File inputDataDir = new File(this.host.resourceDir, "input_data");

            while (keys.hasNext()) {
                String key = keys.next();
                String path = images.optString(key);
                // Only a path naming an existing file under input_data gets the folder prefix;
                // other values pass unchanged.
                if ((new File(inputDataDir, path)).exists()) {
                    if (path.startsWith("/")) {
                        path = ConcatBuilder.concat("input_data", path);
                    } else {
                        path = ConcatBuilder.concat("input_data/", path);
                    }
                }

                // Keys are published without the input's name as prefix, so they can overwrite
                // other variables of the same name.
                this.putValue(key, path);
            }
        }

    }
}
