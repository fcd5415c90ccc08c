// Stand-in for the OEM statistics SDK class com.oplus.statistics.storage.MemoryPreference, written from its callers.
// a and b give the log line of a value that could not be read as a number (a: int, b: long).
package com.oplus.statistics.storage;

public class MemoryPreference {

    public static Object a(String key, String value, NumberFormatException e) {
        return "getInt key=" + key + " value=" + value + " error=" + e;
    }

    public static Object b(String key, String value, NumberFormatException e) {
        return "getLong key=" + key + " value=" + value + " error=" + e;
    }
}
