package ralneRia.layout;

import org.xmlpull.v1.XmlPullParser;

/**
 * Dispatches a tag to LayoutParser.parseDateTime; obj must be an XmlPullParser.
 */
class TagParseAdapterSix implements ralneRia.element.Mapper {
	final LayoutParser owner;
	TagParseAdapterSix(final LayoutParser intent) {
		owner = intent;
	}

	@Override
	public Object apply(Object obj) {
		LayoutParser.parseDateTime(owner, (XmlPullParser) obj);
		return null;
	}

}
