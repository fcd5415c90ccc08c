/*
 * Adapts WidgetLoader.parseGroup to Mapper so the loader can dispatch a Group tag to it; apply
 * returns null.
 */
package ralneRia.widget;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class GroupParser implements Mapper<XmlPullParser, Void> {
	final WidgetLoader owner;
	GroupParser(WidgetLoader owner) {
		this.owner = owner;
	}

	@Override
	public Void apply(XmlPullParser parser) {
		WidgetLoader.parseGroup(owner, parser);
		return null;
	}
}
