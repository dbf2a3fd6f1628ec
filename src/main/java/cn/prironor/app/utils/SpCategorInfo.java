/*
 * Stores any Java-serializable object as a Base64 string in a private preferences file named
 * category, and reads it back. Save and load must use the same key.
 */
package cn.prironor.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import cn.prironor.app.application.App;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * describe : 序列化对象SharedPreferences存取工具类 (the cached CategoryBean), same shape as SpElanInfo
 */
public class SpCategorInfo {

    private static final String SP_NAME = "category";

    private static SharedPreferences share() {
        // App.mContext must already be set before either method is called.
        return App.mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static <T> void saveBeanSp(T t, String spKey) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(baos);
            // The object must be Serializable. Otherwise the exception is caught and printed, and
            // nothing is stored.
            out.writeObject(t);
            out.close();
            // apply writes the value in the background, and a read in the same process sees the
            // new value immediately.
            share().edit().putString(spKey, Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when the key is missing or the data cannot be read back.
     */
    public static <T> T getBeanSp(String spKey) {
        try {
            byte[] bytes = Base64.decode(share().getString(spKey, ""), Base64.DEFAULT);
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
            // This cast is unchecked. A stored object of the wrong type fails with
            // ClassCastException at the caller's assignment, not inside this try block.
            T t = (T) ois.readObject();
            ois.close();
            return t;
        } catch (Exception e) {
            return null;
        }
    }
}
