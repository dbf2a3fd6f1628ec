/*
 * Holds one notification message; BaseQuickItemAdapter collects its id when the message is
 * checked.
 */
package cn.prironor.app.bean;

public class MsgBean {


    public String id;
    public String type; //orders（订单）activity（活动）system(系统)
    public String title;
    public String content;
    public String status;//1为未读，3为已读
    public String update_time_txt;//时间
    public String source_id;
    public String status_txt;
}
