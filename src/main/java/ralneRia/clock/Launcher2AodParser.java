/*
 * Passes a Launcher2Aod tag to a new LauncherToAodTransition, built from the engine and the state
 * map given at construction.
 */
package ralneRia.clock;

import java.util.Map;

import ralneRia.element.Mapper;
import ralneRia.transition.LauncherToAodTransition;

import org.xmlpull.v1.XmlPullParser;

class Launcher2AodParser implements Mapper {

    final ThemeEngine context;
    final Map lockMap;

    Launcher2AodParser(ThemeEngine context, Map states) {
        this.context = context;
        this.lockMap = states;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        // The transition object is not kept here, and apply returns null whatever the parse does.
        new LauncherToAodTransition(context, lockMap).parse(parser, "Launcher2Aod");
        return null;
    }
}
