/*
 * Mapper that hands the Lock2Aod element to a LockToAodTransition, which is given the engine and
 * the shared result map. apply always returns null, so any output has to go through that map.
 */
package ralneRia.clock;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;
import ralneRia.transition.LockToAodTransition;

class Lock2AodParser implements Mapper {
    final Map result;
    final ThemeEngine screen;

    Lock2AodParser(ThemeEngine screen, Map result) {
        this.screen = screen;
        this.result = result;
    }

    @Override // ralneRia.element.Mapper
    public Object apply(Object input) {
        new LockToAodTransition(this.screen, this.result).parse((XmlPullParser) input, "Lock2Aod");
        return null;
    }
}
