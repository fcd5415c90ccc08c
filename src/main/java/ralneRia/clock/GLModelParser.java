/*
 * When the engine reports GL support, parses a GLModel element from the XmlPullParser into a
 * GL3DModelElementView and attaches it to the engine's root view.
 */
package ralneRia.clock;

import com.belnevio.engine.lk_view.ElementView;
import com.belnevio.engine.lk_view.GL3DModelElementView;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class GLModelParser implements Mapper {
    final ThemeEngine themeEngine;

    GLModelParser(ThemeEngine themeEngine) {
        this.themeEngine = themeEngine;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser xmlPullParser = (XmlPullParser) input;
        ThemeEngine engine = this.themeEngine;
        if (engine.isGLSupported()) {
            ElementView elementView = new GL3DModelElementView(engine);
            // Only a view whose parse reports success is added, and a failed parse is dropped.
            if (elementView.parseElementSafely(xmlPullParser, "GLModel")) {
                engine.rootView.addElement(elementView);
            }
        }
        return null;
    }
}
