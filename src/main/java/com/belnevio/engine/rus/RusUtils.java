/*
 * Reads versioned XML config from a content provider and turns it into stored preference values.
 * getXmlFromProvider looks up one filter name and returns that row's XML only when its version is
 * not older than the one last saved under versionFlag, then saves that version. parseAppWhitelist
 * and parseIntentWhitelist walk XML with a pull parser and store what they collect as string sets
 * through RusPrefs. A shared lock guards the app whitelist write.
 */
package com.belnevio.engine.rus;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import ralneRia.compat.Logger2;
import ralneRia.rus.RusPrefs;

public class RusUtils {

    /**
     * Provider table that getXmlFromProvider queries; it is set once in the static initializer.
     */
    public static final Uri updateListUri;
    /**
     * Held only around the rus_content_key write in parseAppWhitelist.
     */
    private static final Object lock = new Object();

    static {
        updateListUri = Uri.parse("content://com.oplus.romupdate.provider.db/update_list");
    }

    /**
     * Returns an empty string when the cursor is null or empty, when the stored version is newer,
     * or when the query throws. Equal versions pass, so the same data can be applied again. The
     * finally block closes the cursor on every path, including the early returns.
     */
    public static String getXmlFromProvider(Context context, String filterName, String versionFlag) {
        Cursor cursor = null;
        String result = "";
        try {
            try {
                String[] projection = {"version", "xml"};
                String selection = "filtername=\"" + filterName + "\"";
                cursor = context.getContentResolver().query(updateListUri, projection, selection,null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    int columnIndexVersion = cursor.getColumnIndex("version");
                    int columnXml = cursor.getColumnIndex("xml");
                    // Only the first row is read; moveToNext moves the cursor from before the
                    // first row onto it.
                    cursor.moveToNext();
                    result = cursor.getString(columnXml);
                    int versionCode = cursor.getInt(columnIndexVersion);
                    // A missing key reads as 0, so the first update with any version of 0 or more
                    // is accepted.
                    int cacheVersion = context.getApplicationContext().getSharedPreferences("uiengine_rus_version_sp", Context.MODE_PRIVATE).getInt(versionFlag, 0);
                    // Example: saved 5 and row 4 returns an empty string; saved 5 and row 5 or 6
                    // returns the XML.
                    if (versionCode < cacheVersion) {
                        return "";
                    }
                    // The saved version can stay the same or grow, but never shrink, because older
                    // rows returned earlier.
                    RusPrefs.putInt2(context, "uiengine_rus_version_sp", versionFlag, versionCode);
                    return result;
                }
                Logger2.getInstance().debug("RusUtils", "cursor is null or empty");
                return "";
            } catch (Exception e) {
                Logger2.getInstance().debug("RusUtils", "getDataFromProvider exception: " + e.getMessage());
            }
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * Continues from the parser's current position. It gathers activity entries only after
     * intent-whitelist opens and saves the set when intent-whitelist closes. If the document ends
     * without that closing tag, the activity set is not saved, but jump-limit values are already
     * written as they are met.
     */
    public static void parseIntentWhitelist(Context context, XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
        HashSet<String> hashSet = new HashSet<>();
        int eventType = 0;
        boolean startRecord = false;
        do {
            eventType = xmlPullParser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = xmlPullParser.getName();
                if ("intent-whitelist".equals(tagName)) {
                    startRecord = true;
                }
                else if (startRecord) {
                    if ("activity".equals(tagName)) {
                        String pkg = xmlPullParser.getAttributeValue(null, "package");
                        String cls = xmlPullParser.getAttributeValue(null, "class");
                        // A missing attribute becomes the text null inside the key, for example
                        // pkg/null.
                        hashSet.add(pkg + "/" + cls);
                    }
                    else if ("jump-limit".equals(tagName)) {
                        String value = xmlPullParser.getAttributeValue(null, "value");
                        // Anything other than the exact text 1 stores 0, including a missing
                        // attribute.
                        int isLimit = "1".equals(value) ? 1 : 0;
                        RusPrefs.putInt2(context, "uiengine_rus_content_sp", "rus_intent_jump_limit_key", isLimit);
                    }
                }
            }
            else if (eventType == XmlPullParser.END_TAG) {
                String tagName = xmlPullParser.getName();
                if ("intent-whitelist".equals(tagName)) {
                    // Replaces the stored set as a whole; duplicate pairs fold into one entry.
                    RusPrefs.putStringSet2(context, "uiengine_rus_content_sp", "rus_intent_whitelist_key", hashSet);
                    return;
                }
            }
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Each app element becomes one set entry: the list text of its package and class, followed by
     * those of any fix-app elements before it closes, for example [p, c, fp, fc]. An empty string
     * does nothing.
     */
    public static  void parseAppWhitelist(Context context, String xml) {
        if (!xml.isEmpty()) {
            StringReader reader = null;
            XmlPullParser pullParser;
            try {
                pullParser = XmlPullParserFactory.newInstance().newPullParser();
                reader = new StringReader(xml);
                pullParser.setInput(reader);
                int eventType = 0;
                HashSet<String> hashSet = new HashSet<>();
                ArrayList<String> list = new ArrayList<>();
                do {
                    eventType = pullParser.next();
                    if (eventType == XmlPullParser.START_TAG) {
                        String tagName = pullParser.getName();
                        if ("app".equals(tagName)) {
                            // Clearing here starts a fresh entry, and later fix-app tags append to
                            // the same list until app closes.
                            list.clear();
                            String pkg = pullParser.getAttributeValue(null, "package");
                            String cls = pullParser.getAttributeValue(null, "class");
                            list.add(pkg);
                            list.add(cls);
                        }
                        else if ("fix-app".equals(tagName)) {
                            String pkg = pullParser.getAttributeValue(null, "package");
                            String cls = pullParser.getAttributeValue(null, "class");
                            list.add(pkg);
                            list.add(cls);
                        }
                    }
                    else if (eventType == XmlPullParser.END_TAG) {
                        String tagName = pullParser.getName();
                        if ("app".equals(tagName)) {
                            // The entry is the list's toString, so its order is app first and then
                            // the fix-apps in document order.
                            hashSet.add(list.toString());
                        }
                    }
                } while (eventType != XmlPullParser.END_DOCUMENT);
                // XML with no app elements leaves the stored set as it was and does not clear it.
                if (hashSet.size() > 0) {
                    synchronized (lock) {
                        RusPrefs.putStringSet2(context, "uiengine_rus_content_sp", "rus_content_key", hashSet);
                    }
                }
            } catch (Exception e) {
                // Because the save comes after the loop, a parse error means nothing from this XML
                // is stored.
                Logger2.getInstance().debug("RusUtils", "parseXML exception: " + e.getMessage());
            } finally {
                if (null != reader) {
                    reader.close();
                }
            }
        }
    }

}
