/*
 * Holds an article's detail data: counters, status flags, prices, body blocks, comments, related
 * HomeBean items and the author's account.
 */
package cn.prironor.app.bean;

import java.util.ArrayList;
import java.util.List;

public class ArticalBean {
    public String info_id;
    public String title;
    public String content;
    public String hand;
    public String views;
    public String hot;
    public String state;
    public String user_id;
    public String cat_id;
    public String type;
    public String vertical;
    public String update_time;
    public String comment;//评论总数

    public String follow_status;
    public String hand_status;//0登陆状态，1喜欢，2点过赞

    public String org_price;
    public String price;

    public String is_free;

    public String duration;
    public String share_url;
    public String collection_status;//是否收藏，1是收藏，0否

    public String freight;//运费，只对实物产品有效



    public List<String> thumb;
    public List<NewsContentBean> content_list;
    public List<CommentBean> comment_list;
    public List<HomeBean> list;
    public AccountBean account;


    /**
     * Starts as an empty list, unlike the other lists here, which stay null until they are set.
     */
    public List<String> share_thumb = new ArrayList<>();

}
