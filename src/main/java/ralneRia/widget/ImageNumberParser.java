/*
 * Adapts WidgetLoader.parseImageNumber to Mapper so the loader can dispatch an ImageNumber tag to
 * it; apply returns null.
 */
package ralneRia.widget;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class ImageNumberParser implements Mapper<XmlPullParser, Void> {
	final WidgetLoader owner;
	ImageNumberParser(WidgetLoader owner) {
		this.owner = owner;
	}

	@Override
	public Void apply(XmlPullParser parser) {
		WidgetLoader.parseImageNumber(owner, parser);
		return null;
	}
}
