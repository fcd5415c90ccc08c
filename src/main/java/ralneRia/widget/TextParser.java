/*
 * Adapts WidgetLoader.parseText to Mapper so the loader can dispatch a Text tag to it; apply
 * returns null.
 */
package ralneRia.widget;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class TextParser implements Mapper<XmlPullParser, Void> {
	final WidgetLoader owner;
	TextParser(WidgetLoader owner) {
		this.owner = owner;
	}

	@Override
	public Void apply(XmlPullParser parser) {
		WidgetLoader.parseText(owner, parser);
		return null;
	}
}
