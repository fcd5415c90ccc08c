package ralneRia.layout;

import org.xmlpull.v1.XmlPullParser;

/**
 * Dispatches a tag to SectionParser.parseDateTime; obj must be an XmlPullParser.
 */
class TagParseAdapterSix implements ralneRia.core.Function {
	final SectionParser owner;
	TagParseAdapterSix(final SectionParser intent) {
		owner = intent;
	}

	@Override
	public Object apply(Object obj) {
		SectionParser.parseDateTime(owner, (XmlPullParser) obj);
		return null;
	}

}
