/*
 * Adapts WidgetLoader.parseFramerateController to Mapper so the loader can dispatch a
 * FramerateController tag to it; apply returns null.
 */
package ralneRia.widget;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class FramerateControllerParser implements Mapper<XmlPullParser, Void> {
	final WidgetLoader owner;
	FramerateControllerParser(WidgetLoader owner) {
		this.owner = owner;
	}

	@Override
	public Void apply(XmlPullParser parser) {
		WidgetLoader.parseFramerateController(owner, parser);
		return null;
	}
}
