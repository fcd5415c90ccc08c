/*
 * Mapper that parses the Launcher element's states into a nested string map and stores it in the
 * shared result map under "LauncherState". apply always returns null.
 */
package ralneRia.clock;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;
import ralneRia.transition.LauncherState;

class LauncherStateParser implements Mapper {
    final Map result;
    final ThemeEngine screen;

    LauncherStateParser(ThemeEngine screen, Map result) {
        this.screen = screen;
        this.result = result;
    }

    @Override // ralneRia.element.Mapper
    public Object apply(Object input) {
        Map<String, Map<String, String>> map = new LauncherState(this.screen, this.screen.getCommandHost()).parseStates((XmlPullParser) input, "Launcher");
        // An empty parse leaves the result map untouched, so any earlier "LauncherState" entry
        // stays.
        if (!map.isEmpty()) {
            this.result.put("LauncherState", map);
        }
        return null;
    }
}
