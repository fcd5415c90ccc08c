// Stand-in for the OEM statistics SDK class com.oplus.statistics.util.CastUtil, written from its callers.
package com.oplus.statistics.util;

import org.json.JSONObject;

import java.util.Map;

public class CastUtil {

    public static JSONObject map2JsonObject(Map<String, String> map) {
        return map == null ? new JSONObject() : new JSONObject(map);
    }
}
