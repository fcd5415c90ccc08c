/*
 * Passes each attribute tag's parser to the static ThemeEngine.parseAttribute, along with the
 * owning engine; apply always returns null.
 */
package ralneRia.clock;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class AttributeParser2 implements Mapper {
    final ThemeEngine engine;

    AttributeParser2(ThemeEngine engine) {
        this.engine = engine;
    }

    @Override
    public Object apply(Object input) {
        ThemeEngine.parseAttribute(this.engine, (XmlPullParser) input);
        return null;
    }
}
