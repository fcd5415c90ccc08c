/*
 * Hands the engine and the parser to the static ThemeEngine.parseProcessTag, the same call
 * ProcessTagParser makes. apply always returns null.
 */
package ralneRia.clock;

import ralneRia.element.Mapper;

import org.xmlpull.v1.XmlPullParser;

class ProcessTagAltParser implements Mapper {

    final ThemeEngine context;

    ProcessTagAltParser(ThemeEngine context) {
        this.context = context;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        ThemeEngine.parseProcessTag(context,parser);
        return null;
    }
}
