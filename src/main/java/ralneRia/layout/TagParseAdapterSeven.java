package ralneRia.layout;

import org.xmlpull.v1.XmlPullParser;

/**
 * Dispatches a tag to SectionParser.parseImageNumber; obj must be an XmlPullParser.
 */
class TagParseAdapterSeven implements ralneRia.core.Function {
	final SectionParser owner;
	TagParseAdapterSeven(final SectionParser intent) {
		owner = intent;
	}

	@Override
	public Object apply(Object obj) {
		SectionParser.parseImageNumber(owner, (XmlPullParser) obj);
		return null;
	}

}
