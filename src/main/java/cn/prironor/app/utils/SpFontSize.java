/*
 * Keeps two user settings, a language string and a text size, in two separate private preference
 * files. Each file's handle is cached in its own static field on first access, using whichever
 * Context is passed then. Each getter and saver pair touches only its own file.
 */
package cn.prironor.app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class SpFontSize {

    private static final String SP_SIZE_NAME = "size";
    private static final String SP_LANG_NAME = "fontSize";
    /**
     * Each accessor below keeps its own file: sp the size file, spLang the language file.
     */
    private static SharedPreferences sp;
    private static SharedPreferences spLang;

    private static SharedPreferences getSpTvSize(Context context) {
        if (sp == null) {
            sp = context.getSharedPreferences(SP_SIZE_NAME, Context.MODE_PRIVATE);
        }
        return sp;
    }

    private static SharedPreferences getSpLang(Context context) {
        if (spLang == null) {
            spLang = context.getSharedPreferences(SP_LANG_NAME, Context.MODE_PRIVATE);
        }
        return spLang;
    }

    public static String getLang(Context context) {
        // Returns null until saveLang has run, and again after clear.
        return getSpLang(context).getString(SP_LANG_NAME, null);
    }

    @SuppressLint("CommitPrefEdits")
    public static void saveLang(Context context, String lang) {
        getSpLang(context).edit().putString(SP_LANG_NAME, lang).apply();
    }

    /**
     * Clears every key in the language file; the saved size stays.
     */
    public static void clear(Context context) {
        getSpLang(context).edit().clear().apply();
    }

    public static int getTvSize(Context context) {
        // Returns 50 when no size has been saved yet.
        return getSpTvSize(context).getInt(SP_SIZE_NAME, 50);
    }

    @SuppressLint("CommitPrefEdits")
    public static void saveTvSize(Context context, int size) {
        // apply updates the cached handle at once, so a following getTvSize already sees the new
        // size while the disk write finishes later.
        getSpTvSize(context).edit().putInt(SP_SIZE_NAME, size).apply();
    }
}
