/*
 * Passes a Launcher2Lock tag to a new LauncherToLockTransition, built from the engine and the
 * state map given at construction.
 */
package ralneRia.clock;

import java.util.Map;

import ralneRia.element.Mapper;
import ralneRia.transition.LauncherToLockTransition;

import org.xmlpull.v1.XmlPullParser;

class Launcher2LockParser implements Mapper {

    final ThemeEngine context;
    final Map lockMap;

    Launcher2LockParser(ThemeEngine context, Map states) {
        this.context = context;
        this.lockMap = states;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        // The transition object is not kept here, and apply returns null whatever the parse does.
        new LauncherToLockTransition(context, lockMap).parse(parser, "Launcher2Lock");
        return null;
    }
}
