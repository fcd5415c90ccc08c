/*
 * Passes each action tag's parser to the static ThemeEngine.parseAction, along with the engine
 * this mapper holds; apply always returns null.
 */
package ralneRia.clock;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class ActionParser implements Mapper {
    final ThemeEngine engine;

    ActionParser(ThemeEngine engine) {
        this.engine = engine;
    }

    @Override
    public Object apply(Object input) {
        ThemeEngine.parseAction(this.engine, (XmlPullParser) input);
        return null;
    }
}
