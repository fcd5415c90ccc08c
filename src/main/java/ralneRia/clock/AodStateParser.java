/*
 * Hands an XmlPullParser to a new AodState, built from the theme engine and its command host, to
 * read states for the Aod tag, then stores the result in the shared states map.
 */
package ralneRia.clock;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;
import ralneRia.transition.AodState;

class AodStateParser implements Mapper {
    final Map states;
    final ThemeEngine themeEngine;

    AodStateParser(ThemeEngine themeEngine, Map states) {
        this.themeEngine = themeEngine;
        this.states = states;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser xmlPullParser = (XmlPullParser) input;
        ThemeEngine engine = this.themeEngine;
        Map<String, Map<String, String>> aodStates = new AodState(engine, engine.getCommandHost()).parseStates(xmlPullParser, "Aod");
        // An empty result leaves the map untouched, so any earlier AodState entry survives.
        if (!aodStates.isEmpty()) {
            this.states.put("AodState", aodStates);
        }
        return null;
    }
}
