/*
 * Adapts WidgetLoader.parseVar to Mapper so the loader can dispatch a Var tag to it; apply returns
 * null.
 */
package ralneRia.widget;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class VarParser implements Mapper<XmlPullParser, Void> {
	final WidgetLoader owner;
	VarParser(WidgetLoader owner) {
		this.owner = owner;
	}

	@Override
	public Void apply(XmlPullParser parser) {
		WidgetLoader.parseVar(owner, parser);
		return null;
	}
}
