/*
 * Keeps at most one InputGroup per engine.
 */
package ralneRia.clock;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;
import ralneRia.input.InputGroup;

class InputGroupParser implements Mapper {
    final ThemeEngine engine;

    InputGroupParser(ThemeEngine engine) {
        this.engine = engine;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        if (engine.inputGroup == null) {
            InputGroup inputGroup = new InputGroup(engine);
            // The group is stored only if its first parse succeeds; otherwise inputGroup stays
            // null, and the next InputGroup tag starts with a fresh group.
            if (inputGroup.parse(parser, "InputGroup")) {
                engine.inputGroup = inputGroup;
            }
        } else {
            // further InputGroup tags are merged into the existing group
            engine.inputGroup.parse(parser, "InputGroup");
        }
        return null;
    }
}
