package cn.prironor.app.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an ad target: open_type "scheme" (app:// link), "url" (web page) or "tel" (dialer).
 */
public class ElanIntentUtil {

    public void start(Context context, String open_type, String url) {
        Intent intent;
        if ("tel".equals(open_type)) {
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url.startsWith("tel:") ? url : "tel:" + url));
        } else if ("scheme".equals(open_type) || "url".equals(open_type)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // an app:// link no installed app handles
            e.printStackTrace();
        }
    }
}
