/*
 * Reports and clears the app's cache directories. The internal cache is always included, and the
 * external cache is included only while external storage reports itself mounted. The size is
 * summed recursively and formatted as KB, MB or GB. Clearing removes everything inside each
 * directory but keeps the directories themselves.
 */
package cn.prironor.app.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * Size and removal of the app's cache dirs (internal, and external when mounted).
 */
public class CleanDataUtils {

    public static String getTotalCacheSize(Context context) {
        long size = folderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += folderSize(context.getExternalCacheDir());
        }
        return formatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    /**
     * A null file counts as 0. When listFiles returns null, which happens for a plain file or an
     * unlistable directory, the file's own length is used instead.
     */
    private static long folderSize(File file) {
        if (file == null) {
            return 0;
        }
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File f : files) {
            size += folderSize(f);
        }
        return size;
    }

    /**
     * This works depth first, emptying each child before deleting it, because a directory that
     * still has contents cannot be deleted. The top directory passed in is never deleted.
     */
    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            deleteContents(f);
            f.delete();
        }
    }

    /**
     * Sizes are divided by 1024 at each step. For example, 4096 bytes gives 4.0KB, and 1,572,864
     * bytes gives 1536 KB, which becomes 1.5MB. Using Locale.US keeps a dot as the decimal
     * separator whatever the device language.
     */
    private static String formatSize(long size) {
        double kb = size / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.1fKB", kb);
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return String.format(Locale.US, "%.1fMB", mb);
        }
        return String.format(Locale.US, "%.1fGB", mb / 1024);
    }
}
