/*
 * Receives callbacks from the WeChat SDK and turns them into app actions. onCreate creates the
 * shared App.wxApi and hands it the launching intent, and onNewIntent does the same for a reused
 * instance; the SDK then calls onResp. Denied, cancelled, non-login and failed responses just
 * finish the activity. A successful login response's auth code goes to the "bind_wechat" endpoint
 * when Constants.isBIndWX is set, otherwise to "login_fast_wechat". The server callbacks finish
 * the activity and report through toasts and EventBus messages ("isLogin", "bind_phone").
 */
package cn.prironor.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.prironor.app.application.App;
import cn.prironor.app.audio.player.MessageEvent;
import cn.prironor.app.config.Constants;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.network.RetrofitHelper;
import cn.prironor.app.utils.GsonUtils;
import cn.prironor.app.utils.LogUtils;
import cn.prironor.app.utils.SpUserInfo;
import cn.prironor.app.utils.ToastUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Compared with resp.getType(): 1 matches SendAuth login responses and 2 share responses.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1; //登录
    private static final int RETURN_MSG_TYPE_SHARE = 2; //分享

    private SendAuth.Resp resp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on every creation, replacing the App.wxApi instance that WxPay also uses for
        // sendReq.
        App.wxApi = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, false);
        try {
            // handleIntent dispatches into onReq or onResp with this activity as handler; a false
            // result is only logged, and nothing here finishes the activity in that case.
            boolean result = App.wxApi.handleIntent(getIntent(), this);
            LogUtils.e("解决微信问题...这里是true还是false... result = " + result);
            if (!result) {
                LogUtils.e("解决微信问题...参数不合法,未被SDK处理,要退出");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the newest WeChat callback when
        // the instance is reused.
        setIntent(intent);
        // Relies on App.wxApi having been set by onCreate.
        App.wxApi.handleIntent(intent, this);
    }


    @Override
    public void onResp(BaseResp resp) {
        System.out.println("#########----------------" + resp.errStr + "---resp.errCode=" + resp.errCode);
        switch (resp.errCode) {
            // Falls through to the cancel case, so a denial and a cancel both just finish.
            case BaseResp.ErrCode.ERR_AUTH_DENIED://拒绝授权

            case BaseResp.ErrCode.ERR_USER_CANCEL://用户取消(取消授权)
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                // Only login responses are cast to SendAuth.Resp; the code field exists only on
                // that type.
                if (resp.getType() == RETURN_MSG_TYPE_LOGIN) {
                    String code = ((SendAuth.Resp) resp).code;
                    if (code != null) {
                        // The bind flag picks the endpoint: true links WeChat to the current
                        // account, false logs in with it.
                        if (Constants.isBIndWX) {
                            bindLogin(code);
                        } else {
                            login(code);
                        }
                    } else {
                        finish();
                    }
                } else if (resp.getType() == RETURN_MSG_TYPE_SHARE) {
                    finish();
                } else {
                    finish();
                }
                break;
            // Any other error code, such as a failed send, closes the activity without a message.
            default:
                finish();
                break;
        }
    }


    @Override
    public void onReq(BaseReq baseReq) {
    }


    private void login(String code) {
        // The request body carries just the auth code; the server exchanges it for the account.
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        RetrofitHelper.getInstance().post("login_fast_wechat", params, new HttpCallback() {
            @Override
            public void onSuccess(String jsonData) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    // User info is saved before "isLogin" is posted, so subscribers reading it
                    // find the new data.
                    SpUserInfo.saveUserInfo(jsonObject);
                    MessageEvent event = new MessageEvent();
                    event.setMessage("isLogin");
                    EventBus.getDefault().post(event);
                    Constants.IS_LOGIN = true;
                    WXEntryActivity.this.finish();
                    ToastUtils.showToast((String) GsonUtils.get(jsonData, "title"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void bindPhone(String jsonData) {
                WXEntryActivity.this.finish();
            }

            @Override
            public void login(String jsonData) {
                WXEntryActivity.this.finish();
                ToastUtils.showToast((String) GsonUtils.get(jsonData, "title"));
            }

            @Override
            public void onError(Throwable throwable) {
                // The throwable's message is read as JSON and its "title" is shown before closing.
                ToastUtils.showToast((String) GsonUtils.get(throwable.getMessage(), "title"));
                WXEntryActivity.this.finish();
            }
        });
    }


    private void bindLogin(String code) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        RetrofitHelper.getInstance().post("bind_wechat", params, new HttpCallback() {
            @Override
            public void onSuccess(String jsonData) {
                try {

                    // A successful bind only closes the screen and shows the server's title; no
                    // login state is changed here.
                    WXEntryActivity.this.finish();
                    ToastUtils.showToast((String) GsonUtils.get(jsonData, "title"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void bindPhone(String jsonData) {
                WXEntryActivity.this.finish();
                // finish does not stop this method, so the "bind_phone" event is still posted
                // after the activity starts closing.
                MessageEvent event = new MessageEvent();
                event.setMessage("bind_phone");
                EventBus.getDefault().post(event);
            }

            @Override
            public void login(String jsonData) {
                WXEntryActivity.this.finish();
                ToastUtils.showToast((String) GsonUtils.get(jsonData, "title"));
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils.showToast((String) GsonUtils.get(throwable.getMessage(), "title"));
                WXEntryActivity.this.finish();
            }
        });
    }
}
