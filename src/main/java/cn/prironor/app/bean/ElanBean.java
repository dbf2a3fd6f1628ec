/*
 * Holds ad and category-banner entries, nesting lists of its own type for each ad group. adsElan
 * merges ads into a HomeBean feed list.
 */
package cn.prironor.app.bean;

import java.io.Serializable;
import java.util.List;

public class ElanBean implements Serializable {
    public String catid;
    public String catname;
    public String color;
    public List<ElanBean> article_category_ads;//首页顶部分类
    public List<ElanBean> ads;//嵌入式广告
    public String type;
    public String ads_id;
    public String indeix;//嵌入式广告位置
    public String open_type;//scheme=app://,url启动网页,tel=11,电话
    public String title;
    public String url;
    public String pic;
    public String height;
    public String tel;
    public String load_time;
    public String state;
    public List<ElanBean> start_ads;//启动页
    public List<ElanBean> mall_category_ads;
    public List<ElanBean> video_category_ads;


    /**
     * 将广告加入到集合中
     *
     * @param bannerList
     * @param type
     * @param homeBeanList
     */
    public void adsElan(List<ElanBean> bannerList, String type, List<HomeBean> homeBeanList) {
        // Only entries whose catid equals type are used; each one becomes a new HomeBean that
        // carries its ads and type.
        for (ElanBean homeBanner : bannerList) {
            if (homeBanner.catid.equals(type)) {
                HomeBean homeBean = new HomeBean();
                homeBean.ads = homeBanner.ads;
                homeBean.type = homeBanner.type;
                try {
                    int indx=0;
                    // indeix counts from 1, so "3" becomes slot 2, while "0" stays 0. A negative
                    // value stays negative and makes get throw.
                    if(Integer.valueOf(homeBanner.indeix)>=1){
                        indx=(Integer.valueOf(homeBanner.indeix)-1);
                    }else{
                        indx=Integer.valueOf(homeBanner.indeix);
                    }
                    // If the item already at that slot has ads, this ad is not inserted again.
                    if (homeBeanList.get(indx).ads != null && homeBeanList.get(indx).ads.size() > 0) {
                        continue;
                    }
                    // Inserting shifts the later items, so slots for later ads count the items
                    // added before them.
                    homeBeanList.add(indx, homeBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
