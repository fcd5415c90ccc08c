/*
 * Adapts the engine's attribute parsing to the Mapper interface. apply casts its input to an
 * XmlPullParser, passes it to ThemeEngine.parseAttribute and always returns null.
 */
package ralneRia.clock;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class AttributeParser implements Mapper {
    final ThemeEngine owner;

    AttributeParser(ThemeEngine owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object input) {
        ThemeEngine.parseAttribute(owner, (XmlPullParser) input);
        return null;
    }
}
