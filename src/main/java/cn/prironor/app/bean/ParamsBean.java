/*
 * Holds one price or spec option, or a key-value pair, and can nest further options in list.
 */
package cn.prironor.app.bean;

import java.util.List;

public class ParamsBean {
    public String id;
    public String is_recommand;//是否默认年费包,0不是，1是
    public String title;
    public String price;
    public String effective_day;//有效期 天为单位
    public String old_price;
    public String org_price;
    public String pakage_icon;
    public String check;

    public String key;
    public String value;

    public List<ParamsBean> list;
}
