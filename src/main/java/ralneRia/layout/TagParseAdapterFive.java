package ralneRia.layout;

import org.xmlpull.v1.XmlPullParser;

/**
 * Dispatches a tag to LayoutParser.parseTime; obj must be an XmlPullParser.
 */
class TagParseAdapterFive implements ralneRia.element.Mapper {
	final LayoutParser owner;
	TagParseAdapterFive(final LayoutParser intent) {
		owner = intent;
	}

	@Override
	public Object apply(Object obj) {
		LayoutParser.parseTime(owner, (XmlPullParser) obj);
		return null;
	}

}
