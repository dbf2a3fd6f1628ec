/*
 * Starts a QQ sign-in or a QQ share through the Tencent SDK. Each call stores a fresh callback in
 * the static listener before the SDK is invoked, so the SDK result can be routed to it. Only the
 * most recent request's callback receives results, because each call replaces the previous one.
 * When a sign-in succeeds, the access token and openid are repackaged as JSON, and that JSON is
 * handed to the InputListener set with setListener.
 */
package cn.prironor.app.qqLogin;

import android.app.Activity;
import android.os.Bundle;

import cn.prironor.app.config.Constants;
import cn.prironor.app.interfaces.InputListener;
import cn.prironor.app.utils.ToastUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ sign-in and share. mIUiListener is static so BaseActivity.onActivityResult can hand the
 * QQ result back to it. A sign-in hands {"token","openid"} JSON to the InputListener.
 */
public class JavaScriptUtils {
    public static IUiListener mIUiListener;
    private InputListener listener;

    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    public void qqLogin(Activity activity) {
        // This replaces any earlier callback, including one from a share that is still pending.
        mIUiListener = new Listener() {
            @Override
            public void onComplete(Object response) {
                try {
                    // If the response is not a JSONObject, or if it lacks access_token or openid,
                    // an exception is thrown. The catch block then routes it to onError, which
                    // shows the failure toast.
                    JSONObject o = (JSONObject) response;
                    JSONObject json = new JSONObject();
                    json.put("token", o.getString("access_token"));
                    json.put("openid", o.getString("openid"));
                    // When no listener has been set, a successful sign-in is silently dropped.
                    if (listener != null) {
                        listener.str(json.toString());
                    }
                } catch (Exception e) {
                    onError(null);
                }
            }
        };
        // A Tencent instance is created on every call, using the app id from Constants.
        Tencent.createInstance(Constants.QQ_APP_ID, activity).login(activity, "all", mIUiListener);
    }

    public void qqShareFriends(Activity activity, String title, String url, String imageUrl) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("targetUrl", url);
        params.putString("imageUrl", imageUrl);
        // A share success does nothing, errors show the shared failure toast, and a cancel is
        // ignored.
        mIUiListener = new Listener() {
            @Override
            public void onComplete(Object response) {
            }
        };
        Tencent.createInstance(Constants.QQ_APP_ID, activity).shareToQQ(activity, params, mIUiListener);
    }

    /**
     * This is the common base for both callbacks: any SDK error shows a toast, and a cancel is
     * ignored.
     */
    private abstract static class Listener implements IUiListener {
        @Override
        public void onError(UiError uiError) {
            ToastUtils.showToast("QQ مەغلۇپ بولدى");
        }

        @Override
        public void onCancel() {
        }
    }
}
