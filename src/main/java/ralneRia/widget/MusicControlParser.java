/*
 * Adapts WidgetLoader.parseMusicControl to Mapper so the loader can dispatch a MusicControl tag to
 * it; apply returns null.
 */
package ralneRia.widget;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class MusicControlParser implements Mapper<XmlPullParser, Void> {
	final WidgetLoader owner;
	MusicControlParser(WidgetLoader owner) {
		this.owner = owner;
	}

	@Override
	public Void apply(XmlPullParser parser) {
		WidgetLoader.parseMusicControl(owner, parser);
		return null;
	}
}
