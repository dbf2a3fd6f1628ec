/*
 * Shows the signed-in user's profile from the "user_info" request and lets the user edit it or
 * bind a phone, WeChat, QQ or Alipay account. Name, signature, gender, city and avatar edits all
 * go through editUserInfo, which posts one key/value pair and then calls userInfo again to redraw
 * the screen. An avatar is uploaded first by mdb5Info, and the returned hash is then saved through
 * editUserInfo. WeChat binding works through the shared Constants.isBIndWX flag: the click sets
 * it, onResume reloads the profile and clears it, and finish also clears it. Every request shows
 * the inherited loadingDialog, and the callbacks dismiss it.
 */
package cn.prironor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

import cn.prironor.app.R;
import cn.prironor.app.address.OnAddressSelectedListener;
import cn.prironor.app.application.App;
import cn.prironor.app.bace.BaseActivity;
import cn.prironor.app.bean.Md5Bean;
import cn.prironor.app.bean.UserBean;
import cn.prironor.app.config.Constants;
import cn.prironor.app.dialog.BindPhoneDialog;
import cn.prironor.app.dialog.CityDialog;
import cn.prironor.app.dialog.GenderDialog;
import cn.prironor.app.dialog.PicDialog;
import cn.prironor.app.interfaces.InputListener;
import cn.prironor.app.interfaces.SelectListener;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.network.RetrofitHelper;
import cn.prironor.app.network.progerass.OKHttpUICallback;
import cn.prironor.app.qqLogin.JavaScriptUtils;
import cn.prironor.app.utils.GlideUtils;
import cn.prironor.app.utils.GsonUtils;
import cn.prironor.app.utils.ToastUtils;
import cn.prironor.app.widget.InputWindow;

import com.alipay.sdk.app.OpenAuthTask;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class UserInfoActivity extends BaseActivity {

    @ViewInject(R.id.avatar)
    QMUIRadiusImageView avatar;

    @ViewInject(R.id.userName)
    TextView userName;

    @ViewInject(R.id.phoneTv)
    TextView phoneTv;

    @ViewInject(R.id.wichaTv)
    TextView wichaTv;

    @ViewInject(R.id.qqTv)
    TextView qqTv;

    /**
     * Unlike phone, WeChat and QQ, this view has no fallback and only ever shows bind_alipay.
     */
    @ViewInject(R.id.alipayTv)
    TextView alipayTv;


    @ViewInject(R.id.genderTv)
    TextView genderTv;

    @ViewInject(R.id.city_tv)
    TextView city_tv;

    @ViewInject(R.id.signTv)
    TextView signTv;


    @Override
    protected void initView() {
        super.initView();
        setBack();
        // The loading state is left in userInfo, whose success and error callbacks both call
        // showContent.
        showLoading();
    }

    @Override
    protected void initData() {
        super.initData();
        userInfo();
    }

    /**
     * Issues a GET to "user_info" and copies the nested info object into the views. Every
     * successful edit or bind calls it again, so it is the single place the screen is redrawn.
     */
    private void userInfo() {
        retrofitHelper.getRequest("user_info", new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                UserBean userBean = GsonUtils.parseJsonWithGson(result, UserBean.class);
                UserBean user = userBean.info;
                GlideUtils.load(avatar, user.thumb);
                userName.setText(user.name);
                genderTv.setText(user.sex_txt);
                city_tv.setText(user.city_txt);
                signTv.setText(user.sign_text);
                // An empty phone falls back to bind_phone. For example, phone "" shows the
                // bind_phone text, and phone "138..." shows the number. WeChat and QQ follow the
                // same rule.
                phoneTv.setText(user.phone.isEmpty() ? user.bind_phone : user.phone);
                wichaTv.setText(user.wechat.isEmpty() ? user.bind_wechat : user.wechat);
                qqTv.setText(user.qq.isEmpty() ? user.bind_qq : user.qq);
                alipayTv.setText(user.bind_alipay);
                showContent();
                // This dismiss also closes the dialog that editUserInfo opened, since
                // editUserInfo's success path does not dismiss it itself.
                loadingDialog.dismiss();

            }

            @Override
            public void bindPhone(String data) {

            }

            @Override
            public void login(String data) {
                startLogin();
            }

            @Override
            public void onError(Throwable ex) {
                showContent();
                loadingDialog.dismiss();
            }
        });
    }

    @Event({R.id.userNameLyt, R.id.userPic, R.id.genderLyt, R.id.cityLyt, R.id.addressLyt, R.id.emzaLyt, R.id.mobileLayout, R.id.wichatLyt, R.id.qqLyt, R.id.alipayLyt})
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.userNameLyt:
                InputWindow inputWindow = InputWindow.getInstance();
                // Both cases that use InputWindow set warnigTxt before calling showInput.
                inputWindow.warnigTxt = getString(R.string.input_warnig_txt);
                inputWindow.showInput(this, new InputListener() {
                    @Override
                    public void str(String text) {
                        editUserInfo("user_nick_name_edit", "name", text);
                    }
                });
                break;

            case R.id.userPic:
                // An image picked from here comes back through onActivityResult with
                // PictureConfig.CHOOSE_REQUEST.
                PicDialog picDialog = new PicDialog(this);
                picDialog.show();
                break;

            case R.id.genderLyt:
                GenderDialog dialog = new GenderDialog(this, new SelectListener() {
                    @Override
                    public void onSelect(int position) {
                        // The selected index is sent as text. For example, position 1 is sent as
                        // sex "1".
                        editUserInfo("user_sex_edit", "sex", position + "");
                    }
                });
                dialog.show();
                break;


            case R.id.cityLyt:
                final CityDialog cityDialog = new CityDialog(this);
                cityDialog.selector.setOnAddressSelectedListener(new OnAddressSelectedListener() {
                    @Override
                    public void onAddressSelected(Province province, City city, County county, Street street) {
                        // Only the county id is sent as city_id, and the province, city and street
                        // are ignored. The dialog closes once the request has been started.
                        editUserInfo("user_city_edit", "city_id", county.id + "");
                        cityDialog.dismiss();
                    }
                });
                break;


            case R.id.addressLyt:
                startActivityZ(new Intent(this, AddressListActivity.class));
                break;

            case R.id.emzaLyt:
                InputWindow inputWindow2 = InputWindow.getInstance();
                inputWindow2.warnigTxt = getString(R.string.input_warnig_txt);
                inputWindow2.showInput(this, new InputListener() {
                    @Override
                    public void str(String text) {
                        editUserInfo("user_sign_text_edit", "sign_text", text);
                    }
                });
                break;

            case R.id.mobileLayout:
                final BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(this);
                bindPhoneDialog.loginTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty field shows a toast and returns before any request is made, so
                        // the dialog stays open for correction.
                        if (bindPhoneDialog.numberEdt.getText().toString().isEmpty()) {
                            ToastUtils.showToast("يانفون نومۇرىڭىزنى كىرگۈزۈڭ");
                            return;
                        }
                        if (bindPhoneDialog.codeEdt.getText().toString().isEmpty()) {
                            ToastUtils.showToast("تەستىق كودنى كىرگۈزۈڭ");
                            return;
                        }
                        // The number and code are read from the dialog's fields before it is
                        // dismissed.
                        bindPhone(bindPhoneDialog.numberEdt, bindPhoneDialog.codeEdt);
                        bindPhoneDialog.dismiss();
                    }
                });
                bindPhoneDialog.show();
                break;


            case R.id.wichatLyt:
                // The flag is set before the WeChat request, so onResume refreshes the profile
                // when the user returns from WeChat. If WeChat is not installed, no request is
                // sent, and the next onResume still reloads and clears the flag.
                Constants.isBIndWX = true;
                if (App.wxApi.isWXAppInstalled()) {
                    SendAuth.Req req = new SendAuth.Req();
                    // The snsapi_userinfo scope asks WeChat for user-info authorization.
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    App.wxApi.sendReq(req);
                }
                break;

            case R.id.qqLyt:
                JavaScriptUtils javaScriptUtils = new JavaScriptUtils();
                javaScriptUtils.qqLogin(this);
                // The listener receives a JSON string and pulls its "token" and "openid" fields
                // for qqLogin.
                javaScriptUtils.setListener(new InputListener() {
                    @Override
                    public void str(String text) {
                        qqLogin(GsonUtils.get(text, "token").toString(), GsonUtils.get(text, "openid").toString());
                    }
                });
                break;

            case R.id.alipayLyt:
                Map<String, String> map = new HashMap<>();
                String targetId = "YOUR_ALIPAY_APP_ID";
                String authType = "PURE_OAUTH_SDK";
                String url = "https://authweb.alipay.com/auth?auth_type=%s&app_id=%s&scope=auth_user&state=init";
                // String.format fills the placeholders in order: first the auth type, then the app
                // id.
                map.put("url", String.format(url, authType, targetId));
                // The outcome arrives in openAuthCallback.
                new OpenAuthTask(this).execute("__prironor__", OpenAuthTask.BizType.AccountAuth, map, openAuthCallback, false);
                break;

        }
    }


    /**
     * Only a non-null bundle is acted on. Its "auth_code" is forwarded to alipayLogin, and the
     * result code and text are not examined.
     */
    final OpenAuthTask.Callback openAuthCallback = new OpenAuthTask.Callback() {
        @Override
        public void onResult(int code, String result, Bundle bundle) {
            if (bundle != null) {
                String authCode = bundle.getString("auth_code");

                alipayLogin(authCode);
            }
        }
    };

    /**
     * Posts the Alipay auth code to "bind_alipay". On success it reloads the profile and shows the
     * server's "title" message.
     */
    private void alipayLogin(String authCode) {
        loadingDialog.show();
        Map<String, Object> map = new HashMap<>();
        map.put("code", authCode);
        RetrofitHelper.getInstance().post("bind_alipay", map, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                userInfo();
                loadingDialog.dismiss();
                ToastUtils.showToast((String) GsonUtils.get(result, "title"));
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
                // The error message is treated as JSON, and its "title" field is shown.
                ToastUtils.showToast((String) GsonUtils.get(ex.getMessage(), "title"));

            }
        });

    }


    /**
     * Posts a single field to the given endpoint. For example, ("user_sex_edit", "sex", "1") sends
     * {sex: "1"}. On success it shows the server title, reloads through userInfo and sets
     * Constants.IS_LOGIN. A login response sends the user to startLogin.
     */
    private void editUserInfo(String url, String key, String value) {
        loadingDialog.show();
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        retrofitHelper.post(url, map, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                ToastUtils.showToast((String) GsonUtils.get(result, "title"));
                userInfo();
                Constants.IS_LOGIN = true;
            }

            @Override
            public void bindPhone(String data) {
                loadingDialog.dismiss();
            }

            @Override
            public void login(String data) {
                loadingDialog.dismiss();
                startLogin();
            }

            @Override
            public void onError(Throwable ex) {
                ToastUtils.showToast((String) GsonUtils.get(ex.getMessage(), "title"));
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Uploads the image at path to "upload_image" as the file part named "data". Only a "state" of
     * "normal" is parsed into Md5Bean, and its hash becomes the avatar through editUserInfo.
     */
    private void mdb5Info(String path) {
        loadingDialog.show();
        HashMap<String, Object> map = new HashMap<>();
        retrofitHelper.setPostFile("upload_image", map, path, "data", new OKHttpUICallback() {
            @Override
            public void onSuccess(Call call, String result, String data) {
                String state = (String) GsonUtils.get(result, "state");
                if (state.equals("normal")) {
                    Md5Bean bean = GsonUtils.parseJsonWithGson(result, Md5Bean.class);
                    // The dialog is dismissed here because editUserInfo shows it again for the
                    // follow-up request.
                    loadingDialog.dismiss();
                    editUserInfo("user_avatar_upload", "hash", bean.hash);
                } else {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onProgress(long total, long current, boolean isDownload) {

            }
        });
    }


    /**
     * Posts the phone number and verification code taken from the dialog's fields to "bind_phone",
     * and reloads the profile on success.
     */
    private void bindPhone(EditText numberEdt, EditText codeEdt) {
        loadingDialog.show();
        Map<String, Object> map = new HashMap<>();
        map.put("phone", numberEdt.getText().toString());
        map.put("code", codeEdt.getText().toString());
        retrofitHelper.post("bind_phone", map, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                loadingDialog.dismiss();
                userInfo();
                ToastUtils.showToast((String) GsonUtils.get(result, "title"));
            }

            @Override
            public void bindPhone(String data) {
                loadingDialog.dismiss();

            }

            @Override
            public void onError(Throwable ex) {
                loadingDialog.dismiss();

            }

            @Override
            public void login(String data) {
                loadingDialog.dismiss();
            }
        });

    }


    /**
     * Posts the QQ token and openid to "bind_qq". On success it reloads the profile, shows the
     * title and then closes this activity.
     */
    private void qqLogin(String token, String openId) {
        loadingDialog.show();
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("openid", openId);
        RetrofitHelper.getInstance().post("bind_qq", map, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    userInfo();
                    ToastUtils.showToast((String) GsonUtils.get(result, "title"));
                    // finish also clears Constants.isBIndWX through the override below.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs whether or not the try block threw, so the dialog is always closed on
                // success.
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


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled picker, are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
                    // Only the first selected item is used, and its compressed file path is what
                    // gets uploaded.
                    mdb5Info(list.get(0).getCompressPath());
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This reloads only after a WeChat bind attempt set the flag. It is then reset, so later
        // resumes do not repeat the request.
        if (Constants.isBIndWX) {
            userInfo();
            Constants.isBIndWX = false;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Resetting the flag here keeps a pending WeChat bind from triggering a reload on a later
        // screen or visit.
        Constants.isBIndWX = false;
    }

    @Override
    public int initLayout() {
        // Tells the base activity which layout to inflate for this screen.
        return R.layout.activity_user_info;
    }
}
