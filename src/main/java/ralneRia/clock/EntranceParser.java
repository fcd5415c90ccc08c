package ralneRia.clock;

import com.belnevio.engine.entrance.EntranceElementView;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;
import ralneRia.errors.ErrorLogger;
import ralneRia.logging.LogFormat;
import ralneRia.compat.StatisticsUtils;

class EntranceParser implements Mapper {
    final ThemeEngine engine;

    EntranceParser(ThemeEngine engine) {
        this.engine = engine;
    }

    @Override
    public Object apply(Object obj) {
        XmlPullParser parser = (XmlPullParser) obj;
        // Read up front so the failure log and report can still name the tag.
        String name = parser.getName();
        try {
            EntranceElementView view = new EntranceElementView(this.engine);
            if (view.parseElementSafely(parser, name)) {
                this.engine.entranceManager.addEntranceButton(view.getEntranceButton());
                this.engine.rootView.addViewElement(view);
            }
        } catch (Exception e) {
            ErrorLogger.log(e, LogFormat.concat("parse ", name, " failed! "), this.engine, "EngineUtil");
            StatisticsUtils.reportParseFailure(this.engine.sourceId, name, e);
        }
        return null;
    }
}
