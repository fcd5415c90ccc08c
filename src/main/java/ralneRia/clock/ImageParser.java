/*
 * Parses an Image tag into an ImageElementView and registers it in rootView and, when it has a
 * name, in namedElements.
 */
package ralneRia.clock;

import com.belnevio.engine.lk_view.ElementView;
import com.belnevio.engine.lk_view.ImageElementView;

import java.util.Objects;

import ralneRia.element.Mapper;

import org.xmlpull.v1.XmlPullParser;

class ImageParser implements Mapper {

    final ThemeEngine context;

    ImageParser(ThemeEngine context) {
        this.context = context;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        // Throws NullPointerException at once if the engine is null, before the view is
        // constructed.
        Objects.requireNonNull(context);
        ElementView view = new ImageElementView(context);
        // A failed parse leaves the view unregistered, and apply returns null in both cases.
        if (view.parseElementSafely(parser, "Image")) {
            context.rootView.addElement(view);
            if (view.getName() != null) {
                context.namedElements.put(view.getName(), view);
            }
        }
        return null;
    }
}
