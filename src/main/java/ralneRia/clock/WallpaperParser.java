/*
 * Builds a Wallpaper from a Wallpaper tag. Only a successfully parsed view is added to the root
 * view, and it is registered by name only when it has one.
 */
package ralneRia.clock;

import com.belnevio.engine.lk_view.ElementView;
import com.belnevio.engine.lk_view.Wallpaper;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class WallpaperParser implements Mapper {
    final ThemeEngine engine;

    WallpaperParser(ThemeEngine engine) {
        this.engine = engine;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        ElementView view = new Wallpaper(engine);
        if (view.parseElementSafely(parser, "Wallpaper")) {
            engine.rootView.addElement(view);
            // An unnamed wallpaper stays in the root view but is missing from namedElements.
            if (view.getName() != null) {
                engine.namedElements.put(view.getName(), view);
            }
        }
        return null;
    }
}
