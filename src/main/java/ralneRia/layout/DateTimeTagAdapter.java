package ralneRia.layout;

import org.xmlpull.v1.XmlPullParser;

/**
 * Dispatches a tag to LayoutParser.parseDateTime; input must be an XmlPullParser.
 */
class DateTimeTagAdapter implements ralneRia.element.Mapper {
	final LayoutParser owner;
	DateTimeTagAdapter(final LayoutParser layoutParser) {
		owner = layoutParser;
	}

	@Override
	public Object apply(Object input) {
		LayoutParser.parseDateTime(owner, (XmlPullParser) input);
		return null;
	}

}
