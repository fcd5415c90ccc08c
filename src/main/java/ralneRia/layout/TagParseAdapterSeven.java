package ralneRia.layout;

import org.xmlpull.v1.XmlPullParser;

/**
 * Dispatches a tag to LayoutParser.parseImageNumber; obj must be an XmlPullParser.
 */
class TagParseAdapterSeven implements ralneRia.element.Mapper {
	final LayoutParser owner;
	TagParseAdapterSeven(final LayoutParser intent) {
		owner = intent;
	}

	@Override
	public Object apply(Object obj) {
		LayoutParser.parseImageNumber(owner, (XmlPullParser) obj);
		return null;
	}

}
