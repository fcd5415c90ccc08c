/*
 * Builds a FloatGroup from a FloatGroup tag. On success it is added to the root view and to
 * groupElements, and also to namedElements when it has a name.
 */
package ralneRia.clock;

import com.belnevio.engine.lk_view.GroupElement;
import com.belnevio.engine.lk_view.floating.FloatGroup;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class FloatGroupParser implements Mapper {
    final ThemeEngine engine;

    FloatGroupParser(ThemeEngine engine) {
        this.engine = engine;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        GroupElement group = new FloatGroup(engine);
        if (group.parseElementSafely(parser, "FloatGroup")) {
            engine.rootView.addElement(group);
            // groupElements holds group containers apart from the flat root view's element list.
            engine.groupElements.add(group);
            if (group.getName() != null) {
                engine.namedElements.put(group.getName(), group);
            }
        }
        return null;
    }
}
