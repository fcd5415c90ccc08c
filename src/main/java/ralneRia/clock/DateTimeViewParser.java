/*
 * Builds a DateTimeView from a DateTime tag. Only a successfully parsed view is added to the root
 * view, and it is entered in namedElements only when it has a name.
 */
package ralneRia.clock;

import com.belnevio.engine.lk_view.DateTimeView;
import com.belnevio.engine.lk_view.ElementView;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class DateTimeViewParser implements Mapper {
    final ThemeEngine engine;

    DateTimeViewParser(ThemeEngine engine) {
        this.engine = engine;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        ElementView view = new DateTimeView(engine);
        if (view.parseElementSafely(parser, "DateTime")) {
            engine.rootView.addElement(view);
            // Without a name the view is still in the root view but cannot be looked up by name.
            if (view.getName() != null) {
                engine.namedElements.put(view.getName(), view);
            }
        }
        return null;
    }
}
