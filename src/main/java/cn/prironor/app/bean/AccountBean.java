/*
 * Holds a user's public profile fields, follow status and counters as strings; other beans nest it
 * as account.
 */
package cn.prironor.app.bean;

public class AccountBean {
    public String user_id;
    public String nickname;
    public String thumb;
    public String sex_txt;
    public String sign_text;
    public String is_visitor;
    public String follow_status;//关注状态,0表示未关注，1表示已关注
    public String fan_count;
    public String follow_count;
    public String post_count;

    public String vip;//VIP到期时间
    public String sex;//1男2女
}
