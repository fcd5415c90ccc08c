/*
 * Mapper that parses a ViewFlipper XML element and, if the parse succeeds, adds it to the engine's
 * root view. A named element is also registered in namedElements. apply always returns null.
 */
package ralneRia.clock;

import com.belnevio.engine.lk_view.ElementView;
import com.belnevio.engine.lk_view.ViewFlipperElementView;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class ViewFlipperParser implements Mapper {
    final ThemeEngine screen;

    ViewFlipperParser(ThemeEngine screen) {
        this.screen = screen;
    }

    @Override // ralneRia.element.Mapper
    public Object apply(Object input) {
        ElementView element = new ViewFlipperElementView(this.screen);
        if (element.parseElementSafely((XmlPullParser) input, "ViewFlipper")) {
            this.screen.rootView.addElement(element);
            // Unnamed flippers are still added to the root view but cannot be looked up by name.
            if (element.getName() != null) {
                this.screen.namedElements.put(element.getName(), element);
            }
        }
        return null;
    }
}
