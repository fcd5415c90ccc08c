package ralneRia.layout;

import org.xmlpull.v1.XmlPullParser;

/**
 * Dispatches a tag to SectionParser.parseTime; obj must be an XmlPullParser.
 */
class TagParseAdapterFive implements ralneRia.core.Function {
	final SectionParser owner;
	TagParseAdapterFive(final SectionParser intent) {
		owner = intent;
	}

	@Override
	public Object apply(Object obj) {
		SectionParser.parseTime(owner, (XmlPullParser) obj);
		return null;
	}

}
