/*
 * Parses an ImageNumber tag into a view from the ImageNumber.create factory and adds it to
 * rootView, and to namedElements under its name.
 */
package ralneRia.clock;

import com.belnevio.engine.lk_view.ElementView;
import com.belnevio.engine.lk_view.ImageNumber;

import ralneRia.element.Mapper;

import org.xmlpull.v1.XmlPullParser;

class ImageNumberParser implements Mapper {

    final ThemeEngine context;

    ImageNumberParser(ThemeEngine context) {
        this.context = context;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        ElementView view = ImageNumber.create(context);
        // Registration happens only after parseElementSafely returns true, and apply returns null
        // either way.
        if (view.parseElementSafely(parser, "ImageNumber")) {
            context.rootView.addElement(view);
            if (view.getName() != null) {
                context.namedElements.put(view.getName(), view);
            }
        }
        return null;
    }
}
