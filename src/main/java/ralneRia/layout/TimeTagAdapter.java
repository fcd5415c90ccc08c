package ralneRia.layout;

import org.xmlpull.v1.XmlPullParser;

/**
 * Dispatches a tag to LayoutParser.parseTime; input must be an XmlPullParser.
 */
class TimeTagAdapter implements ralneRia.element.Mapper {
	final LayoutParser owner;
	TimeTagAdapter(final LayoutParser layoutParser) {
		owner = layoutParser;
	}

	@Override
	public Object apply(Object input) {
		LayoutParser.parseTime(owner, (XmlPullParser) input);
		return null;
	}

}
