/*
 * Adapts WidgetLoader.parseViewFlipper to Mapper so the loader can dispatch a ViewFlipper tag to
 * it; apply returns null.
 */
package ralneRia.widget;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class ViewFlipperParser implements Mapper<XmlPullParser, Void> {
	final WidgetLoader owner;
	ViewFlipperParser(WidgetLoader owner) {
		this.owner = owner;
	}

	@Override
	public Void apply(XmlPullParser parser) {
		WidgetLoader.parseViewFlipper(owner, parser);
		return null;
	}
}
