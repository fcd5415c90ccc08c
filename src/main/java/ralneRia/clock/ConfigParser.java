/*
 * Reads a variable-array definition from the parser into the engine's variableManager through a
 * new VarArrayDefinition.
 */
package ralneRia.clock;

import ralneRia.element.Mapper;
import ralneRia.provider.VarArrayDefinition;

import org.xmlpull.v1.XmlPullParser;

class ConfigParser implements Mapper {

    final ThemeEngine context;

    ConfigParser(ThemeEngine context) {
        this.context = context;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        // The definition object is not kept, and apply always returns null.
        new VarArrayDefinition(context.variableManager).parseVarArray(parser);
        return null;
    }
}
