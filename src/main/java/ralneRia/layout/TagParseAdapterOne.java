package ralneRia.layout;

import org.xmlpull.v1.XmlPullParser;

/**
 * Dispatches a tag to SectionParser.readTrigger; obj must be an XmlPullParser.
 */
class TagParseAdapterOne implements ralneRia.core.Function {
	final SectionParser owner;
	TagParseAdapterOne(final SectionParser intent) {
		owner = intent;
	}

	@Override
	public Object apply(Object obj) {
		SectionParser.readTrigger(owner, (XmlPullParser) obj);
		return null;
	}

}
