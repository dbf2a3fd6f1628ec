/*
 * Builds a view with a row of three tabs over a list and walks the user through three levels:
 * provinces, then the cities of the picked province, then that city's counties, each level's data
 * fetched from an AssetAddressProvider. At levels 0 and 1, tapping a list item stores the pick and
 * asks the provider for the next level, and that request's receiver calls show to fill the list
 * and retitle the tabs. The level field and the province, city, cities and counties fields are
 * shared between show, onItemClick and the tab listeners. At level 2, if a listener is set, a tap
 * hands it the three picks with a null street.
 */
package cn.prironor.app.address;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks province, then city, then county from a list. The tab row above shows the names picked
 * so far; tapping one goes back to that level. Picking a county calls the listener.
 */
public class AddressSelector implements AdapterView.OnItemClickListener {

    private static final String CHOOSE = "تاللاڭ";
    private final Context context;
    private final AddressProvider provider;
    private final LinearLayout view;
    private final TextView[] tabs = new TextView[3];
    private final ListView listView;
    private OnAddressSelectedListener listener;
    /**
     * Current level, 0 to 2; show sets it and onItemClick reads it to know which list the tapped
     * position indexes.
     */
    private int level;
    private List<Province> provinces;
    private List<City> cities;
    private List<County> counties;
    private Province province;
    private City city;

    public AddressSelector(Context context) {
        this.context = context;
        float dp = context.getResources().getDisplayMetrics().density;
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.WHITE);
        LinearLayout tabRow = new LinearLayout(context);
        view.addView(tabRow);
        for (int i = 0; i < tabs.length; i++) {
            final int tabLevel = i;
            tabs[i] = new TextView(context);
            tabs[i].setPadding((int) (12 * dp), (int) (12 * dp), (int) (12 * dp), (int) (12 * dp));
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only tabs of earlier levels react, so a tap only goes back; the lists kept
                    // for those levels are reused without fetching again.
                    if (tabLevel < level) {
                        show(tabLevel);
                    }
                }
            });
            tabRow.addView(tabs[i]);
        }
        listView = new ListView(context);
        listView.setOnItemClickListener(this);
        view.addView(listView, LinearLayout.LayoutParams.MATCH_PARENT, (int) (300 * dp));
        // AssetAddressProvider delivers before provideProvinces returns, so show(0) runs inside
        // this constructor and needs the tabs and list already built above.
        provider = new AssetAddressProvider(context);
        provider.provideProvinces(new AddressProvider.AddressReceiver<Province>() {
            @Override
            public void send(List<Province> data) {
                provinces = data;
                show(0);
            }
        });
    }

    public View getView() {
        return view;
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    private void show(int level) {
        this.level = level;
        List<String> names = new ArrayList<>();
        if (level == 0) {
            for (Province p : provinces) names.add(p.name);
        } else if (level == 1) {
            for (City c : cities) names.add(c.name);
        } else {
            for (County c : counties) names.add(c.name);
        }
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setVisibility(i <= level ? View.VISIBLE : View.GONE);
            if (i <= level) {
                // Tabs before the current level show the earlier picks (tab 0 the province, tab 1
                // the city) and the current tab shows CHOOSE; at level 2, for example, the row
                // reads province, city, CHOOSE.
                tabs[i].setText(i == level ? CHOOSE : i == 0 ? province.name : city.name);
                tabs[i].setTextColor(i == level ? Color.parseColor("#ff4d44") : Color.parseColor("#333333"));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (level == 0) {
            province = provinces.get(position);
            provider.provideCitiesWith(province.id, new AddressProvider.AddressReceiver<City>() {
                @Override
                public void send(List<City> data) {
                    cities = data;
                    show(1);
                }
            });
        } else if (level == 1) {
            city = cities.get(position);
            provider.provideCountiesWith(city.id, new AddressProvider.AddressReceiver<County>() {
                @Override
                public void send(List<County> data) {
                    counties = data;
                    show(2);
                }
            });
        } else if (listener != null) {
            listener.onAddressSelected(province, city, counties.get(position), null);
        }
    }
}
