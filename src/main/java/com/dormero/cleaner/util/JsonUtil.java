/*
 * Reads an int or a string from a JSONObject by key without throwing. A missing key gives 0 or
 * null, and any read failure is logged and gives the same default.
 */
package com.dormero.cleaner.util;

import android.util.Log;

import org.json.JSONObject;

public class JsonUtil {

    public static int optInt(JSONObject jsonData, String key) {
        try {
            // A null jsonData throws here and is caught, so it also yields the default.
            if (jsonData.has(key)) {
                return jsonData.getInt(key);
            }
        } catch (Exception e) {
            Log.w("JsonParseUtil", "getInt", e);
        }
        return 0;
    }

    public static String optString(JSONObject jsonData, String key) {
        try {
            if (jsonData.has(key)) {
                return jsonData.getString(key);
            }
        } catch (Exception e) {
            Log.w("JsonParseUtil", "getString", e);
        }
        return null;
    }
}
