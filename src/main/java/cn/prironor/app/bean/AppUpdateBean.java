/*
 * Holds one app update: version name and code, size, date, download URL, image and text.
 */
package cn.prironor.app.bean;

public class AppUpdateBean {

    public String title;
    public String ver_name;
    public String ver_code;
    public String size;
    public String date;
    public String down_url;
    public String thumb;
    public String info;
    public String content;


}
