package ralneRia.layout;

import org.xmlpull.v1.XmlPullParser;

/**
 * Dispatches a tag to LayoutParser.parseGroup; input must be an XmlPullParser.
 */
class TagParseAdapterEight implements ralneRia.element.Mapper {
	final LayoutParser owner;
	TagParseAdapterEight(final LayoutParser layoutParser) {
		owner = layoutParser;
	}

	@Override
	public Object apply(Object input) {
		LayoutParser.parseGroup(owner, (XmlPullParser) input);
		return null;
	}

}
