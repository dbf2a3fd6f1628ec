/*
 * Holds one slider banner: image, title, colour, target data, how it opens and a free flag.
 */
package cn.prironor.app.bean;

public class SliderBean {

    public String id;
    public String title;
    public String thumb;
    public String type;
    public String param_data;//跳转至产品ID或URL地址，需要根据类型跳转ACTIVITY

    public String color;
    public String action_type;//app:跳到内部的页面,http://...跳到外部的网页
    public String is_free;// 0 表示不免费，1表示免费

}
