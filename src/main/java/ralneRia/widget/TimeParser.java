/*
 * Adapts WidgetLoader.parseTime to Mapper so the loader can dispatch a Time tag to it; apply
 * returns null.
 */
package ralneRia.widget;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class TimeParser implements Mapper<XmlPullParser, Void> {
	final WidgetLoader owner;
	TimeParser(WidgetLoader owner) {
		this.owner = owner;
	}

	@Override
	public Void apply(XmlPullParser parser) {
		WidgetLoader.parseTime(owner, parser);
		return null;
	}
}
