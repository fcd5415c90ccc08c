/*
 * Builds a WaterWallpaper from a WaterWallpaper tag. On success the view is added to the root
 * view, registered by name if named, and also placed first in clickableList. This makes it both a
 * drawn element and a clickable.
 */
package ralneRia.clock;

import com.belnevio.engine.lk_view.ElementView;
import com.belnevio.engine.lk_view.WaterWallpaper;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class WaterWallpaperParser implements Mapper {
    final ThemeEngine engine;

    WaterWallpaperParser(ThemeEngine engine) {
        this.engine = engine;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        ElementView view = new WaterWallpaper(engine);
        if (view.parseElementSafely(parser, "WaterWallpaper")) {
            // Root-view insertion and name registration happen before the clickable insertion, so
            // an unnamed view still ends up clickable.
            engine.rootView.addElement(view);
            if (view.getName() != null) {
                engine.namedElements.put(view.getName(), view);
            }
            // the wallpaper also receives touch events
            ((ArrayList) engine.clickableManager.clickableList).add(0, view);
        }
        return null;
    }
}
