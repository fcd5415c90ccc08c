package ralneRia.layout;

import org.xmlpull.v1.XmlPullParser;

/**
 * Dispatches a tag to SectionParser.parseSourceImage; obj must be an XmlPullParser.
 */
class TagParseAdapterThree implements ralneRia.core.Function {
	final SectionParser owner;
	TagParseAdapterThree(final SectionParser intent) {
		owner = intent;
	}

	@Override
	public Object apply(Object obj) {
		SectionParser.parseSourceImage(owner, (XmlPullParser) obj);
		return null;
	}

}
