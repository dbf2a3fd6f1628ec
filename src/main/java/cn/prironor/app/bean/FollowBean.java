/*
 * Holds a followed user's record with account; selectPosition starts at -1.
 */
package cn.prironor.app.bean;

public class FollowBean {

    public String updatetime;
    public String user_id;
    public String type;
    public String discount;
    public String update_time;

    public AccountBean account;

    public int selectPosition=-1;

}
