/*
 * Fetches two XML payloads from a provider through RusUtils, each named by a list key and a
 * version key, and passes each non-empty one to its parser. The package list goes to
 * parseAppWhitelist as a string. The common config is fed through an XmlPullParser to
 * parseIntentWhitelist. Parser and I/O errors for the common config are logged, so run does not
 * throw for them. A null context makes run do nothing.
 */
package ralneRia.rus;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import com.belnevio.engine.rus.RusUtils;

import ralneRia.compat.Logger2;
import ralneRia.util.TextBuilder;

public class RusUpdateRunnable implements Runnable {
    private Context context;

    public RusUpdateRunnable(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        if (this.context != null) {
            // A null or empty result skips the first parse and moves on to the common config.
            String content = RusUtils.getXmlFromProvider(this.context, "app_uiengine_compat_package_list", "rus_version_key");
            Logger2.getInstance().debug("RusUpdateRunnable", "xmlValue: " + content);
            if (!(content == null || content.isEmpty())) {
                RusUtils.parseAppWhitelist(this.context, content);
            }
            String commonConfig = RusUtils.getXmlFromProvider(this.context, "app_uiengine_common_config", "rus_common_cfg_version_key");
            Logger2.getInstance().debug("RusUpdateRunnable", "commonConfig: " + commonConfig);
            if (!TextUtils.isEmpty(commonConfig)) {
                Context configContext = this.context;
                if (!TextUtils.isEmpty(commonConfig)) {
                    // try-with-resources closes the reader on every path, and setInput must come
                    // before parseIntentWhitelist walks the events.
                    try (StringReader reader = new StringReader(commonConfig)) {
                        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                        parser.setInput(reader);
                        RusUtils.parseIntentWhitelist(configContext, parser);
                    } catch (XmlPullParserException e) {
                        Logger2.getInstance().error("RusUtils",
                                TextBuilder.create("parseCommonConfig XmlPullParserException ").append(e.getMessage()).toString());
                    } catch (IOException e) {
                        Logger2.getInstance().error("RusUtils",
                                TextBuilder.create("parseCommonConfig IOException ").append(e.getMessage()).toString());
                    }
                }
            }
        }
    }
}
