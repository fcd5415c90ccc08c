/*
 * Mapper that hands the Lock2Launcher element to a LockToLauncherTransition, which is given the
 * engine and the shared result map. apply always returns null, so any output goes through that
 * map.
 */
package ralneRia.clock;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;
import ralneRia.transition.LockToLauncherTransition;

class Lock2LauncherParser implements Mapper {
    final Map result;
    final ThemeEngine screen;

    Lock2LauncherParser(ThemeEngine screen, Map result) {
        this.screen = screen;
        this.result = result;
    }

    @Override // ralneRia.element.Mapper
    public Object apply(Object input) {
        new LockToLauncherTransition(this.screen, this.result).parse((XmlPullParser) input, "Lock2Launcher");
        return null;
    }
}
