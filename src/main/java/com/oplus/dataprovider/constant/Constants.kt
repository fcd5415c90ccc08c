package com.oplus.dataprovider.constant

object Constants {

    /**
     * Every URI below embeds this value at compile time, so changing it changes them all; it has a
     * different value from ExpositorConstants.AUTHORITY_EXPOSITOR despite sharing the name.
     */
    const val AUTHORITY_EXPOSITOR = "data_provider"

    const val URI_DAILY_FORECAST = "content://$AUTHORITY_EXPOSITOR/daily_forecast"

    const val URI_HOLIDAY = "content://$AUTHORITY_EXPOSITOR/holiday"

    const val URI_LUNAR = "content://$AUTHORITY_EXPOSITOR/lunar"

    const val URI_SOLAR_TERM = "content://$AUTHORITY_EXPOSITOR/solar_term"

    const val URI_SCHEDULE = "content://$AUTHORITY_EXPOSITOR/schedule"

    const val URI_LIVING_INDEX = "content://$AUTHORITY_EXPOSITOR/living_index"

    const val URI_LOCATION = "content://$AUTHORITY_EXPOSITOR/location"

    const val URI_UNLOCK = "content://$AUTHORITY_EXPOSITOR/unlock"

    const val URI_STEP = "content://$AUTHORITY_EXPOSITOR/step"

    const val URI_COMMUNICATION = "content://$AUTHORITY_EXPOSITOR/communication"

    const val URI_HEART_RATE = "content://$AUTHORITY_EXPOSITOR/heart_rate"

    const val URI_USAGE = "content://$AUTHORITY_EXPOSITOR/usage"

    const val URI_ACTUAL_WEATHER = "content://$AUTHORITY_EXPOSITOR/actual_weather"

    const val URI_WEATHER_CITY = "content://$AUTHORITY_EXPOSITOR/weather_city"

    const val URI_WEATHER_SERVICE = "content://$AUTHORITY_EXPOSITOR/weather_service"
}
