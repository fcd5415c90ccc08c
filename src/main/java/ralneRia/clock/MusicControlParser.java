/*
 * Builds a MusicPlayerView from a MusicControl tag. On success the view goes into the root view,
 * namedElements and musicControls, and a new MusicBridge tied to both the engine and the view is
 * kept in musicBridges. A failed parse leaves all four untouched.
 */
package ralneRia.clock;

import org.xmlpull.v1.XmlPullParser;

import com.belnevio.engine.lk_music.MusicPlayerView;

import ralneRia.element.Mapper;
import ralneRia.bridge.MusicBridge;

class MusicControlParser implements Mapper {

    final ThemeEngine engine;

    MusicControlParser(ThemeEngine engine) {
        this.engine = engine;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        MusicPlayerView view = new MusicPlayerView(engine);
        if (view.parseElementSafely(parser, "MusicControl")) {
            engine.rootView.addElement(view);
            engine.namedElements.put(view.getName(), view);
            engine.musicControls.add(view);
            // Each music control gets its own bridge, so musicBridges and musicControls grow in
            // step, one entry each per successful tag.
            MusicBridge bridge = new MusicBridge(engine, view);
            engine.musicBridges.add(bridge);
        }
        return null;
    }
}
