/*
 * Parses a FloatMenu tag through a new FloatMenuLayout; this mapper keeps no reference to the
 * layout and always returns null.
 */
package ralneRia.clock;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;
import ralneRia.popup2.FloatMenuLayout;

class FloatMenuParser implements Mapper {
    final ThemeEngine engine;

    FloatMenuParser(ThemeEngine engine) {
        this.engine = engine;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        new FloatMenuLayout(engine).parseLayoutElement(parser, "FloatMenu");
        return null;
    }
}
