package ralneRia.layout;

import org.xmlpull.v1.XmlPullParser;

/**
 * Dispatches a tag to LayoutParser.parseText; input must be an XmlPullParser.
 */
class TagParseAdapterFour implements ralneRia.element.Mapper {
	final LayoutParser owner;
	TagParseAdapterFour(final LayoutParser layoutParser) {
		owner = layoutParser;
	}

	@Override
	public Object apply(Object input) {
		LayoutParser.parseText(owner, (XmlPullParser) input);
		return null;
	}

}
