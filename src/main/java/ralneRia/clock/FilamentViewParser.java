/*
 * Asks the engine to parse a filament view and adds it to the root view when one is returned.
 */
package ralneRia.clock;

import com.belnevio.engine.lk_view.filament.FilamentView;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class FilamentViewParser implements Mapper {
    final ThemeEngine engine;

    FilamentViewParser(ThemeEngine engine) {
        this.engine = engine;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        FilamentView view = engine.parseFilamentView(parser);
        // A null result means nothing was produced, and nothing is added; no name registration
        // happens here.
        if (view != null) {
            engine.rootView.addElement(view);
        }
        return null;
    }
}
