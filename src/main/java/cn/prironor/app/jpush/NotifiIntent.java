/*
 * Turns the extras of a tapped push notification into a screen. The constructor reads "id" from
 * the JSON, getInfo requests public_get_info for it, and the response's "type" picks the activity.
 * Products, articles and videos open their detail screens with the info_id, while audio goes to
 * MainActivity with an "audio" extra. All work starts in the constructor, so creating an instance
 * is the whole call and nothing is returned.
 */
package cn.prironor.app.jpush;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.prironor.app.activity.ArticleShowActivity;
import cn.prironor.app.activity.HorizontalVideoShowActivity;
import cn.prironor.app.activity.MainActivity;
import cn.prironor.app.activity.ProductShowActivity;
import cn.prironor.app.activity.VideoShowActivity;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.network.RetrofitHelper;
import cn.prironor.app.utils.GsonUtils;

import org.json.JSONObject;

class NotifiIntent {

    /**
     * Any parse failure, such as extras that are not a JSON object, is logged and no request is
     * made; a missing "id" gives an empty string and the request still goes out.
     */
    NotifiIntent(final Context context, String notifyParam) {
        try {
            JSONObject object = new JSONObject(notifyParam);
            String infoId = object.optString("id");
            Log.e("notifyParam", "--" + object.toString());
            getInfo(infoId, context);
        } catch (Exception e) {
            Log.e("openNotifi",""+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The callback runs later with the context captured here, which comes from the broadcast
     * receiver rather than an activity.
     */
    private void getInfo(String id, final Context context) {
        //--获取详情
        RetrofitHelper.getInstance().getRequest("public_get_info&id=" + id, new HttpCallback() {
            @Override
            public void onSuccess(String body) {
                JSONObject jsonObject = (JSONObject) GsonUtils.get(body, "info");
                String id = jsonObject.optString("info_id", "");
                String ver = jsonObject.optString("vertical", "");
                String type = jsonObject.optString("type", "");
                // A type outside these four cases, including a missing one read as "", opens
                // nothing.
                switch (type) {
                    case "mall":
                        Intent intent = new Intent(context, ProductShowActivity.class);
                        // NEW_TASK is needed because the context does not belong to an activity;
                        // CLEAR_TOP with SINGLE_TOP delivers the intent to an existing instance in
                        // the task instead of stacking a new copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("id", id);
                        context.startActivity(intent);
                        break;
                    case "audio"://音频
                        // The main screen opens the player for this id; an event posted from here
                        // would reach no screen while the app is in the background.
                        Intent audioIntent = new Intent(context, MainActivity.class);
                        audioIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        audioIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        audioIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        audioIntent.putExtra("audio", id);
                        context.startActivity(audioIntent);
                        break;
                    case "video":
                        // Only the exact string "0" selects the vertical player; "1", a missing
                        // field read as "", or any other value opens the horizontal one.
                        if (ver.equals("0")) {
                            Intent videoIntent = new Intent(context, VideoShowActivity.class);
                            videoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            videoIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            videoIntent.putExtra("id", id);
                            // First thumbnail URL if the thumb array exists, else ""; an empty
                            // array also yields "" from optString(0).
                            videoIntent.putExtra("img", jsonObject.optJSONArray("thumb") != null ? jsonObject.optJSONArray("thumb").optString(0) : "");
                            context.startActivity(videoIntent);
                        } else {
                            Intent videoIntent = new Intent(context, HorizontalVideoShowActivity.class);
                            videoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            videoIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            videoIntent.putExtra("id", id);
                            context.startActivity(videoIntent);
                        }
                        break;
                    case "article":
                        Intent articleIntent = new Intent(context, ArticleShowActivity.class);
                        articleIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        articleIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        articleIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        articleIntent.putExtra("id", id);
                        context.startActivity(articleIntent);
                        break;
                }
            }

            // Failure callbacks do nothing, so a tapped notification whose lookup fails opens no
            // screen.
            @Override
            public void bindPhone(String msg) {
            }

            @Override
            public void login(String msg) {
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }
}
