/*
 * Builds a TimeView from a Time tag. Only a successfully parsed view is added to the root view,
 * and a named one is also entered in namedElements.
 */
package ralneRia.clock;

import com.belnevio.engine.lk_view.ElementView;
import com.belnevio.engine.lk_view.TimeView;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class TimeViewParser implements Mapper {
    final ThemeEngine engine;

    TimeViewParser(ThemeEngine engine) {
        this.engine = engine;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        ElementView view = new TimeView(engine);
        if (view.parseElementSafely(parser, "Time")) {
            engine.rootView.addElement(view);
            // An unnamed time view is kept in the root view only.
            if (view.getName() != null) {
                engine.namedElements.put(view.getName(), view);
            }
        }
        return null;
    }
}
