package ralneRia.input;

import java.io.File;
import java.util.Iterator;

import org.json.JSONObject;

import ralneRia.clock.ThemeEngine;
import ralneRia.text.ConcatBuilder;
import ralneRia.util.TextBuilder;

/**
 * The data entry must be a JSON object. The whole object is stored under name as JSON text, and
 * each member is stored separately.
 */
public class GoodsImageInput extends InputItem {
    public GoodsImageInput(ThemeEngine var1) {
        super(var1, "goodsimg");
    }

    @Override
    public void visit(JSONObject var1) {
        JSONObject var2 = var1.optJSONObject(this.name);
        if (var2 == null) {
            // A missing or non-object entry leaves every variable untouched.
            this.host.logWarn("GoodsImageInput", TextBuilder.start("visit data is null! name=").append(this.name).toString());
        } else {
            String var3 = var2.toString();
            this.putValue(this.name, var3);
            Iterator var4 = var2.keys();
            File var5 = new File(this.host.resourceDir, "input_data");

            while (var4.hasNext()) {
                String var6 = (String) var4.next();
                String var7 = var2.optString(var6);
                if ((new File(var5, var7)).exists()) {
                    if (var7.startsWith("/")) {
                        var7 = ConcatBuilder.concat("input_data", var7);
                    } else {
                        var7 = ConcatBuilder.concat("input_data/", var7);
                    }
                }

                // Member keys become variable names as they are, without the input's name as
                // prefix.
                this.putValue(var6, var7);
            }
        }

    }
}
