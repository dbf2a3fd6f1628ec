/*
 * Holds order placement data: the product as info and the user's address list.
 */
package cn.prironor.app.bean;

import java.util.List;

public class PlaceOrderBean {

    public String state;//要求用户登录才可访问本接口，否则返回错误提示
    public String title;

    public GoodsBean info;
    public List<AddressBean> address_list;
}
