/*
 * Passes each matching tag's parser to the static ThemeEngine.parseDirect, together with the
 * owning engine; apply always returns null.
 */
package ralneRia.clock;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class DirectParser implements Mapper {
    final ThemeEngine engine;

    DirectParser(ThemeEngine engine) {
        this.engine = engine;
    }

    @Override
    public Object apply(Object input) {
        ThemeEngine.parseDirect(this.engine, (XmlPullParser) input);
        return null;
    }
}
