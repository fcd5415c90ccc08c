/*
 * Adapts WidgetLoader.parseWallpaper to Mapper so the loader can dispatch a Wallpaper tag to it;
 * apply returns null.
 */
package ralneRia.widget;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class WallpaperParser implements Mapper<XmlPullParser, Void> {
	final WidgetLoader owner;
	WallpaperParser(WidgetLoader owner) {
		this.owner = owner;
	}

	@Override
	public Void apply(XmlPullParser parser) {
		WidgetLoader.parseWallpaper(owner, parser);
		return null;
	}
}
