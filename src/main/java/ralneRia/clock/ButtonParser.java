/*
 * Builds a ButtonElement from a Button tag. Only when parseElementSafely reports success is it
 * registered as clickable, and also under its name if it has one.
 */
package ralneRia.clock;

import org.xmlpull.v1.XmlPullParser;

import com.belnevio.engine.lk_command.ButtonElement;

import ralneRia.element.Mapper;

class ButtonParser implements Mapper {
    final ThemeEngine engine;

    ButtonParser(ThemeEngine engine) {
        this.engine = engine;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        ButtonElement button = new ButtonElement(engine);
        if (button.parseElementSafely(parser, "Button")) {
            // Inserting at index 0 puts the most recently parsed clickable at the front of
            // clickableList.
            engine.clickableManager.clickableList.add(0, button);
            if (button.getName() != null) {
                engine.namedElements.put(button.getName(), button);
            }
        }
        return null;
    }
}
