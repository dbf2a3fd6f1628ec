/*
 * Holds one comment with its counters, status, images and author account.
 */
package cn.prironor.app.bean;

import java.util.List;

public class CommentBean {
    public String id;
    public String info_id;
    public String user_id;
    public String title;
    public String content;
    public String update_time;
    public String status;
    public String hand;
    public String type;
    public String hot;
    public String vertical;
    public AccountBean account;
    public List<String> thumb;


    public List<String> thumb_list;
}
