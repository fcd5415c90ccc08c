/*
 * Passes the XmlPullParser and its theme engine to ThemeEngine.parseScreen and returns null, so it
 * is used only for that side effect.
 */
package ralneRia.clock;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class ScreenParseStep implements Mapper {
    final ThemeEngine themeEngine;

    ScreenParseStep(ThemeEngine themeEngine) {
        this.themeEngine = themeEngine;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        ThemeEngine.parseScreen(this.themeEngine, parser);
        return null;
    }
}
