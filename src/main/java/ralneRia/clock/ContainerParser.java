package ralneRia.clock;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class ContainerParser implements Mapper {
    final ThemeEngine owner;

    ContainerParser(ThemeEngine owner) {
        this.owner = owner;
    }

    /**
     * Hands one container tag to ThemeEngine.parseContainer; always returns null.
     */
    @Override
    public Object apply(Object input) {
        ThemeEngine.parseContainer(owner, (XmlPullParser) input);
        return null;
    }
}
