/*
 * Holds the content URI string for calendar data, joined from the shared content authority and
 * "calendar".
 */
package ralneRia.datamodel;

import java.io.File;

import ralneRia.util.PathHelper;
import ralneRia.util.TextBuilder;

public class CalendarUri {
    public static final String URI = PathHelper.join(TextBuilder.create("content://deepthinker_data_expositor"), File.separator, "calendar");
}
