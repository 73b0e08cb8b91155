/*
 * Wraps one shared Gson instance for converting between JSON and objects, plus a check for
 * object-shaped JSON.
 */
package app.util3;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson2(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T fromJsonType(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson2(Object obj) {
        return GSON.toJson(obj);
    }

    public static boolean isJsonObject(String json) {
        try {
            // Arrays and primitives give false, as does unparsable text. E.g. "[1]" is valid JSON
            // but not an object.
            return JsonParser.parseString(json) instanceof JsonObject;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
