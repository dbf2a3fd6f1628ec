/*
 * Signs the user in by one of four routes: phone number plus SMS code, or authorization through
 * QQ, Alipay or WeChat. It also opens the protocol text page. The click handler checks input and
 * calls a private method for the chosen route. Each such method shows loadingDialog, posts to a
 * named endpoint through retrofitHelper and dismisses the dialog in each callback branch. A
 * successful login stores the response JSON through SpUserInfo, posts an "isLogin" MessageEvent on
 * the default EventBus and finishes the activity. The WeChat route only sends a request and
 * handles no reply in this class, so onResume closes the screen once Constants.IS_LOGIN is already
 * true.
 */
package cn.prironor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.prironor.app.R;
import cn.prironor.app.application.App;
import cn.prironor.app.audio.player.MessageEvent;
import cn.prironor.app.bace.BaseActivity;
import cn.prironor.app.config.Constants;
import cn.prironor.app.interfaces.InputListener;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.qqLogin.JavaScriptUtils;
import cn.prironor.app.utils.GsonUtils;
import cn.prironor.app.utils.SpUserInfo;
import cn.prironor.app.utils.TimerUtils;
import cn.prironor.app.utils.ToastUtils;

import com.alipay.sdk.app.OpenAuthTask;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class LoginActivity extends BaseActivity {

    /**
     * Filled by xUtils view injection from activity_login; the phone number and code are read as
     * raw text, with emptiness the only check made on them.
     */
    @ViewInject(R.id.numberEdt)
    EditText numberEdt;
    @ViewInject(R.id.codeEdt)
    EditText codeEdt;
    @ViewInject(R.id.codeTvBtn)
    TextView codeTvBtn;

    /**
     * Created in initView, started by smsInfo only after a successful send, and cancelled in
     * finish.
     */
    private TimerUtils timerUtils;

    @Override
    public int initLayout() {
        // Sets a transparent status bar with dark icons and content fitted to the system windows
        // before the layout id is returned; keyboardEnable(false) turns off ImmersionBar's own
        // keyboard adjustment.
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true, 0.2f)
                .statusBarColor(android.R.color.transparent)
                .keyboardEnable(false)
                .init();

        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        super.initView();
        // The timer is given the code button it drives, which is why it is built here after the
        // base view setup rather than at field declaration.
        timerUtils = new TimerUtils(this,codeTvBtn);
    }

    /**
     * Fetches protocol_list and opens ProtocolActivity with the response's "use_content" field as
     * the "txt" extra. Only onSuccess navigates; a bindPhone, login or error reply just closes the
     * spinner.
     */
    private void protocolInfo() {
        loadingDialog.show();
        retrofitHelper.getRequest("protocol_list", new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                Intent intent = new Intent(LoginActivity.this, ProtocolActivity.class);
                intent.putExtra("txt",GsonUtils.get(data, "use_content").toString());
                startActivityZ(intent);

                loadingDialog.dismiss();
            }

            @Override
            public void bindPhone(String data) {
                loadingDialog.dismiss();
            }

            @Override
            public void login(String data) {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex) {
                loadingDialog.dismiss();
            }
        });
    }

    @Event(value = {R.id.qqImg, R.id.alipayImg, R.id.loginWechat, R.id.elanNum, R.id.closeImg, R.id.codeTvBtn, R.id.loginTv})
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.qqImg:
                // The QQ route: JavaScriptUtils starts the authorization, and the listener later
                // receives a JSON string from which "token" and "openid" are read and passed to
                // qqLogin.
                JavaScriptUtils javaScriptUtils = new JavaScriptUtils();
                javaScriptUtils.qqLogin(LoginActivity.this);
                javaScriptUtils.setListener(new InputListener() {
                    @Override
                    public void str(String s) {
                        qqLogin(GsonUtils.get(s, "token").toString(), GsonUtils.get(s, "openid").toString());
                    }
                });
                break;

            case R.id.alipayImg:
                // The Alipay route: the auth URL travels in the "url" parameter, the first execute
                // argument is the scheme handed to the SDK, and the result arrives in
                // openAuthCallback.
                Map<String, String> param = new HashMap<>();
                param.put("url", "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id=YOUR_ALIPAY_APP_ID&scope=auth_user&state=init");

                new OpenAuthTask(this)
                        .execute("__prironor__", OpenAuthTask.BizType.AccountAuth, param, openAuthCallback, false);
                break;

            case R.id.loginWechat:
                // The WeChat route sends a SendAuth request with the userinfo scope only when the
                // WeChat app is installed; otherwise the tap does nothing and shows no message.
                if (App.wxApi.isWXAppInstalled()) {
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    App.wxApi.sendReq(req);
                }
                break;

            case R.id.elanNum:
                //获取用户协议
                protocolInfo();
                break;

            case R.id.closeImg:
                finish();
                break;

            case R.id.codeTvBtn:
                // A code is requested only for a non-empty phone number; any other text, including
                // a malformed number, is sent as is.
                if (numberEdt.getText().toString().isEmpty()) {
                    ToastUtils.showToast("يانفون نومۇرىڭىزنى كىرگۈزۈڭ");
                } else {
                    //获取验证码
                    smsInfo();
                }
                break;

            case R.id.loginTv:
                // The phone number is checked before the code, so with both fields empty only the
                // phone-number toast appears.
                if (numberEdt.getText().toString().isEmpty()) {
                    ToastUtils.showToast("يانفون نومۇرىڭىزنى كىرگۈزۈڭ");
                } else {
                    if (codeEdt.getText().toString().isEmpty()) {
                        ToastUtils.showToast("تەستىق كودنى كىرگۈزۈڭ");
                    } else {
                        //登录操作
                        loginInfo();
                    }
                }
                break;


        }
    }

    /**
     * ****************************发送短信接口********************************
     */
    private void smsInfo() {
        // Posts the phone number to sms_send_code. Only on success is the timer started and the
        // server's "title" text shown, so a failed send leaves the button untouched.
        loadingDialog.show();
        Map<String, Object> map = new HashMap<>();
        map.put("phone", numberEdt.getText().toString());
        retrofitHelper.post("sms_send_code", map, new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                loadingDialog.dismiss();
                timerUtils.start();
                ToastUtils.showToast((String) GsonUtils.get(data, "title"));
            }

            @Override
            public void bindPhone(String data) {
                loadingDialog.dismiss();
            }

            @Override
            public void login(String data) {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex) {
                loadingDialog.dismiss();
            }
        });
    }


    /**
     * ***************************登录接口********************************
     */
    private void loginInfo() {
        // Posts phone and code to login_fast_sms. Only a response whose "state" is "normal" saves
        // the user, broadcasts "isLogin" and closes the screen. Any other state leaves the form
        // open for another try.
        loadingDialog.show();
        Map<String, Object> map = new HashMap<>();
        map.put("phone", numberEdt.getText().toString());
        map.put("code", codeEdt.getText().toString());
        retrofitHelper.post("login_fast_sms", map, new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                loadingDialog.dismiss();
                try {
                    if (((String) GsonUtils.get(data, "state")).equals("normal")) {
                        //保存信息
                        SpUserInfo.saveUserInfo(new JSONObject(data));

                        // Subscribers learn of the login through this event; this branch does not
                        // set Constants.IS_LOGIN, unlike the Alipay and QQ handlers.
                        MessageEvent messageEvent = new MessageEvent();
                        messageEvent.setMessage("isLogin");
                        EventBus.getDefault().post(messageEvent);

                        finish();
                    }
                    // Shown whether or not the state was normal; on success it comes after the
                    // finish call.
                    ToastUtils.showToast((String) GsonUtils.get(data, "title"));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void bindPhone(String data) {
                loadingDialog.dismiss();
            }

            @Override
            public void login(String data) {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex) {
                loadingDialog.dismiss();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Closes the screen when the flag was set while it was in the background, as can happen
        // after the WeChat route, which this class sends but never completes.
        if (Constants.IS_LOGIN) {
            finish();
        }
    }

    @Override
    public void finish() {
        // Overridden so that the close button and each successful login also cancel the code timer
        // and hide the soft keyboard.
        super.finish();
        timerUtils.cancel();
        hideKeyboard();
    }

    /**
     * Only a non-null bundle is used; its "auth_code" is passed to alipayLogin without checking
     * the result code i.
     */
    final OpenAuthTask.Callback openAuthCallback = new OpenAuthTask.Callback() {
        @Override
        public void onResult(int i, String s, Bundle bundle) {
            if (bundle != null) {
                String result = bundle.getString("auth_code");
                alipayLogin(result);
            }
        }
    };

    /**
     * **********************支付宝登录****************************
     */
    private void alipayLogin(String code) {
        // Exchanges the Alipay auth code at login_fast_alipay. On success it saves the user, posts
        // "isLogin", sets Constants.IS_LOGIN, dismisses the dialog, shows the title and finishes.
        loadingDialog.show();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("code", code);
        retrofitHelper.post("login_fast_alipay", hashMap, new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    //保存信息
                    SpUserInfo.saveUserInfo(new JSONObject(data));

                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setMessage("isLogin");
                    EventBus.getDefault().post(messageEvent);

                    Constants.IS_LOGIN = true;
                    loadingDialog.dismiss();
                    ToastUtils.showToast((String) GsonUtils.get(data, "title"));

                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void bindPhone(String data) {
                loadingDialog.dismiss();
            }

            @Override
            public void login(String data) {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex) {
                loadingDialog.dismiss();
                // The exception message is parsed as JSON for a "title" field, and that text is
                // toasted.
                ToastUtils.showToast((String) GsonUtils.get(ex.getMessage(), "title"));
            }
        });
    }


    /**
     * **********************QQ登录****************************
     */
    private void qqLogin(String token, String openid) {
        // Follows the same steps as alipayLogin, posting token and openid to login_fast_qq. Here
        // the dialog is dismissed after the try block, so it also closes when saving or the toast
        // throws.
        loadingDialog.show();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("token", token);
        hashMap.put("openid", openid);
        retrofitHelper.post("login_fast_qq", hashMap, new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    //保存信息
                    SpUserInfo.saveUserInfo(new JSONObject(data));

                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setMessage("isLogin");
                    EventBus.getDefault().post(messageEvent);

                    Constants.IS_LOGIN = true;

                    ToastUtils.showToast((String) GsonUtils.get(data, "title"));
                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                }
                loadingDialog.dismiss();
            }

            @Override
            public void bindPhone(String data) {
                loadingDialog.dismiss();
            }

            @Override
            public void login(String data) {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex) {
                loadingDialog.dismiss();
                ToastUtils.showToast((String) GsonUtils.get(ex.getMessage(), "title"));
            }
        });
    }
}
