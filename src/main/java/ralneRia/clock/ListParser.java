/*
 * Mapper that casts its input to an XmlPullParser and hands it to ThemeEngine.parseList for the
 * owning engine; it always returns null.
 */
package ralneRia.clock;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class ListParser implements Mapper {
    final ThemeEngine owner;

    ListParser(ThemeEngine owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object input) {
        ThemeEngine.parseList(owner, (XmlPullParser) input);
        return null;
    }
}
