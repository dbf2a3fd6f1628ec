/*
 * Stores any Java-serializable object as Base64 text in the private "elan" preference file, and
 * reads it back. saveBeanSp serializes the object with ObjectOutputStream, encodes the bytes and
 * writes them under the caller's key; getBeanSp reads that string, decodes it and deserializes it.
 * Both methods share one lazily created SharedPreferences handle obtained through App.mContext,
 * which must be set before the first call. Errors are printed, not thrown.
 */
package cn.prironor.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import cn.prironor.app.application.App;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * describe : 序列化对象SharedPreferences存取工具类
 */
public class SpElanInfo {

    private static final String SP_NAME = "elan";
    private static SharedPreferences m_share = null;
    public static final String SP_CATEGORY = "elans";

    /**
     * Creates the handle on the first call; later saves and reads reuse it.
     */
    private static SharedPreferences share() {
        if (m_share == null) {
            m_share = App.mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return m_share;
    }

    public static <T> void saveBeanSp(T t, String spKey) {
        ObjectOutputStream out = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            out = new ObjectOutputStream(baos);
            out.writeObject(t);
            // Base64 turns the binary stream into text that putString can hold; getBeanSp decodes
            // it with the same DEFAULT flag.
            String beanBase64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            SharedPreferences.Editor editor = share().edit();
            editor.putString(spKey, beanBase64);
            // apply writes to disk in the background. If serialization throws first, nothing is
            // put, so the previous value under this key stays.
            editor.apply();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static <T> T getBeanSp(String spKey) {
        T t = null;
        // For a key never saved, the decoded array has no stream header, so the ObjectInputStream
        // constructor throws, the catch prints it and null is returned.
        byte[] byteArray = Base64.decode(share().getString(spKey,""), Base64.DEFAULT);
        ObjectInputStream ois = null;
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArray);
            ois = new ObjectInputStream(byteArrayInputStream);
            // The cast is unchecked. A mismatched T fails with ClassCastException where the caller
            // assigns the result, not here.
            t = (T) ois.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return t;
    }
}
