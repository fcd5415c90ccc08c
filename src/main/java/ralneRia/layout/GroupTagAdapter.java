package ralneRia.layout;

import org.xmlpull.v1.XmlPullParser;

/**
 * Dispatches a tag to LayoutParser.parseGroup; input must be an XmlPullParser.
 */
class GroupTagAdapter implements ralneRia.element.Mapper {
	final LayoutParser owner;
	GroupTagAdapter(final LayoutParser layoutParser) {
		owner = layoutParser;
	}

	@Override
	public Object apply(Object input) {
		LayoutParser.parseGroup(owner, (XmlPullParser) input);
		return null;
	}

}
