/*
 * Adapts WidgetLoader.parseDateTime to Mapper so the loader can dispatch a DateTime tag to it;
 * apply returns null.
 */
package ralneRia.widget;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class DateTimeParser implements Mapper<XmlPullParser, Void> {
	final WidgetLoader owner;
	DateTimeParser(WidgetLoader owner) {
		this.owner = owner;
	}

	@Override
	public Void apply(XmlPullParser parser) {
		WidgetLoader.parseDateTime(owner, parser);
		return null;
	}
}
