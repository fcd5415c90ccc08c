/*
 * Builds a WebpImage from a WebpImage tag. Only a successfully parsed image is added to the root
 * view, and a named one is also entered in namedElements.
 */
package ralneRia.clock;

import com.belnevio.engine.lk_view.ElementView;
import com.belnevio.engine.lk_view.WebpImage;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class WebpImageParser implements Mapper {
    final ThemeEngine engine;

    WebpImageParser(ThemeEngine engine) {
        this.engine = engine;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        ElementView view = new WebpImage(engine);
        if (view.parseElementSafely(parser, "WebpImage")) {
            engine.rootView.addElement(view);
            // Without a name the image stays in the root view only.
            if (view.getName() != null) {
                engine.namedElements.put(view.getName(), view);
            }
        }
        return null;
    }
}
