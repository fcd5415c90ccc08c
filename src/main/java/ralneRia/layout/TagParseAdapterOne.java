package ralneRia.layout;

import org.xmlpull.v1.XmlPullParser;

/**
 * Dispatches a tag to LayoutParser.readTrigger; obj must be an XmlPullParser.
 */
class TagParseAdapterOne implements ralneRia.element.Mapper {
	final LayoutParser owner;
	TagParseAdapterOne(final LayoutParser intent) {
		owner = intent;
	}

	@Override
	public Object apply(Object obj) {
		LayoutParser.readTrigger(owner, (XmlPullParser) obj);
		return null;
	}

}
