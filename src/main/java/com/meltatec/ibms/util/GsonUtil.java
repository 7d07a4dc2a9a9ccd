/*
 * Wraps one shared Gson instance to turn objects into JSON and JSON back into a class or a map. A
 * Gson instance can be shared between threads, so one serves every call.
 */
package com.meltatec.ibms.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * JSON with Gson. The parsers return null, rather than throw, on text that is not the JSON asked for.
 */
public class GsonUtil {

    private static final Gson gson = new Gson();

    /**
     * Package-private, so other helpers in this package can reuse the same instance.
     */
    static Gson getGson() {
        return gson;
    }

    public static String GsonString(Object object) {
        return gson.toJson(object);
    }

    /**
     * Null when parsing fails; for null or empty json, Gson itself returns null.
     */
    public static <T> T GsonToBean(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            LogUtil.e("GsonUtil", "GsonToBean " + cls.getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * An object's members by name; JSON numbers come as Double, strings as String.
     */
    @SuppressWarnings("unchecked")
    public static <T> Map<String, T> GsonToMaps(String json) {
        try {
            // Parsed as Map<String, Object> and cast unchecked, so asking for Map<String, Integer>
            // still yields Double values, and the mismatch shows only when a value is used.
            return (Map<String, T>) gson.fromJson(json, new TypeToken<Map<String, Object>>() {
            }.getType());
        } catch (Exception e) {
            LogUtil.e("GsonUtil", "GsonToMaps: " + e.getMessage());
            return null;
        }
    }
}
