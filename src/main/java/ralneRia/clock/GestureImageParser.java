package ralneRia.clock;

import com.belnevio.engine.lk_view.ElementView;
import com.belnevio.gesture.GestureImageElement;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class GestureImageParser implements Mapper {
    final ThemeEngine owner;

    GestureImageParser(ThemeEngine owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object obj) {
        ElementView elementView = new GestureImageElement(owner, null, null, false);
        // Added to the root view only when parsing succeeds. Registered in namedViews only when it
        // has a name.
        if (elementView.parseElementSafely((XmlPullParser) obj, "GestureImage")) {
            owner.rootView.addElement(elementView);
            if (elementView.getName() != null) {
                owner.namedElements.put(elementView.getName(), elementView);
            }
        }
        return null;
    }
}
