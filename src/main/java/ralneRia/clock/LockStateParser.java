/*
 * Hands an XmlPullParser to a new LockState, built from the theme engine and its command host, to
 * read states for the Lock tag, then stores the result in the shared states map.
 */
package ralneRia.clock;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;
import ralneRia.transition.LockState;

class LockStateParser implements Mapper {
    final Map states;
    final ThemeEngine themeEngine;

    LockStateParser(ThemeEngine themeEngine, Map states) {
        this.themeEngine = themeEngine;
        this.states = states;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser xmlPullParser = (XmlPullParser) input;
        ThemeEngine engine = this.themeEngine;
        Map<String, Map<String, String>> lockStates = new LockState(engine, engine.getCommandHost()).parseStates(xmlPullParser, "Lock");
        // An empty result leaves the map untouched, so any earlier LockState entry survives.
        if (!lockStates.isEmpty()) {
            this.states.put("LockState", lockStates);
        }
        return null;
    }
}
