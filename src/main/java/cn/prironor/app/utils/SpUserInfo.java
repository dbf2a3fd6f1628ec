/*
 * Saves login data from a server JSON response into the private "token" preference file and reads
 * single values back by their stored key. saveUserInfo maps account fields to local keys: user_id
 * to userId, sex_txt to gender, nickname to name, thumb to avatar, and vip unchanged. A network
 * flag and an index each live in their own small file. Every method relies on App.mContext being
 * set.
 */
package cn.prironor.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.prironor.app.application.App;

import org.json.JSONObject;

/**
 * describe : json对象SharedPreferences存取工具类
 */
public class SpUserInfo {

    private static SharedPreferences m_share = null;

    private static SharedPreferences getSpUserInfo() {
        if (m_share == null) {
            // SP_TOKEN is declared further down, but as a compile-time constant it already holds
            // its value here.
            m_share = App.mContext.getSharedPreferences(SP_TOKEN, Context.MODE_PRIVATE);
        }
        return m_share;
    }

    private static final String SP_TOKEN = "token";

    public static String getToken() {
        // Returns an empty string before any login and after clearUserInfo.
        return getSpUserInfo().getString("access_token", "");
    }

    public static String getUserInfo(String name) {
        return getSpUserInfo().getString(name, "");
    }

    /**
     * 保存用户相关信息
     */
    public static void saveUserInfo(JSONObject jsonObject) {
        SharedPreferences.Editor editor = getSpUserInfo().edit();
        try {
            // If access_token is absent, getString throws, the catch skips every account field,
            // and the apply below commits no change.
            editor.putString("access_token", jsonObject.getString("access_token"));
            //判断传来的 json 数据是否包含用户信息
            if (!jsonObject.isNull("account")) {
                // If account is present but not an object, this throws after the token is already
                // staged, so only the token is saved.
                JSONObject accountObj = jsonObject.getJSONObject("account");
                //判断是否存在各个属性
                if (!accountObj.isNull("user_id")) {
                    editor.putString("userId", accountObj.getString("user_id"));
                }
                if (!accountObj.isNull("sex_txt")) {
                    editor.putString("gender", accountObj.getString("sex_txt"));
                }
                if (!accountObj.isNull("nickname")) {
                    editor.putString("name", accountObj.getString("nickname"));
                }
                if (!accountObj.isNull("thumb")) {
                    editor.putString("avatar", accountObj.getString("thumb"));
                }
                // Fields that are absent or JSON null are skipped, so values stored by an earlier
                // login stay under those keys.
                if (!accountObj.isNull("vip")) {
                    editor.putString("vip", accountObj.getString("vip"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs after the catch, so whatever was staged before an exception is still written.
        editor.apply();
    }

    /**
     * 清除SharedPreferences文件
     */
    public static void clearUserInfo() {
        // Clears only the token file; the net and index files are untouched.
        getSpUserInfo().edit().clear().apply();
    }

    public static void saveNet(Boolean b) {
        App.mContext.getSharedPreferences("net", Context.MODE_PRIVATE)
                .edit().putBoolean("net", b).apply();
    }
    public static boolean getNet() {
        SharedPreferences sharedPreferences = App.mContext.getSharedPreferences("net", Context.MODE_PRIVATE);
        // Returns false when no flag was ever saved.
        return sharedPreferences.getBoolean("net", false);
    }

    public static void saveInt(int index) {
        App.mContext.getSharedPreferences("index", Context.MODE_PRIVATE)
                .edit().putInt("index", index).apply();
    }
    public static int getIndex() {
        // Returns 0 when no index was ever saved.
        return App.mContext.getSharedPreferences("index", Context.MODE_PRIVATE).getInt("index", 0);
    }

}
