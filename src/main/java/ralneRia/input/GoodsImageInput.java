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

public class GoodsImageInput extends InputItem {
    public GoodsImageInput(ThemeEngine host) {
        super(host, "goodsimg");
    }

    @Override
    public void visit(JSONObject data) {
        JSONObject goods = data.optJSONObject(this.name);
        // A missing or non-object entry only logs a warning; nothing is published, not even a
        // default.
        if (goods == null) {
            this.host.logWarn("GoodsImageInput", TextBuilder.start("visit data is null! name=").append(this.name).toString());
        } else {
            String json = goods.toString();
            this.putValue(this.name, json);
            Iterator<String> keys = goods.keys();
            File inputDataDir = new File(this.host.resourceDir, "input_data");

            while (keys.hasNext()) {
                String key = keys.next();
                // Each member's value is read as a string; the key itself becomes the variable
                // name.
                String path = goods.optString(key);
                if ((new File(inputDataDir, path)).exists()) {
                    if (path.startsWith("/")) {
                        path = ConcatBuilder.concat("input_data", path);
                    } else {
                        path = ConcatBuilder.concat("input_data/", path);
                    }
                }

                // Keys are published as they are, not prefixed with the input's name, so they
                // share the namespace with every other variable.
                this.putValue(key, path);
            }
        }

    }
}
