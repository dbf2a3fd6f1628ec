/*
 * Holds a user's profile and account bindings, with flags for whether each bound method can be
 * unbound, plus a reply state and title.
 */
package cn.prironor.app.bean;

public class UserBean {

    public String state;
    public String title;
    //info
    public String sign_text;//个性签名
    public String sex_txt;
    public String phone;

    /**
     * The profile fields appear both here and on the nested info object of the same type.
     */
    public UserBean info;

    public String qq;
    public String email;
    public String wechat;
    public String is_vip;//是否为vip，1是
    public String bind_alipay;//是否绑定支付宝,1表示绑定
    public String bind_wechat;
    public String bind_qq;
    public String bind_phone;

    public String bind_alipay_status;//是否可以解绑,1表示可以解绑,意味是否多种远程绑定方式
    public String bind_wechat_status;
    public String bind_qq_status;
    public String bind_phone_status;

    public String sex;
    public String name;
    public String thumb;
    public String city_txt;

}
