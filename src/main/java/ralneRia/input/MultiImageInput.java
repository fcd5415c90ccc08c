package ralneRia.input;

import java.io.File;
import java.util.Iterator;

import org.json.JSONObject;

import ralneRia.clock.ThemeEngine;
import ralneRia.text.ConcatBuilder;
import ralneRia.util.TextBuilder;

public class MultiImageInput extends InputItem {
    public MultiImageInput(ThemeEngine var1) {
        super(var1, "multiimg");
    }

    @Override
    public void visit(JSONObject var1) {
        JSONObject var2 = var1.optJSONObject(this.name);
        if (var2 == null) {
            this.host.logWarn("MultiImageInput", TextBuilder.start("visit data is null! name=").append(this.name).toString());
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

                this.putValue(var6, var7);
            }
        }

    }
}
