/*
 * Builds a PopupGroup from a PopupGroup tag. On success it joins the root view and groupElements,
 * and it also joins namedElements when it has a name.
 */
package ralneRia.clock;

import com.belnevio.engine.lk_view.GroupElement;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;
import ralneRia.popup2.PopupGroup;

class PopupGroupParser implements Mapper {

    final ThemeEngine engine;

    PopupGroupParser(ThemeEngine engine) {
        this.engine = engine;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        GroupElement group = new PopupGroup(engine);
        if (group.parseElementSafely(parser, "PopupGroup")) {
            engine.rootView.addElement(group);
            engine.groupElements.add(group);
            // Only named popup groups can be found through namedElements.
            if (group.getName() != null) {
                engine.namedElements.put(group.getName(), group);
            }
        }
        return null;
    }
}
