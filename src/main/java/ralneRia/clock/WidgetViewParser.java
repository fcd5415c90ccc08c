/*
 * Builds a WidgetElementView from a WidgetView tag. Only a view that parses successfully is added
 * to the root view, and it is registered by name when a name is present.
 */
package ralneRia.clock;

import com.belnevio.engine.lk_view.ElementView;
import com.belnevio.engine.lk_view.WidgetElementView;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class WidgetViewParser implements Mapper {
    final ThemeEngine engine;

    WidgetViewParser(ThemeEngine engine) {
        this.engine = engine;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        ElementView view = new WidgetElementView(engine);
        if (view.parseElementSafely(parser, "WidgetView")) {
            engine.rootView.addElement(view);
            // Unnamed widget views cannot be looked up through namedElements.
            if (view.getName() != null) {
                engine.namedElements.put(view.getName(), view);
            }
        }
        return null;
    }
}
