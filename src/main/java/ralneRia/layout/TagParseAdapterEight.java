package ralneRia.layout;

import org.xmlpull.v1.XmlPullParser;

/**
 * Dispatches a tag to SectionParser.parseGroup; obj must be an XmlPullParser.
 */
class TagParseAdapterEight implements ralneRia.core.Function {
	final SectionParser owner;
	TagParseAdapterEight(final SectionParser intent) {
		owner = intent;
	}

	@Override
	public Object apply(Object obj) {
		SectionParser.parseGroup(owner, (XmlPullParser) obj);
		return null;
	}

}
