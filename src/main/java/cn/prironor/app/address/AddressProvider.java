/*
 * Declares the asynchronous lookup of a four-level address hierarchy: provinces, then cities,
 * counties and streets, each found by its parent's id.
 */
package cn.prironor.app.address;

import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

import java.util.List;

/**
 * 请仿照此类实现自己的数据获取方式
 */
public interface AddressProvider {
    void provideProvinces(AddressReceiver<Province> receiver);

    void provideCitiesWith(int provinceId, AddressReceiver<City> receiver);

    void provideCountiesWith(int cityId, AddressReceiver<County> receiver);

    void provideStreetsWith(int countyId, AddressReceiver<Street> receiver);

    /**
     * The callback for these lookups. An implementation passes each result list to send.
     */
    interface AddressReceiver<T> {
        void send(List<T> data);
    }
}
