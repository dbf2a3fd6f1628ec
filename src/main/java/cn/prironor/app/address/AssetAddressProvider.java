/*
 * Serves address levels from one JSON array of provinces, read from the app's assets on first use
 * and kept for later calls. Each provide method picks the matching nested array, turns it back
 * into JSON text and has GsonUtils build model objects from it. Those objects go to the receiver
 * before the method returns. Streets are always an empty list.
 */
package cn.prironor.app.address;

import android.content.Context;

import cn.prironor.app.utils.GsonUtils;

import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Regions from assets/region.json: [{"id","name","cities":[{"id","name","counties":[{"id","name"}]}]}].
 * Ids are the national region codes; the file has no streets.
 */
public class AssetAddressProvider implements AddressProvider {

    private final Context context;
    private JSONArray provinces;

    public AssetAddressProvider(Context context) {
        this.context = context;
    }

    /**
     * Reads the whole asset as one token, since the \A delimiter matches only at the start of
     * input; read or parse failures come out as RuntimeException.
     */
    private JSONArray provinces() {
        if (provinces == null) {
            try (InputStream in = context.getAssets().open("region.json")) {
                provinces = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } catch (IOException | JSONException e) {
                throw new RuntimeException(e);
            }
        }
        return provinces;
    }

    // The key array of the entry with this id among the parents, or an empty array.
    private static JSONArray children(JSONArray parents, String key, int id) {
        JSONArray found = new JSONArray();
        for (int i = 0; i < parents.length(); i++) {
            JSONObject o = parents.optJSONObject(i);
            // There is no early exit: if several entries share the id, the last one's array wins.
            if (o.optInt("id") == id) {
                found = o.optJSONArray(key);
            }
        }
        return found;
    }

    @Override
    public void provideProvinces(AddressReceiver<Province> receiver) {
        // toString turns the cached array back into JSON text for Gson to parse.
        receiver.send(GsonUtils.parseJsonArrayWithGson(provinces().toString(), Province.class));
    }

    @Override
    public void provideCitiesWith(int provinceId, AddressReceiver<City> receiver) {
        receiver.send(GsonUtils.parseJsonArrayWithGson(children(provinces(), "cities", provinceId).toString(), City.class));
    }

    @Override
    public void provideCountiesWith(int cityId, AddressReceiver<County> receiver) {
        JSONArray counties = new JSONArray();
        // Only a city id is given, so the cities of every province are searched and the counties
        // of all matching cities are appended together.
        for (int i = 0; i < provinces().length(); i++) {
            JSONArray found = children(provinces().optJSONObject(i).optJSONArray("cities"), "counties", cityId);
            for (int j = 0; j < found.length(); j++) {
                counties.put(found.opt(j));
            }
        }
        receiver.send(GsonUtils.parseJsonArrayWithGson(counties.toString(), County.class));
    }

    @Override
    public void provideStreetsWith(int countyId, AddressReceiver<Street> receiver) {
        receiver.send(new ArrayList<Street>());
    }
}
