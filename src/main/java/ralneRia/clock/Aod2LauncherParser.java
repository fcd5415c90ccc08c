/*
 * Passes an Aod2Launcher tag to a new AodToLauncherTransition, built from the engine and the state
 * map given at construction.
 */
package ralneRia.clock;

import java.util.Map;

import ralneRia.element.Mapper;
import ralneRia.transition.AodToLauncherTransition;

import org.xmlpull.v1.XmlPullParser;

class Aod2LauncherParser implements Mapper {

    final ThemeEngine context;
    final Map lockMap;

    Aod2LauncherParser(ThemeEngine context, Map states) {
        this.context = context;
        this.lockMap = states;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        // The transition object is not kept here, and apply returns null whatever the parse does.
        new AodToLauncherTransition(context, lockMap).parse(parser, "Aod2Launcher");
        return null;
    }
}
