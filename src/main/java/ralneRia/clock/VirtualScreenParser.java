/*
 * Parses a VirtualScreen tag through a new WidgetLoader; this mapper holds no reference to the
 * loader and always returns null.
 */
package ralneRia.clock;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;
import ralneRia.widget.WidgetLoader;

class VirtualScreenParser implements Mapper {
    final ThemeEngine engine;

    VirtualScreenParser(ThemeEngine engine) {
        this.engine = engine;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        new WidgetLoader(engine).parseWidget(parser, "VirtualScreen");
        return null;
    }
}
