package cn.prironor.app.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GsonUtils {

    /**
     * Top-level value of key: String, JSONObject or JSONArray (numbers and booleans as String).
     * Null when the key is missing or null, or json is not a JSON object.
     */
    public static Object get(String json, String key) {
        try {
            Object o = new JSONObject(json).opt(key);
            if (o == null || o == JSONObject.NULL) {
                return null;
            }
            return o instanceof JSONObject || o instanceof JSONArray ? o : o.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T parseJsonWithGson(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }

    public static <T> List<T> parseJsonArrayWithGson(String jsonArray, Class<T> type) {
        Gson gson = new Gson();
        List<T> list = new ArrayList<>();
        for (JsonElement element : new JsonParser().parse(jsonArray).getAsJsonArray()) {
            list.add(gson.fromJson(element, type));
        }
        return list;
    }
}
