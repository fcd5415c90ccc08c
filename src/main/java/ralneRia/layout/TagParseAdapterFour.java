package ralneRia.layout;

import org.xmlpull.v1.XmlPullParser;

/**
 * Dispatches a tag to SectionParser.parseText; obj must be an XmlPullParser.
 */
class TagParseAdapterFour implements ralneRia.core.Function {
	final SectionParser owner;
	TagParseAdapterFour(final SectionParser intent) {
		owner = intent;
	}

	@Override
	public Object apply(Object obj) {
		SectionParser.parseText(owner, (XmlPullParser) obj);
		return null;
	}

}
