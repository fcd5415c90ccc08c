package ralneRia.layout;

import org.xmlpull.v1.XmlPullParser;

/**
 * Dispatches a tag to LayoutParser.readTrigger; input must be an XmlPullParser.
 */
class TriggerTagAdapter implements ralneRia.element.Mapper {
	final LayoutParser owner;
	TriggerTagAdapter(final LayoutParser layoutParser) {
		owner = layoutParser;
	}

	@Override
	public Object apply(Object input) {
		LayoutParser.readTrigger(owner, (XmlPullParser) input);
		return null;
	}

}
