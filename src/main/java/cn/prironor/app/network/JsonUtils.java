/*
 * Gson helpers kept in one lazily created shared instance. One converts any object to a given
 * class by a round trip through JSON text. Another parses a JSON array string into a typed list,
 * and a third reads an asset file into a string.
 */
package cn.prironor.app.network;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class JsonUtils {
    private static JsonUtils jsonUtils;

    /**
     * Creates the shared instance on the first call and returns the same one afterwards.
     */
    public static JsonUtils getInstance() {
        if (jsonUtils == null)
            jsonUtils = new JsonUtils();
        return jsonUtils;
    }

    public <T> T jsonModel(Class<T> c, Object json) {
        Gson gson = new Gson();
        // Serializing and parsing again maps fields by their JSON names, so a Map or another model
        // with matching keys becomes an instance of c.
        String result = gson.toJson(json);
        return gson.fromJson(result, c);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> jsonToList(Class<T> clazz, String list) {
        Gson gson = new Gson();
        JsonParser parse = new JsonParser();  //创建json解析器
        // getAsJsonArray throws IllegalStateException if the text is not a JSON array, and that
        // exception is not caught here.
        JsonArray json = parse.parse(list).getAsJsonArray();  //创建jsonArray数组，从json对象中拿出jsonArray对象

        List<T> items = new ArrayList<>();
        for (JsonElement element : json) {  //遍历jsonArray数组，把每一个对象转成json对象
            T item = gson.fromJson(element, clazz); //把json对象转成T对象
            items.add(item);
        }


        return items;
    }

    public String getXml(Context context, String filename) {
        AssetManager assetManager = context.getAssets();
        String xmlString = null;
        try {
            InputStream inputStream = assetManager.open(filename);
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);
            xmlString = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Stays null when the asset cannot be opened or read, so callers must check for null.
        return xmlString;

    }
}
