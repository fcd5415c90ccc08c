package ralneRia.layout;

import org.xmlpull.v1.XmlPullParser;

/**
 * Dispatches a tag to LayoutParser.parseSourceImage; obj must be an XmlPullParser.
 */
class TagParseAdapterThree implements ralneRia.element.Mapper {
	final LayoutParser owner;
	TagParseAdapterThree(final LayoutParser intent) {
		owner = intent;
	}

	@Override
	public Object apply(Object obj) {
		LayoutParser.parseSourceImage(owner, (XmlPullParser) obj);
		return null;
	}

}
