package ralneRia.clock;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;
import ralneRia.transition.ElementParser;

class ResourceParser implements Mapper {
    final ThemeEngine owner;

    ResourceParser(ThemeEngine owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object input) {
        // A fresh ElementParser parses the tag under the name "Res"; its result is discarded. An
        // editing host's click and matrix listeners (the lock preview's) enable its InputMasks and
        // gesture images, as for the top-level GestureImage.
        new ElementParser(owner, owner.clickListener, owner.clickEnabled, owner.matrixChangeListener, owner.clickEnabled)
                .parseElements((XmlPullParser) input, "Res");
        return null;
    }
}
