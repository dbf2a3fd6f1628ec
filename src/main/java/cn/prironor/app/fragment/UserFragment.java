/*
 * Renders the profile tab: an avatar, a name and a VIP badge loaded from the user_info request,
 * plus a menu of rows that open other screens. userInfo fills the header on success and shows the
 * network-error layout on failure. When the server answers with login, it switches the header to a
 * login prompt. Most menu rows check SpUserInfo's token first and send the user to login when it
 * is empty; settings and about open without it. onSupportVisible reloads the header when
 * Constants.IS_LOGIN has been raised, or when a token exists but the name still shows the prompt
 * text.
 */
package cn.prironor.app.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.prironor.app.R;
import cn.prironor.app.activity.AddMeActivity;
import cn.prironor.app.activity.AppAboutActivity;
import cn.prironor.app.activity.BillActivity;
import cn.prironor.app.activity.LoginActivity;
import cn.prironor.app.activity.MyCollectionActivity;
import cn.prironor.app.activity.MyGoodsActivity;
import cn.prironor.app.activity.MyPublishActivity;
import cn.prironor.app.activity.MySeeActivity;
import cn.prironor.app.activity.OptionActivity;
import cn.prironor.app.activity.SettingsActivity;
import cn.prironor.app.activity.ShortMsgActivity;
import cn.prironor.app.activity.UserInfoActivity;
import cn.prironor.app.bace.BaseFragment;
import cn.prironor.app.bean.UserBean;
import cn.prironor.app.config.Constants;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.network.RetrofitHelper;
import cn.prironor.app.utils.GlideUtils;
import cn.prironor.app.utils.GsonUtils;
import cn.prironor.app.utils.SpUserInfo;

import com.gyf.immersionbar.ImmersionBar;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class UserFragment extends BaseFragment {

    @Override
    protected int initLayout() {
        return R.layout.fragment_user;
    }

    @ViewInject(R.id.avatarIv)
    QMUIRadiusImageView avatarIv;
    @ViewInject(R.id.userNameTv)
    TextView userNameTv;
    @ViewInject(R.id.vipIv)
    ImageView vipIv;

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void initData() {
        super.initData();
        userInfo();
        // showContent runs at once, so the layout is visible before the request returns; onSuccess
        // calls it again.
        showContent();
    }

    private void userInfo() {
        RetrofitHelper.getInstance().getRequest("user_info", new HttpCallback() {
            @Override
            public void onSuccess(String json) {
                UserBean bean = GsonUtils.parseJsonWithGson(json, UserBean.class);
                // The user record sits under the response's "info" field; its thumb, name and
                // is_vip fill the header.
                UserBean mBean = bean.info;
                GlideUtils.load(avatarIv, mBean.thumb);
                userNameTv.setText(mBean.name);
                // Only the string "1" shows the badge. Any other value leaves its visibility as it
                // was, so the GONE in onSupportVisible is what hides it after the token is
                // cleared.
                if (mBean.is_vip.equals("1")) {
                    vipIv.setVisibility(View.VISIBLE);
                }
                showContent();
            }

            @Override
            public void onError(Throwable ex) {
                showNetLyt();
            }

            // Left empty, so the header keeps whatever it showed before.
            @Override
            public void bindPhone(String msg) {

            }

            @Override
            public void login(String msg) {
                // Sets the logo and the same prompt literal that onSupportVisible compares
                // against. A later visit with a token present therefore triggers a reload.
                avatarIv.setImageResource(R.mipmap.ic_logo);
                userNameTv.setText("كىرىش / تىزىملىتىش");
            }
        });
    }

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBar.with(this).keyboardEnable(true).init();
        ImmersionBar.with(_mActivity).statusBarDarkFont(true, 0.2f).init();
    }

    /**
     * xUtils routes clicks on every listed id to this method. An id added here needs a case below;
     * an id with no case does nothing.
     */
    @Event(value = {R.id.userInfoLyt, R.id.myBuyLyt, R.id.myMsgLyt,
            R.id.msgLyt, R.id.seeLyt, R.id.billLyt, R.id.opinionLyt, R.id.settingLyt,
            R.id.aboutLyt, R.id.addMeLyt, R.id.avatarIv, R.id.favLit
    })
    private void onclick(View v) {
        switch (v.getId()) {
            // Unlike the other guarded rows, the avatar opens LoginActivity directly through
            // startActivityZ instead of calling startLogin.
            case R.id.avatarIv:
                if (SpUserInfo.getToken().isEmpty()) {
                    startActivityZ(new Intent(_mActivity, LoginActivity.class));
                } else {
                    startActivityZ(new Intent(_mActivity, UserInfoActivity.class));
                }
                break;
            case R.id.userInfoLyt:
                if (SpUserInfo.getToken().isEmpty()) {
                    // Uses return rather than break, so no screen opens when there is no token;
                    // every guarded case below follows the same pattern.
                    startLogin();
                    return;
                }
                startActivityZ(new Intent(_mActivity, UserInfoActivity.class));
                break;
            case R.id.myBuyLyt:
                if (SpUserInfo.getToken().isEmpty()) {
                    startLogin();
                    return;
                }
                startActivityZ(new Intent(_mActivity, MyGoodsActivity.class));
                break;
            case R.id.myMsgLyt:
                if (SpUserInfo.getToken().isEmpty()) {
                    startLogin();
                    return;
                }
                startActivityZ(new Intent(_mActivity, MyPublishActivity.class));
                break;
            case R.id.msgLyt:
                if (SpUserInfo.getToken().isEmpty()) {
                    startLogin();
                    return;
                }
                startActivityZ(new Intent(_mActivity, ShortMsgActivity.class));
                break;
            case R.id.seeLyt:
                if (SpUserInfo.getToken().isEmpty()) {
                    startLogin();
                    return;
                }
                startActivityZ(new Intent(_mActivity, MySeeActivity.class));
                break;
            case R.id.opinionLyt:
                if (SpUserInfo.getToken().isEmpty()) {
                    startLogin();
                    return;
                }
                startActivityZ(new Intent(_mActivity, OptionActivity.class));
                break;
            // Settings and about are the only rows that open without a token check.
            case R.id.settingLyt:
                startActivityZ(new Intent(_mActivity, SettingsActivity.class));
                break;
            case R.id.aboutLyt:
                startActivityZ(new Intent(_mActivity, AppAboutActivity.class));
                break;
            case R.id.addMeLyt:
                if (SpUserInfo.getToken().isEmpty()) {
                    startLogin();
                    return;
                }
                startActivityZ(new Intent(_mActivity, AddMeActivity.class));
                break;
            case R.id.billLyt:
                if (SpUserInfo.getToken().isEmpty()) {
                    startLogin();
                    return;
                }
                startActivityZ(new Intent(_mActivity, BillActivity.class));
                break;
            case R.id.favLit:
                if (SpUserInfo.getToken().isEmpty()) {
                    startLogin();
                    return;
                }
                startActivityZ(new Intent(_mActivity, MyCollectionActivity.class));
                break;
        }
    }

    @Override
    public void onRequest() {
        super.onRequest();
        // Repeats the header request after the base class's own onRequest work.
        userInfo();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // IS_LOGIN is a one-shot flag. It is cleared right after the reload starts, so later
        // visits skip this block until something raises it again.
        if (Constants.IS_LOGIN) {
            userInfo();
            Constants.IS_LOGIN = false;
            // With no token, the header is reset at once without waiting for the request. The
            // badge is hidden here because onSuccess only ever shows it.
            if (SpUserInfo.getToken().isEmpty()) {
                avatarIv.setImageResource(R.mipmap.ic_def_hader);
                userNameTv.setText("كىرىش / تىزىملىتىش");
                vipIv.setVisibility(View.GONE);
            }
        }
        // Catches a signed-in state whose header never loaded, detected by the name still holding
        // the prompt literal. In one visit this can run in addition to the reload above.
        if (!SpUserInfo.getToken().isEmpty() && userNameTv.getText().toString().equals("كىرىش / تىزىملىتىش")) {
            userInfo();
        }
    }
}
