/*
 * Adapts WidgetLoader.parseSourceImage to Mapper so the loader can dispatch a SourceImage tag to
 * it; apply returns null.
 */
package ralneRia.widget;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class SourceImageParser implements Mapper<XmlPullParser, Void> {
	final WidgetLoader owner;
	SourceImageParser(WidgetLoader owner) {
		this.owner = owner;
	}

	@Override
	public Void apply(XmlPullParser parser) {
		WidgetLoader.parseSourceImage(owner, parser);
		return null;
	}
}
