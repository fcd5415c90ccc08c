/*
 * Builds a CheckBoxElementView from a CheckBox tag. Only a view that parses successfully is added
 * to the engine's root view, and it is also entered in namedElements when it carries a name.
 */
package ralneRia.clock;

import com.belnevio.engine.lk_view.CheckBoxElementView;
import com.belnevio.engine.lk_view.ElementView;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class CheckBoxParser implements Mapper {
    final ThemeEngine engine;

    CheckBoxParser(ThemeEngine engine) {
        this.engine = engine;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        ElementView view = new CheckBoxElementView(engine);
        if (view.parseElementSafely(parser, "CheckBox")) {
            engine.rootView.addElement(view);
            // An unnamed check box stays in the root view but cannot be found through
            // namedElements.
            if (view.getName() != null) {
                engine.namedElements.put(view.getName(), view);
            }
        }
        return null;
    }
}
