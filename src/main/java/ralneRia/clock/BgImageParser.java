/*
 * Builds a BgImageElementView from the current XML tag. Only if parsing succeeds is it attached to
 * the engine's root view and, when it has a name, to the name table.
 */
package ralneRia.clock;

import com.belnevio.engine.lk_view.BgImageElementView;
import com.belnevio.engine.lk_view.ElementView;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class BgImageParser implements Mapper {
    final ThemeEngine owner;

    BgImageParser(ThemeEngine themeEngine) {
        this.owner = themeEngine;
    }

    @Override
    public Object apply(Object input) {
        ElementView bgImageElementView = new BgImageElementView(this.owner);
        if (bgImageElementView.parseElementSafely((XmlPullParser) input, "BgImage")) {
            this.owner.rootView.addElement(bgImageElementView);
            // Unnamed images are still added to the root view but cannot be looked up by name.
            if (bgImageElementView.getName() != null) {
                this.owner.namedElements.put(bgImageElementView.getName(), bgImageElementView);
            }
        }
        return null;
    }
}
