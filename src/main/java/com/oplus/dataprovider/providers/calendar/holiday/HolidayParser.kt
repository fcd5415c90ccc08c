/*
 * Fetches legal-holiday data as a JSON string embedded in an XML document, and expands it into
 * sets of yyyyMMdd integers. getHolidayData compares the copy kept in SharedPreferences with the
 * row the update provider returns for the calendar_legal_holiday filter. When the provider's
 * version is higher, it parses that XML and stores it in place of the local copy. getHolidayNumber
 * and getWorkWeekendNumber each call getHolidayData, keep the sign_array entries titled 休 or 班
 * respectively, and expand each start-end range into their set.
 */
package com.oplus.dataprovider.providers.calendar.holiday

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.oplus.dataprovider.utils.Logger
import com.oplus.dataprovider.utils.SharedPrefManager
import java.io.IOException
import java.io.InputStream
import java.io.StringReader
import java.nio.charset.StandardCharsets
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

object HolidayParser {
    private const val TAG = "HolidayParser"

    private val CONTENT_URI = Uri.parse("content://com.oplus.romupdate.provider.db/update_list")
    /**
     * Limits the provider query to the row for this filter name.
     */
    private const val SELECTION = "filtername='calendar_legal_holiday'"

    private const val XML = "xml"
    private const val VERSION = "version"
    private const val STRING = "string"
    private const val JSON_FIELD = "json_field"
    private const val CALENDAR_LEGAL_HOLIDAY_DATA = "calendar_legal_holiday_data"
    const val CALENDAR_LEGAL_HOLIDAY = "calendar_legal_holiday"
    private const val SP_NAME = "prefs_dataprovider_calendar_holiday"

    private const val TITLE = "title"
    private const val START = "start"
    private const val END = "end"
    private const val HOLIDAY_KEY = "休"
    private const val WORK_WEEKEND_KEY = "班"
    private const val CONTENT_KEY = "sign_array"

    /**
     * Adds every integer from start to end inclusive. For example 20241001..20241003 adds three keys. A
     * reversed range or a null set logs and adds nothing.
     */
    private fun getAllHoliday(start: Int, end: Int, set: HashSet<Int>?) {
        if (set == null) {
            Logger.w(TAG, "getAllHoliday holiday number set is null.")
            return
        }
        if (start > end) {
            Logger.w(TAG, "getHolidayNumber no valid data.")
            return
        }
        var num = start
        val span = end - start
        for (offset in 0..span) {
            set.add(num++)
        }
    }

    /**
     * The stored string defaults to a single space when nothing has been saved yet.
     */
    private fun parseLocalXml(context: Context): DataInfo {
        return parserXml(readLocalData(context), null)
    }

    private fun parserXml(xml: String?, stream: InputStream?): DataInfo {
        val dataInfo = DataInfo()
        // A single space is readLocalData's default, so an empty store yields version 0 and null
        // data. Any provider row with a version above 0 then wins.
        if (" " == xml) {
            return dataInfo
        }
        try {
            val parser = XmlPullParserFactory.newInstance().newPullParser()
            // A non-empty string takes precedence over the stream. With neither, an empty DataInfo
            // comes back.
            if (!TextUtils.isEmpty(xml)) {
                parser.setInput(StringReader(xml))
            } else {
                if (stream != null)
                    parser.setInput(stream, StandardCharsets.UTF_8.name())
                else
                    return dataInfo
            }
            // Moves to the first start tag. If the content is not markup, the exception is caught
            // below and an empty DataInfo is returned.
            parser.nextTag()
            var eventType = parser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        val name = parser.name
                        if (VERSION == name) {
                            val version = parser.nextText()
                            try {
                                // A non-numeric version is logged and leaves version at 0.
                                dataInfo.version = Integer.parseInt(version)
                            } catch (e: NumberFormatException) {
                                Logger.w(TAG, "parser xml fail, ${e.message}")
                            }
                        } else if (STRING == name) {
                            // Only the first attribute is compared. Parsing stops at the first
                            // matching string element, so a version element placed after it is
                            // never read.
                            if (parser.getAttributeValue(0) == JSON_FIELD) {
                                dataInfo.data = parser.nextText()
                                return dataInfo
                            }
                        }
                    }
                }
                eventType = parser.next()
            }
        } catch (e: XmlPullParserException) {
            Logger.w(TAG, "parserXml null!${e.message}")
        } catch (e: IOException) {
            Logger.w(TAG, "parserXml failed!${e.message}")
        }
        return dataInfo
    }

    private fun readLocalData(context: Context): String? {
        val sp = SharedPrefManager(context, SP_NAME)
        // The space default is what parserXml treats as no stored data.
        return sp.readString(CALENDAR_LEGAL_HOLIDAY_DATA, " ")
    }

    private fun saveXmlData(context: Context, content: String?) {
        val sp = SharedPrefManager(context, SP_NAME)
        sp.writePref(CALENDAR_LEGAL_HOLIDAY_DATA, content)
        sp.commit()
    }

    fun getHolidayData(context: Context): String? {
        var localDataInfo: DataInfo
        var readDataInfo: DataInfo
        var version = 0
        var content: String? = null
        // 优先级：本地未下载的ROM端的version大于本地SP保存的，直接读取ROM版本，并重新赋值到SP里
        val contentResolver = context.contentResolver
        localDataInfo = parseLocalXml(context)
        // The projection order fixes column 0 as the version and column 1 as the XML.
        val cursor = contentResolver.query(CONTENT_URI, arrayOf(VERSION, XML), SELECTION, null, null)
        if (null != cursor) {
            cursor.use {
                try {
                    // Only the first row is read. A null cursor or an empty result leaves version
                    // 0 and content null, so the local data is returned.
                    if (it.moveToFirst()) {
                        content = it.getString(1)
                        version = it.getInt(0)
                    }
                } catch (e: IllegalArgumentException) {
                    Logger.w(TAG, "initialize query holiday update_list ${e.message}")
                }
            }
        }
        if (Logger.isDebug()) Logger.d(TAG, "RusVersion = $version, LocalVersion: ${localDataInfo.version}" +
                "\nRusContent: $content\nLocalContent: $localDataInfo")
        // A tie keeps the local copy. For example, provider version 5 against local 3 parses the
        // provider XML, stores that raw XML and returns its JSON.
        return if (version > localDataInfo.version) {
            readDataInfo = parserXml(content, null)
            saveXmlData(context, content)
            readDataInfo.data
        } else {
            localDataInfo.data
        }
    }

    /**
     * Returns null only when no data exists. On a JSON error it returns the keys added before the
     * error.
     */
    fun getHolidayNumber(context: Context): HashSet<Int>? {
        val holidaySet: HashSet<Int> = HashSet<Int>()
        val holidayData = getHolidayData(context)
        if (holidayData == null) {
            Logger.w(TAG, "holidayData is null")
            return null
        }
        try {
            val holidaysObj = JSONObject(holidayData)
            // Reading the value as a string and parsing it again accepts sign_array either as a
            // nested array or as a string that holds one.
            val signArray = holidaysObj.getString(CONTENT_KEY)
            val signArrayNode = JSONArray(signArray)
            for (i in 0 until signArrayNode.length()) {
                // A non-object entry or a missing field throws JSONException, which ends the whole
                // scan.
                val item = signArrayNode.getJSONObject(i) ?: continue
                if (HOLIDAY_KEY == item.getString(TITLE)) {
                    val startStr = item.getString(START)
                    val startDate = startStr.toInt()
                    val endStr = item.getString(END)
                    val endDate = endStr.toInt()
                    getAllHoliday(startDate, endDate, holidaySet)
                }
            }
        } catch (e: JSONException) {
            Logger.w(TAG, "holiday json fail, ${e.message}")
        }
        return holidaySet
    }

    /**
     * Same scan as getHolidayNumber but keeps 班 entries, giving the working-weekend keys.
     */
    fun getWorkWeekendNumber(context: Context): HashSet<Int>? {
        val holidaySet: HashSet<Int> = HashSet<Int>()
        val holidayData = getHolidayData(context)
        if (holidayData == null) {
            Logger.w(TAG, "holidayData is null")
            return null
        }
        try {
            val holidaysObj = JSONObject(holidayData)
            val signArray = holidaysObj.getString(CONTENT_KEY)
            val signArrayNode = JSONArray(signArray)
            for (i in 0 until signArrayNode.length()) {
                val item = signArrayNode.getJSONObject(i) ?: continue
                if (WORK_WEEKEND_KEY == item.getString(TITLE)) {
                    val startStr = item.getString(START)
                    val startDate = startStr.toInt()
                    val endStr = item.getString(END)
                    val endDate = endStr.toInt()
                    getAllHoliday(startDate, endDate, holidaySet)
                }
            }
        } catch (e: JSONException) {
            Logger.w(TAG, "holiday json fail, ${e.message}")
        }
        return holidaySet
    }

    /**
     * Version 0 with null data means nothing was parsed.
     */
    class DataInfo {
        var version = 0
        var data: String? = null

        override fun toString(): String {
            val sb = StringBuilder()
            sb.append("Version: ")
                .append(this.version)
                .append(", Data: ")
                .append(this.data)
            return sb.toString()
        }
    }
}
