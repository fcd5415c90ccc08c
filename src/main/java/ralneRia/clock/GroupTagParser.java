/*
 * Hands the engine and the parser to the static ThemeEngine.parseGroupTag, which does all the
 * work. apply always returns null.
 */
package ralneRia.clock;

import ralneRia.element.Mapper;

import org.xmlpull.v1.XmlPullParser;

class GroupTagParser implements Mapper {

    final ThemeEngine context;

    GroupTagParser(ThemeEngine context) {
        this.context = context;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        ThemeEngine.parseGroupTag(context,parser);
        return null;
    }
}
