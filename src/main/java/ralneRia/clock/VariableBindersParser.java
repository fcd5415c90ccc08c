/*
 * Parses a VariableBinders tag through a new BinderGroup created with the engine and the argument
 * 1; the group is not kept by this mapper.
 */
package ralneRia.clock;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;
import ralneRia.provider.BinderGroup;

class VariableBindersParser implements Mapper {
    final ThemeEngine engine;

    VariableBindersParser(ThemeEngine engine) {
        this.engine = engine;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        new BinderGroup(engine, 1).parseBinder(parser, "VariableBinders");
        return null;
    }
}
