/*
 * Holds a product's detail page: prices, counters, status flags, body blocks, author account,
 * specifications, images and related service items.
 */
package cn.prironor.app.bean;

import java.util.ArrayList;
import java.util.List;

public class ProductContentBean {
    public String info_id;
    public String title;
    public String content;
    public String hand;
    public String views;
    public String hot;
    public String user_id;//作者ID
    public String cat_id;
    public String type;
    public String vertical;
    public String update_time;
    public String comment;//评论总数

    public String state;
    public String follow_status;
    public String hand_status;//0登陆状态，1喜欢，2点过赞

    public String org_price;
    public String price;//会员价
    public String discount;
    public String input_time;

    public String duration;//电影片长
    public String share_url;
    public String collection_status;//是否收藏，1是收藏，0否

    public String freight;//运费，只对实物产品有效


    public List<String> thumb;
    public List<NewsContentBean> content_list;
    /**
     * Nests another ProductContentBean of the same shape.
     */
    public ProductContentBean info;

    /**
     * Comments here are HomeBean items, unlike the CommentBean lists in ArticalBean and AudioBean.
     */
    public List<HomeBean> comment_list;
    public AccountBean account;

    public String phone;    // 作者电话
    public List<ParamsBean> params_price;    // 产品所有规格
    public List<ParamsBean> params_list;    // 产品初始化选中规格
    public List<String> thumb_list;    // 相关产品图片列表
    public List<ProductContentBean> serve_list;    // 配套服务
    public List<ParamsBean> content_top_params;    // 课程定价规格


    /**
     * Starts as an empty list rather than null.
     */
    public List<String> share_thumb = new ArrayList<>();

}
