package ralneRia.layout;

import org.xmlpull.v1.XmlPullParser;

/**
 * Dispatches a tag to SectionParser.parseImage; obj must be an XmlPullParser.
 */
class TagParseAdapterTwo implements ralneRia.core.Function {
	final SectionParser owner;
	TagParseAdapterTwo(final SectionParser intent) {
		owner = intent;
	}

	@Override
	public Object apply(Object obj) {
		SectionParser.parseImage(owner, (XmlPullParser) obj);
		return null;
	}

}
