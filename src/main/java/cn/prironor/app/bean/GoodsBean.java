/*
 * Holds a product or order record: prices, freight, delivery and payment details, like and
 * collection flags, image list and seller account.
 */
package cn.prironor.app.bean;

import java.util.List;

public class GoodsBean {
    public String info_id;
    public String title;
    public String cat_id;
    public String author;
    public String phone;
    public String discount;
    public String duration;//电影片长
    public String address;//已完成订单使用
    public String address_id;//已完成订单使用
    public String param_id;
    public String note;

    public String org_price;
    public String price2;//快递费
    public String pay_total;//订单总金额（产品金额+快递费），已完成订单使用

    public String type;
    public String hand;
    public String hand_status;// 0 表示未点赞，1表示已点赞
    public String comment;//产品的评论数量

    public String views;
    public String hot;

    public String follow_status;//关注状态,0表示未关注，1表示已关注
    public String user_id;
    public String price;//会员价
    public String vertical;
    public String freight;//运费
    public String collection_status;//是否已收藏该商品，1是收藏，0否
    public String update_time;

    public String option_param;//规格参数
    public String express_type;//快递名称
    public String express_id;


    public String pay_type;//支付方式,TT表示T币,WeChat表示微信,Alipay表示支付宝,bill表示确认订单
    public String input_time;//订单生成时间
    public String total;
    public List<String> thumb;

    public AccountBean account;
}
