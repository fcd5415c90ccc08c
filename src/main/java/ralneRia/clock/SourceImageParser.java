/*
 * Parses a SourceImage tag into a ThemeCardSourceImage and registers it in rootView and, when it
 * has a name, in namedElements.
 */
package ralneRia.clock;

import com.belnevio.engine.lk_view.ElementView;
import com.belnevio.engine.lk_view.SourceImageElementView;
import com.belnevio.engine.lk_view.ThemeCardSourceImage;

import java.util.Objects;

import ralneRia.element.Mapper;

import org.xmlpull.v1.XmlPullParser;

class SourceImageParser implements Mapper {

    final ThemeEngine context;

    SourceImageParser(ThemeEngine context) {
        this.context = context;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        // Throws NullPointerException right away when the engine is null, before any view exists.
        Objects.requireNonNull(context);
        int mode = SourceImageElementView.DEFAULT_STATE;
        ElementView view = new ThemeCardSourceImage(context);
        // Registration depends only on parseElementSafely returning true. apply returns null in
        // both cases.
        if (view.parseElementSafely(parser, "SourceImage")) {
            context.rootView.addElement(view);
            if (view.getName() != null) {
                context.namedElements.put(view.getName(), view);
            }
        }
        return null;
    }
}
