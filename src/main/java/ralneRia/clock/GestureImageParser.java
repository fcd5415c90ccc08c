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
    public Object apply(Object input) {
        // An editing host (the lock preview) hands its matrix listener to the engine first; only
        // then does the image take gestures.
        ElementView elementView = new GestureImageElement(owner, owner.matrixChangeListener, null, owner.clickEnabled);
        // Added to the root view only when parsing succeeds. Registered in namedViews only when it
        // has a name.
        if (elementView.parseElementSafely((XmlPullParser) input, "GestureImage")) {
            owner.rootView.addElement(elementView);
            if (elementView.getName() != null) {
                owner.namedElements.put(elementView.getName(), elementView);
            }
        }
        return null;
    }
}
