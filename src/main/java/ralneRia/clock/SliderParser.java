/*
 * Builds a plain TouchBase from a Slider tag. On success it goes first into clickableList and,
 * when named, into namedElements.
 */
package ralneRia.clock;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;
import ralneRia.layout.TouchBase;

class SliderParser implements Mapper {
    final ThemeEngine engine;

    SliderParser(ThemeEngine engine) {
        this.engine = engine;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        TouchBase slider = new TouchBase(engine);
        if (slider.parseElementSafely(parser, "Slider")) {
            // Index 0 places this slider ahead of every clickable parsed before it.
            engine.clickableManager.clickableList.add(0, slider);
            if (slider.getName() != null) {
                engine.namedElements.put(slider.getName(), slider);
            }
        }
        return null;
    }
}
