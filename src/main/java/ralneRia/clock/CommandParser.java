/*
 * Collects trigger tags into one TriggerGroup per engine, created on first use, and hands the
 * current tag to it.
 */
package ralneRia.clock;

import org.xmlpull.v1.XmlPullParser;

import com.belnevio.engine.lk_command.TriggerGroup;

import ralneRia.element.Mapper;

class CommandParser implements Mapper {

    final ThemeEngine engine;

    CommandParser(ThemeEngine engine) {
        this.engine = engine;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        // Lazy creation means the first command tag makes the group and every later tag reuses it.
        if (engine.triggerGroup == null) {
            engine.triggerGroup = new TriggerGroup("EngineUtil");
        }
        // The tag's own name is passed through, so one mapper serves whichever trigger tag it was
        // registered for.
        engine.triggerGroup.parseTrigger(engine, parser, parser.getName());
        return null;
    }
}
