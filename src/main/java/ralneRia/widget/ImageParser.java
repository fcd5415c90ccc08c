/*
 * Adapts WidgetLoader.parseImage to Mapper so the loader can dispatch an Image tag to it; apply
 * returns null.
 */
package ralneRia.widget;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class ImageParser implements Mapper<XmlPullParser, Void> {
	final WidgetLoader owner;
	ImageParser(WidgetLoader owner) {
		this.owner = owner;
	}

	@Override
	public Void apply(XmlPullParser parser) {
		WidgetLoader.parseImage(owner, parser);
		return null;
	}
}
