package ralneRia.layout;

import org.xmlpull.v1.XmlPullParser;

/**
 * Dispatches a tag to LayoutParser.parseGroup; obj must be an XmlPullParser.
 */
class TagParseAdapterEight implements ralneRia.element.Mapper {
	final LayoutParser owner;
	TagParseAdapterEight(final LayoutParser intent) {
		owner = intent;
	}

	@Override
	public Object apply(Object obj) {
		LayoutParser.parseGroup(owner, (XmlPullParser) obj);
		return null;
	}

}
