/*
 * Holds one feed entry of any kind, such as article, video, audio, product, ad group or comment.
 * It maps the server type string to a view type for a multi-type list adapter.
 */
package cn.prironor.app.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

public class HomeBean implements MultiItemEntity {
    /**
     * View type ids returned by getItemType; _DEFUI is the fallback for unrecognised type strings.
     */
    public static final int _NEWS = 0;
    public static final int _NEWS_IMG = 1;
    public static final int _VIDEO_H = 2;
    public static final int _ELAN = 3;
    public static final int _VIDEO = 4;
    public static final int _COMMENT = 5;
    public static final int _PRODUCT = 6;
    public static final int _AUDIO = 7;
    public static final int _IMG_COMMENT = 8;
    public static final int _NEWS_BG = 9;
    public static final int _AUDIO_SINGLE = 10;
    public static final int _AUDIO_GROUP = 11;
    public static final int _MALLL_BG = 12;
    public static final int _DEFUI = 99999;


    public String info_id;
    public String type;
    public String title;
    public String content;
    public String update_time;
    public String param_id;
    public String price;
    public String org_price;
    public String comment;
    public String views;
    public String hot;
    public String hand;
    public String hand_status;
    public String play_url;//视频地址
    public String share_url;//分享地址
    public String cat_id;
    public String catid;
    public String follow_status;
    public String collection_status;//是否收藏，1是收藏，0否

    public String vertical;
    public String user_id;
    public String total;



    public String width;
    public String height;
    public String duration;
    public String is_free;//是否免费
    public String freight;

    public String free_time;//免费试听时长

    public String id;
    public String ord;

    public AccountBean account;

    public List<String> thumb_list;

    public List<String> thumb;
    public List<NewsContentBean> content_list;
    public List<HomeBean> list;
    /**
     * Filled on inserted ad rows by ElanBean.adsElan, which also checks for a non-empty list here
     * to detect an ad row already at the target slot.
     */
    public List<ElanBean> ads;
    /**
     * Starts as an empty list rather than null.
     */
    public List<String> share_thumb = new ArrayList<>();


    /**
     * Starts as an empty string rather than null.
     */
    public String discount = "";

    @Override
    public int getItemType() {
        // For example, "mall" and "order" both give _PRODUCT (6), "article_big" gives _NEWS_BG
        // (9), and any unlisted string gives 99999.
        switch (type) {
            case "article":
                return _NEWS;
            case "article_big":
                return _NEWS_BG;
            case "article_3img":
                return _NEWS_IMG;
            case "video_group":
                return _VIDEO_H;
            case "video":
                return _VIDEO;
            case "big_pic_ad":
                return _ELAN;
            case "comment":
                return _COMMENT;
            case "mall":
            case "order":
                return _PRODUCT;
            case "audio":
                return _AUDIO;
            case "audio_single":
                return _AUDIO_SINGLE;
            case "audio_group":
                return _AUDIO_GROUP;
            case "mall_big":
                return _MALLL_BG;
            case "mall_comment":
                return _IMG_COMMENT;
        }
        return _DEFUI;
    }
}
