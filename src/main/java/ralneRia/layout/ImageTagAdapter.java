package ralneRia.layout;

import org.xmlpull.v1.XmlPullParser;

/**
 * Dispatches a tag to LayoutParser.parseImage; input must be an XmlPullParser.
 */
class ImageTagAdapter implements ralneRia.element.Mapper {
	final LayoutParser owner;
	ImageTagAdapter(final LayoutParser layoutParser) {
		owner = layoutParser;
	}

	@Override
	public Object apply(Object input) {
		LayoutParser.parseImage(owner, (XmlPullParser) input);
		return null;
	}

}
