/*
 * Adapts WidgetLoader.parseStereoView to Mapper so the loader can dispatch a StereoView tag to it;
 * apply returns null.
 */
package ralneRia.widget;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class StereoViewParser implements Mapper<XmlPullParser, Void> {
	final WidgetLoader owner;
	StereoViewParser(WidgetLoader owner) {
		this.owner = owner;
	}

	@Override
	public Void apply(XmlPullParser parser) {
		WidgetLoader.parseStereoView(owner, parser);
		return null;
	}
}
