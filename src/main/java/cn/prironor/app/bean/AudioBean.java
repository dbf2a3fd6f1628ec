/*
 * Holds audio item data: prices, trial length, play URL, comments and collected items. It can nest
 * its own type both as info and as a list.
 */
package cn.prironor.app.bean;

import cn.prironor.app.audio.MusicData;

import java.util.ArrayList;
import java.util.List;

public class AudioBean {
    public String info_id;
    public String title;
    public String content;
    public String hand;
    public String views;
    public String hot;
    public String user_id;
    public String cat_id;
    public String type;
    public String vertical;
    public String update_time;
    public String comment;//评论总数

    public String follow_status;
    public String hand_status;//0登陆状态，1喜欢，2点过赞

    public String org_price;//原价
    public String price;//会员价
    public String is_free;

    public String duration;//音频文件时长
    public String play_url;
    public String share_url;
    public String collection_status;//是否收藏，1是收藏，0否

    public String freight;//运费，只对实物产品有效
    public String free_time;//试听时长

    public String total;//收藏数量

    public String id;
    public String author;


    public List<String> thumb;
    public List<NewsContentBean> content_list;
    public List<CommentBean> comment_list;
    public List<MusicData> collect;
    public List<AudioBean> list;
    /**
     * A nested AudioBean, so the detail object and the list items share one shape.
     */
    public AudioBean info;
    public AccountBean account;


    /**
     * Starts as an empty list rather than null.
     */
    public List<String> share_thumb = new ArrayList<>();

}
