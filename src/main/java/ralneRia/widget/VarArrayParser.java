/*
 * Adapts WidgetLoader.parseVarArray to Mapper so the loader can dispatch a VarArray tag to it;
 * apply returns null.
 */
package ralneRia.widget;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class VarArrayParser implements Mapper<XmlPullParser, Void> {
	final WidgetLoader owner;
	VarArrayParser(WidgetLoader owner) {
		this.owner = owner;
	}

	@Override
	public Void apply(XmlPullParser parser) {
		WidgetLoader.parseVarArray(owner, parser);
		return null;
	}
}
