package ralneRia.layout;

import org.xmlpull.v1.XmlPullParser;

/**
 * Dispatches a tag to LayoutParser.parseImageNumber; input must be an XmlPullParser.
 */
class ImageNumberTagAdapter implements ralneRia.element.Mapper {
	final LayoutParser owner;
	ImageNumberTagAdapter(final LayoutParser layoutParser) {
		owner = layoutParser;
	}

	@Override
	public Object apply(Object input) {
		LayoutParser.parseImageNumber(owner, (XmlPullParser) input);
		return null;
	}

}
