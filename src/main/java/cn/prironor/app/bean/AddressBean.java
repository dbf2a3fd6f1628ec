/*
 * Holds one delivery address with recipient, phone, ID card, city id, three city title fields and
 * default flags.
 */
package cn.prironor.app.bean;

public class AddressBean {
    public String id;
    public String author;//收货人
    public String state;//是否默认，0不是默认，1是默认
    public String id_card;
    public String phone;
    public String city_id;
    public String address;
    public String title;
    public String full_address;//邮寄地址
    public String defaults;//默认地址状态

    public String city_title_1;
    public String city_title_2;
    public String city_title_3;
}
