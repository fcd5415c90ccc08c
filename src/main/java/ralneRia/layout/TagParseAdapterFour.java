package ralneRia.layout;

import org.xmlpull.v1.XmlPullParser;

/**
 * Dispatches a tag to LayoutParser.parseText; obj must be an XmlPullParser.
 */
class TagParseAdapterFour implements ralneRia.element.Mapper {
	final LayoutParser owner;
	TagParseAdapterFour(final LayoutParser intent) {
		owner = intent;
	}

	@Override
	public Object apply(Object obj) {
		LayoutParser.parseText(owner, (XmlPullParser) obj);
		return null;
	}

}
