/*
 * Holds a category with id, title and image, plus category lists for each section. It is
 * Serializable, which its nested entries of the same type also satisfy.
 */
package cn.prironor.app.bean;

import java.io.Serializable;
import java.util.List;

public class CategoryBean implements Serializable {
    public String id;
    public String title;
    public String thumb;


    public List<CategoryBean> list_home;//文章推荐分类
    public List<CategoryBean> list_article;//文章分类
    public List<CategoryBean> list_audio;//音频分类
    public List<CategoryBean> list_video;//视频分类
    public List<CategoryBean> list_vedio;//视频分类
    public List<CategoryBean> list_mall;//商品分类
    public List<CategoryBean> list_vip_article;
    public List<CategoryBean> list_vip_audio;
    public List<CategoryBean> list_vip_video;
}
