/*
 * Holds app-wide constants and mutable static flags that other classes read and write as shared
 * process state, plus one network check.
 */
package cn.prironor.app.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Constants {
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";  //appid根据应用在微信开放平台后台申请为准
    /**
     * The base URL comes from the api.base.url system property when that is set, and otherwise
     * falls back to the literal default.
     */
    public static final String BASE_URL = System.getProperty("api.base.url", "https://api.app.example");
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    /**
     * A request path is this prefix plus an action name, and LIMIT_PAGE is appended with a page
     * number; for example, page 2 gives &limit=20&page=2.
     */
    public static final String BASE_ACTION = "/index.php?ver=1&m=Appversion&os=google&a=";
    public static String LIMIT_PAGE = "&limit=20&page=";
    public static Boolean IS_LOGIN = false;
    public static Boolean IS_REFRASH = false;
    public static final String USER_TOKEN = "access_token";
    public static final String FR_ACTION = "action";
    public static boolean IS_PAY = false;
    public static boolean IS_ARTICLE_PAY = false;
    public static boolean IS_Vip = false;
    public static boolean isPlayShow = false;
    public static boolean isBIndWX = false;
    public static String ORDER_ID = "";

    public static boolean isPhoneType = false;


    //通道
    public static final String ALIPAY_TYPE = "alipay_app";
    public static final String WX_PAY_TYPE = "wechat_app";

    public static final String CAT_ID = "catId";

    /**
     * Returns true only when there is an active network and it is not Wi-Fi, such as mobile data;
     * with no active network, or on Wi-Fi, it returns false.
     */
    public static boolean getNetworkInfo(Context mContext) {
        ConnectivityManager mgr = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo in = mgr.getActiveNetworkInfo();
        return in != null && in.getType() != ConnectivityManager.TYPE_WIFI;
    }
}
