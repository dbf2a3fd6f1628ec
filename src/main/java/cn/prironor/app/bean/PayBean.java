/*
 * Holds a payment order reply: order number and price, app-payment signing fields and a payment
 * string.
 */
package cn.prironor.app.bean;

import com.google.gson.annotations.SerializedName;

public class PayBean {
    public String state;
    public String out_trade_no;//商品订单编号
    public String id;
    public String title;
    public String price;

    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    public String sign;
    /**
     * The JSON key is "package", a Java keyword, so the field has another name and Gson maps it by
     * this annotation.
     */
    @SerializedName("package")
    public String packageX;//订单详情

    public String orderString;//支付详情
}
