/*
 * Groups the string keys and integer codes used under a second content authority: the base URI, a
 * query parameter key, and one nested object per data domain holding its table name, QUERY_*
 * names, cursor column names and numeric codes. The calendar providers use the Calendar group in
 * three ways. LunarDataProvider and SolarTermDataProvider name their cursor columns with the
 * LUNAR_* and SOLAR_TERM_STRING keys, and HolidayDataProvider writes one OFF_DAY_* code into the
 * OFF_DAY_TYPE column. ScheduleDataProvider passes the EVENT_* keys as its projection and reads
 * EVENT_TYPE and END_TIME_MILLS from the selection.
 */
package com.oplus.dataprovider.constant

import android.net.Uri

object ExpositorConstants {

    const val AUTHORITY_EXPOSITOR = "deepthinker_data_expositor"

    const val QUERY_PARAM_FUNC = "query_func"

    /**
     * Built from the authority alone, with no path segment.
     */
    val URI: Uri = Uri.parse("content://$AUTHORITY_EXPOSITOR")

    object BaseColumn {
        const val ID = "_ID"
        const val DATE = "date"
    }

    /**
     * 日程常量
     */
    object Calendar {
        const val TABLE = "calendar"

        const val QUERY_SOLAR_TERM = "solar_term"
        const val QUERY_LUNAR = "lunar"
        const val QUERY_NEXT_EVENT = "next_event"
        const val QUERY_OFF_DAY = "off_day"

        /**
         * ScheduleDataProvider reads EVENT_TYPE from the selection, where a deepthinker URI's query
         * parameters are put, and parses it with toIntOrNull, so only integer text has any effect.
         */
        const val EVENT_TYPE = "event_type"
        /**
         * ScheduleDataProvider passes these seven keys unchanged as the projection to calendar
         * instance URIs, so each must stay equal to the matching CalendarContract column name
         * (title, description, eventLocation, dtstart, eventTimezone, dtend, eventEndTimezone).
         */
        const val EVENT_TITLE = "title"
        const val EVENT_DESCRIPTION = "description"
        const val EVENT_LOCATION = "eventLocation"
        const val EVENT_START = "dtstart"
        const val EVENT_START_TIMEZONE = "eventTimezone"
        const val EVENT_END = "dtend"
        const val EVENT_END_TIMEZONE = "eventEndTimezone"
        /**
         * ScheduleDataProvider takes this argument as the end of its time window, parsing it with
         * toLongOrNull, so an absent or non-numeric value falls back to now plus one day.
         */
        const val END_TIME_MILLS = "end_time_mills"

        /**
         * LunarDataProvider fixes the column order of these keys; the row values must be kept in
         * that same order.
         */
        const val LUNAR_YEAR_CHINESE_ERA = "year_chinese_era"
        const val LUNAR_YEAR_ANIMAL = "year_animal"
        const val LUNAR_YEAR_ANIMAL_NAME = "year_animal_name" // 动物属相名
        const val LUNAR_DAY_CHINESE_ERA = "day_chinese_era"
        const val LUNAR_IS_LEAP_MONTH = "is_leap_month"
        const val LUNAR_HAS_SOLAR_TERM = "has_solar_term"
        const val LUNAR_MONTH_CHINESE_ERA = "month_chinese_era"
        const val LUNAR_MD_CHINESE_ERA = "md_chinese_era"
        const val LUNAR_YEAR_NUMBER = "year_lunar_number"
        const val LUNAR_MONTH_NAME = "month_lunar_name"
        const val LUNAR_MONTH_NUMBER = "month_lunar_number"
        const val LUNAR_DAY_NAME = "day_lunar_name"
        const val LUNAR_DAY_NUMBER = "day_lunar_number"
        const val LUNAR_MD = "md_lunar"
        /**
         * Same text as QUERY_SOLAR_TERM; both LunarDataProvider and SolarTermDataProvider use it
         * as a column name.
         */
        const val SOLAR_TERM_STRING = "solar_term"
        const val LUNAR_SOLAR_YEAR = "year_solar_number"
        const val LUNAR_SOLAR_MONTH = "month_solar_number"
        const val LUNAR_SOLAR_DAY = "day_solar_number"

        /**
         * HolidayDataProvider checks for a holiday before a weekend, so a holiday that falls on a
         * Saturday reports OFF_DAY_HOLIDAY (2), not OFF_DAY_WEEKEND (1).
         */
        const val OFF_DAY_TYPE = "off_day_type"
        const val OFF_DAY_NOT = 0
        const val OFF_DAY_WEEKEND = 1
        const val OFF_DAY_HOLIDAY = 2

        /**
         * ScheduleDataProvider does not limit event_type to these values; it puts any integer it
         * parses into its filter.
         */
        const val TARGET_EVENT_BIRTHDAY = 7
        const val TARGET_EVENT_ANNIVERSARY = 8
        const val TARGET_EVENT_COUNTDOWN = 9
    }

    object Health {
        const val TABLE = "health"
        /**
         * STEP and QUERY_STEP hold the same text, so one string serves as both a query name and a
         * column.
         */
        const val STEP = "step"
        const val QUERY_STEP = "step"
        const val STEP_WALK = "stepWalk"
        const val STEP_RUN = "stepRun"
        const val QUERY_HEART_RATE = "heart_rate"
        const val HEART_RATE_CURRENT = "heart_rate_current"
        const val HEART_RATE_MAX = "heart_rate_max"
        const val HEART_RATE_MIN = "heart_rate_min"
    }

    object DeviceUsage {

        const val TABLE = "device"
        const val SSID = "ssid"

        const val QUERY_WIFI_HOME = "home_wifi"
        const val QUERY_WIFI_COMPANY = "company_wifi"
        const val QUERY_WIFI_CAR = "car_wifi"
        const val QUERY_UNLOCK_TIMES = "total_unlock_times"
        const val QUERY_USE_DURATION = "total_use_duration"

    }

    object Location {
        const val TABLE = "location"
        const val QUERY_ADDRESS = "address"
        const val QUERY_HOT_SPOTS = "hot_spots"

        const val LONGITUDE = "longitude"
        const val LATITUDE = "latitude"
        const val COUNTRY = "country"
        const val COUNTRY_CODE = "country_code"
        const val ADMIN = "admin_area"
        const val LOCALITY = "locality"
        const val SUB_LOCALITY = "sub_locality"
        const val FEATURE = "feature_name"
        const val RADIUS = "radius"

        const val ADDRESS_UNKNOWN = 0
        const val ADDRESS_HOME = 1  // 1表示为家
        const val ADDRESS_WORK = 2  // 2表示为公司
        /**
         * ADDRESS_TYPE and ARG_ADRESS_TYPE hold the same text, so a caller can use either one as
         * the key.
         */
        const val ADDRESS_TYPE = "address_type"
        const val ARG_ADRESS_TYPE = "address_type"

        /**
         * An array cannot be const, so this is a shared val; writing into its elements changes it
         * for every user.
         */
        val DEFAULT_ADDRESS_COLUMN = arrayOf(
            LONGITUDE,
            LATITUDE,
            COUNTRY,
            COUNTRY_CODE,
            ADMIN,
            LOCALITY,
            SUB_LOCALITY,
            FEATURE
        )
    }

    object Communication{
        const val TABLE = "communication"

        /**
         * These codes are strings, not numbers, so comparisons must use the text "11", "12" or
         * "13".
         */
        const val MISSED_CALL = "11"
        const val MISSED_SMS = "12"
        const val MISSED_MMS = "13"
        const val MISSED_COUNT = "missed_count"
        const val USER_ID = "user_id"
        const val MISSED_TYPE = "missed_type"
    }


    object ActualWeather {
        const val TABLE_NAME = "actual_weather"
        // columns
        const val WEATHER_CODE = "code"
        const val DESCRIPTION = "description"
        const val TEMPERATURE = "temperature"
        const val BODY_TEMP = "body_temp"
        const val HUMIDITY = "humidity"
        const val WIND_DEGREE = "wind_degree"
        const val WIND_SPEED = "wind_speed"
        const val WIND_POWER = "wind_power"
        const val AIR_PRESSURE = "air_pressure"
        const val UV_INDEX = "uv_index"
        const val AQ_INDEX = "aq_index"
        // methods
        const val METHOD_WX_DATA_REFRESH = "method_data_refresh"
        // extras
        const val MOCK_WEATHER_DATA = "mock_weather_data"
        const val VISIBILITY = "visibility"
    }

    object LivingIndex {
        const val TABLE_NAME = "living_index"

        const val NAME = "name"
        const val LEVEL = "level"
        const val DESCRIPTION = "description"
        const val POS = "pos"
    }

    object DailyForecast {
        const val TABLE_NAME = "daily_forecast"

        const val TEMPERATURE_MIN = "temp_min"
        const val TEMPERATURE_MAX = "temp_max"
        const val DAY_CODE = "day_code"
        const val NIGHT_CODE = "night_code"
        const val DESCRIPTION = "description"
    }
}
