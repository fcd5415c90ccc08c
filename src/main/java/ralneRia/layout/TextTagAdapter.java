package ralneRia.layout;

import org.xmlpull.v1.XmlPullParser;

/**
 * Dispatches a tag to LayoutParser.parseText; input must be an XmlPullParser.
 */
class TextTagAdapter implements ralneRia.element.Mapper {
	final LayoutParser owner;
	TextTagAdapter(final LayoutParser layoutParser) {
		owner = layoutParser;
	}

	@Override
	public Object apply(Object input) {
		LayoutParser.parseText(owner, (XmlPullParser) input);
		return null;
	}

}
