/*
 * Keeps a most-recent-first search history of at most nine entries, stored as one comma-joined
 * string in a private preference file. saveSearch moves a repeated term, or inserts a new one, at
 * the front and trims the tail. getSearch splits the string back into a list, and clearSp wipes
 * the whole file.
 */
package cn.prironor.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpSearch {

    // sp存储
    private static final String PREFERENCE_NAME = "superservice_ly";
    private static final String SEARCH_HISTORY = "linya_history";

    public static void saveSearch(Context context, String text) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Empty or null text is ignored, so blank searches are never recorded.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        //读取shareperence
        String[] records = preferences.getString(SEARCH_HISTORY, "").split(",");
        //转换成集合型数组
        List<String> history = new ArrayList<>(Arrays.asList(records));
        //先生成生成sharepreence的方法
        SharedPreferences.Editor editor = preferences.edit();
        //判断List集合数组是否大于0
        if (history.size() > 0) {
            //判断包含重复的就去掉
            for (int i = 0; i < history.size(); i++) {
                // Only the first equal entry is removed, and the loop stops right after, before
                // the shifted indexes matter.
                if (text.equals(history.get(i))) {
                    history.remove(i);
                    break;
                }
            }
            // Example: stored "a,b," and text "b" gives [a] after removal, then [b, a], written as
            // "b,a,".
            history.add(0, text);
            //控制长度
            if (history.size() > 9) {
                history.remove(history.size() - 1);
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < history.size(); i++) {
                sb.append(history.get(i));
                // Every entry gets a trailing comma. On reading, String.split discards the
                // trailing empty piece.
                sb.append(",");
            }
            editor.putString(SEARCH_HISTORY, sb.toString());
            editor.apply();
        } else {
            editor.putString(SEARCH_HISTORY, text + ",");
            editor.commit();
        }
    }

    public static List<Object> getSearch(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String[] records = preferences.getString(SEARCH_HISTORY, "").split(",");
        List<Object> history = new ArrayList<>(Arrays.asList(records));
        // An empty stored string splits into one empty element; clearing it makes a missing
        // history come back as an empty list.
        if (history.size() == 1 && history.get(0).equals("")) {
            history.clear();
        }
        return history;
    }

    //删除搜索记录
    public static void clearSp(Context context) {
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                .edit().clear().apply();
    }
}
