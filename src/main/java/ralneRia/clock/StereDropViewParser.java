/*
 * Parses a StereDropView tag into a StereDropView and registers it with the shared ThemeEngine.
 */
package ralneRia.clock;

import com.belnevio.engine.lk_drop.StereDropView;
import com.belnevio.engine.lk_view.ElementView;

import ralneRia.element.Mapper;

import org.xmlpull.v1.XmlPullParser;

class StereDropViewParser implements Mapper {

    final ThemeEngine context;

    StereDropViewParser(ThemeEngine context) {
        this.context = context;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        ElementView view = new StereDropView(context);
        // The view joins rootView, and namedElements if it has a name, only when
        // parseElementSafely returns true. apply always returns null.
        if (view.parseElementSafely(parser, "StereDropView")) {
            context.rootView.addElement(view);
            if (view.getName() != null) {
                context.namedElements.put(view.getName(), view);
            }
        }
        return null;
    }
}
