/*
 * Keeps typed values and string maps in the private preference file ibms_pref, reached through the
 * application context on every call. Writes use commit, so each finishes before returning, and its
 * boolean result is dropped. Maps go through GsonUtil as one JSON string stored with commitString
 * and read back by getMap.
 */
package com.meltatec.ibms.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.meltatec.ibms.BaseApplication;

import java.util.HashMap;

/**
 * The app's local settings, in one SharedPreferences file. Each commit* writes at once.
 */
public class PreferenceUtil {

    private static final String PREF_NAME = "ibms_pref";

    /**
     * The file is looked up again on each call instead of being held in a field.
     */
    private static SharedPreferences getPreferences() {
        return BaseApplication.instance.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void commitString(String key, String value) {
        getPreferences().edit().putString(key, value).commit();
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void commitBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void commitInt(String key, int value) {
        getPreferences().edit().putInt(key, value).commit();
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static void commitLong(String key, long value) {
        getPreferences().edit().putLong(key, value).commit();
    }

    public static long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    /**
     * Saves the map as JSON under key.
     */
    public static void commintMap(String key, HashMap<String, String> map) {
        commitString(key, GsonUtil.GsonString(map));
    }

    /**
     * The map saved under key; empty, never null, when there is none.
     */
    public static HashMap<String, String> getMap(String key) {
        HashMap<String, String> map = null;
        try {
            // An unset key reads as an empty string, which Gson parses to null. The anonymous
            // TypeToken subclass carries the generic type, so the result is typed as
            // HashMap<String, String>.
            map = GsonUtil.getGson().fromJson(getString(key, ""), new TypeToken<HashMap<String, String>>() {
            }.getType());
        } catch (Exception e) {
            // Malformed JSON is logged and ends as an empty map, the same as a missing key.
            LogUtil.e("PreferenceUtil", "getMap " + key + ": " + e.getMessage());
        }
        return map == null ? new HashMap<String, String>() : map;
    }
}
