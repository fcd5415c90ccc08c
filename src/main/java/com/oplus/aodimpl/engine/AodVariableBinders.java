/*
 * Scans XML pull events after the parser's current position and hands each ContentProviderBinder
 * start tag (matched ignoring case) to a new ContentProviderBinder built on the shared
 * ScriptContext, which parses that element from the same parser. The scan returns true at a
 * closing VariableBinders tag, and false at end of document or on any exception.
 */
package com.oplus.aodimpl.engine;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.provider.ContentProviderBinder;
import ralneRia.clock.ScriptContext;

public class AodVariableBinders {

    public static final String TAG = "VariableBinders";
    private final ScriptContext mDelegate;

    public AodVariableBinders(ScriptContext context) {
        mDelegate = context;
    }

    public boolean parseElement(XmlPullParser xmlParser) {
        try {
            // next() runs before the first check, so the tag the parser already sits on is never
            // examined.
            int eventType = xmlParser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("ContentProviderBinder".equalsIgnoreCase(xmlParser.getName())) {
                            new ContentProviderBinder(mDelegate).parse(xmlParser, "ContentProviderBinder");
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // TAG doubles as the name of the closing element; any other end tag falls
                        // through to default and the scan goes on.
                        if (TAG.equalsIgnoreCase(xmlParser.getName())) {
                            return true;
                        }
                    default:
                        break;
                }
                eventType = xmlParser.next();
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
