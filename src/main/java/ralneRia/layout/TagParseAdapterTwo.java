package ralneRia.layout;

import org.xmlpull.v1.XmlPullParser;

/**
 * Dispatches a tag to LayoutParser.parseImage; obj must be an XmlPullParser.
 */
class TagParseAdapterTwo implements ralneRia.element.Mapper {
	final LayoutParser owner;
	TagParseAdapterTwo(final LayoutParser intent) {
		owner = intent;
	}

	@Override
	public Object apply(Object obj) {
		LayoutParser.parseImage(owner, (XmlPullParser) obj);
		return null;
	}

}
