/*
 * Hands the engine and the parser to the static ThemeEngine.parseProcess, which does all the work.
 * apply always returns null.
 */
package ralneRia.clock;

import ralneRia.element.Mapper;

import org.xmlpull.v1.XmlPullParser;

class ProcessParser implements Mapper {

    final ThemeEngine context;

    ProcessParser(ThemeEngine context) {
        this.context = context;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        ThemeEngine.parseProcess(context,parser);
        return null;
    }
}
