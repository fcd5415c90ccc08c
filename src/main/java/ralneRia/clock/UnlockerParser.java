/*
 * Builds a ClickableElement from an Unlocker tag. On success it goes at the front of
 * clickableList, and it is entered in namedElements when it has a name; it is not added to the
 * root view here.
 */
package ralneRia.clock;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;
import ralneRia.layout.ClickableElement;
import ralneRia.layout.TouchBase;

class UnlockerParser implements Mapper {
    final ThemeEngine engine;

    UnlockerParser(ThemeEngine engine) {
        this.engine = engine;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        TouchBase unlocker = new ClickableElement(engine);
        if (unlocker.parseElementSafely(parser, "Unlocker")) {
            engine.clickableManager.clickableList.add(0, unlocker);
            // A nameless unlocker is still clickable but cannot be looked up by name.
            if (unlocker.getName() != null) {
                engine.namedElements.put(unlocker.getName(), unlocker);
            }
        }
        return null;
    }
}
