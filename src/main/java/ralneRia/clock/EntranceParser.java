/*
 * Builds an EntranceElementView for whatever tag the parser is on. A successful parse registers
 * the view's entrance button with entranceManager and adds the view to the root view. Any
 * exception is logged and reported as a parse-failure statistics event instead of propagating.
 */
package ralneRia.clock;

import com.belnevio.engine.entrance.EntranceElementView;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;
import ralneRia.logging.ErrorLog;
import ralneRia.util.TextBuilder;
import ralneRia.compat.StatisticsUtils;

class EntranceParser implements Mapper {
    final ThemeEngine engine;

    EntranceParser(ThemeEngine engine) {
        this.engine = engine;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        // The tag name is read from the parser rather than fixed, so the same mapper serves
        // several tag names and failures report the real one.
        String name = parser.getName();
        try {
            EntranceElementView view = new EntranceElementView(this.engine);
            if (view.parseElementSafely(parser, name)) {
                this.engine.entranceManager.addButton(view.getEntranceButton());
                this.engine.rootView.addElement(view);
            }
        } catch (Exception e) {
            // Nothing is added on failure; the log message reads "parse <name> failed! ", and the
            // same name goes to the statistics event through the engine's tracker.
            ErrorLog.logError(e, TextBuilder.start("parse ", name, " failed! "), "Engine", "EngineUtil");
            StatisticsUtils.sendParseFailedEvent(this.engine.getTracker(), name, e);
        }
        return null;
    }
}
