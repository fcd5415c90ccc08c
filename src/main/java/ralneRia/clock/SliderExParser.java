/*
 * Builds a SliderEx from a SliderEx tag. On success it becomes a clickable at the front of
 * clickableList, and it is registered by name if it has one.
 */
package ralneRia.clock;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;
import ralneRia.layout.SliderEx;
import ralneRia.layout.TouchBase;

class SliderExParser implements Mapper {
    final ThemeEngine engine;

    SliderExParser(ThemeEngine engine) {
        this.engine = engine;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        TouchBase slider = new SliderEx(engine);
        if (slider.parseElementSafely(parser, "SliderEx")) {
            // A slider is not added to the root view here; it is registered only as a clickable.
            engine.clickableManager.clickableList.add(0, slider);
            if (slider.getName() != null) {
                engine.namedElements.put(slider.getName(), slider);
            }
        }
        return null;
    }
}
