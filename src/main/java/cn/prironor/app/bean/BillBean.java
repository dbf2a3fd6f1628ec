/*
 * Holds one bill or transaction row, with amounts, payment details, notes whose meaning depends on
 * list_type, and price options.
 */
package cn.prironor.app.bean;

import java.util.List;

public class BillBean {


    public String title;
    public String total;
    public String type;//on_order
    public String order_date;
    public String type_text;
    public String out_trade_no;
    public String pay_type;//WeChat支付宝Alipay
    public String pay_date;
    public String price;//交易金额，元
    public String price2;//实际结算金额
    public String md5;

    public String list_type;//on_order,on_pay及 tixian
    public String infos;//备注，on_order为交易对象，on_pay为支付方式；tixian为申请于的详情
    public String infos2;//pay支付时间，tixian为提现账户
    public String infos3;

    /**
     * Nested bills of the same shape.
     */
    public List<BillBean> min_list;

    public List<ParamsBean> params;

}
