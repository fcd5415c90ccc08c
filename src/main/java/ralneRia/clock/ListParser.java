package ralneRia.clock;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class ListParser implements Mapper {
    final ThemeEngine owner;

    ListParser(ThemeEngine owner) {
        this.owner = owner;
    }

    /**
     * Hands one list tag to ThemeEngine.parseList; always returns null.
     */
    @Override
    public Object apply(Object obj) {
        ThemeEngine.parseList(owner, (XmlPullParser) obj);
        return null;
    }
}
