package cn.prironor.app.bean;

public class Md5Bean {

    public String title;
    /**
     * state is a String, so compare with "1", not the number 1.
     */
    public String state;//状态 ： 1 成功， 0 失败
    public String url;//原网络地址
    public String hash;//秒传文件路径
    public String http_min_url;//秒传缩略图地址
    public String http_full_url;//秒传图片地址
}
