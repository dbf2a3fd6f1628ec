package cn.prironor.app.address;

import android.content.Context;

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
import java.util.List;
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

    private JSONArray provinces() throws JSONException {
        if (provinces == null) {
            try (InputStream in = context.getAssets().open("region.json")) {
                provinces = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return provinces;
    }

    // The key array of the entry with this id, or an empty array.
    private static JSONArray children(JSONArray parents, String key, int id) throws JSONException {
        for (int i = 0; i < parents.length(); i++) {
            JSONObject o = parents.getJSONObject(i);
            if (o.getInt("id") == id) {
                return o.getJSONArray(key);
            }
        }
        return new JSONArray();
    }

    @Override
    public void provideProvinces(AddressReceiver<Province> receiver) {
        List<Province> list = new ArrayList<>();
        try {
            JSONArray a = provinces();
            for (int i = 0; i < a.length(); i++) {
                Province p = new Province();
                p.id = a.getJSONObject(i).getInt("id");
                p.name = a.getJSONObject(i).getString("name");
                list.add(p);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        receiver.send(list);
    }

    @Override
    public void provideCitiesWith(int provinceId, AddressReceiver<City> receiver) {
        List<City> list = new ArrayList<>();
        try {
            JSONArray a = children(provinces(), "cities", provinceId);
            for (int i = 0; i < a.length(); i++) {
                City c = new City();
                c.id = a.getJSONObject(i).getInt("id");
                c.name = a.getJSONObject(i).getString("name");
                list.add(c);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        receiver.send(list);
    }

    @Override
    public void provideCountiesWith(int cityId, AddressReceiver<County> receiver) {
        List<County> list = new ArrayList<>();
        try {
            JSONArray p = provinces();
            for (int j = 0; j < p.length(); j++) {
                JSONArray a = children(p.getJSONObject(j).getJSONArray("cities"), "counties", cityId);
                for (int i = 0; i < a.length(); i++) {
                    County c = new County();
                    c.id = a.getJSONObject(i).getInt("id");
                    c.name = a.getJSONObject(i).getString("name");
                    list.add(c);
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        receiver.send(list);
    }

    @Override
    public void provideStreetsWith(int countyId, AddressReceiver<Street> receiver) {
        receiver.send(new ArrayList<Street>());
    }
}
