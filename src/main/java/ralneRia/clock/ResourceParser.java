package ralneRia.clock;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;
import ralneRia.transition.ElementParser;

class ResourceParser implements Mapper {
    final ThemeEngine owner;

    ResourceParser(ThemeEngine owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object obj) {
        // A fresh ElementParser parses the tag under the name "Res"; its result is discarded.
        new ElementParser(owner, null, false, null, false).parseElements((XmlPullParser) obj, "Res");
        return null;
    }
}
