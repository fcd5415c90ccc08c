package ralneRia.layout;

import org.xmlpull.v1.XmlPullParser;

/**
 * Dispatches a tag to LayoutParser.parseSourceImage; input must be an XmlPullParser.
 */
class SourceImageTagAdapter implements ralneRia.element.Mapper {
	final LayoutParser owner;
	SourceImageTagAdapter(final LayoutParser layoutParser) {
		owner = layoutParser;
	}

	@Override
	public Object apply(Object input) {
		LayoutParser.parseSourceImage(owner, (XmlPullParser) input);
		return null;
	}

}
