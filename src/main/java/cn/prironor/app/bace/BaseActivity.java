/*
 * Base screen that wraps each subclass layout in a shared frame with a toolbar and a status
 * overlay (loading, no network, login prompt, no content), then calls the subclass hooks
 * initLayout, initView and initData in that order from onCreate. It points the shared
 * RetrofitHelper at itself and installs a callback whose login case switches the overlay to the
 * login prompt. While started it listens on EventBus: "pay" and "isLogin" replay the reload
 * button, "bind_phone" opens a phone-binding dialog that posts to the server, and "audio" slides a
 * PlayFragment over the content. Back presses, isPlayFragmentShow and type decide whether that
 * fragment hides or the screen closes.
 */
package cn.prironor.app.bace;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.prironor.app.R;
import cn.prironor.app.activity.PlaceOrderActivity;
import cn.prironor.app.audio.player.MessageEvent;
import cn.prironor.app.config.Constants;
import cn.prironor.app.dialog.BindPhoneDialog;
import cn.prironor.app.dialog.LoadingDialog;
import cn.prironor.app.dialog.StartLoginDialog;
import cn.prironor.app.fragment.PlayFragment;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.network.RetrofitHelper;
import cn.prironor.app.pagerAdapter.IndicatorPagerAdapter;
import cn.prironor.app.qqLogin.JavaScriptUtils;
import cn.prironor.app.utils.GsonUtils;
import cn.prironor.app.utils.LogUtils;
import cn.prironor.app.utils.SpFontSize;
import cn.prironor.app.utils.SpUserInfo;
import cn.prironor.app.utils.ToastUtils;
import cn.prironor.app.widget.UIToolBarLyt;

import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.OSUtils;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.LayoutBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public abstract class BaseActivity extends SupportActivity {

    /**
     * Only read by initImmersionBar; when true, that method re-inits the immersion bar with just
     * keyboard handling.
     */
    public boolean noStatus = false;
    /**
     * The annotated views below are filled by x.view().inject(this) in onCreate, after
     * setContentView, so they are null before that call.
     */
    @ViewInject(R.id.state_lyt)
    public View state_lyt;
    @ViewInject(R.id.state_box)
    public View state_box;
    @ViewInject(R.id.prLoading)
    public ProgressBar prLoading;
    @ViewInject(R.id.state_img)
    public ImageView state_img;
    @ViewInject(R.id.state_lyt_tv)
    public TextView state_lyt_tv;
    @ViewInject(R.id.re_load_tv)
    public TextView re_load_tv;
    @ViewInject(R.id.warnigBox)
    public FrameLayout warnigBox;
    @ViewInject(R.id.uiTollBar)
    public UIToolBarLyt uiTollBar;

    public RetrofitHelper retrofitHelper;

    /**
     * Set true once showPlayingFragment commits a show and false by hidePlayingFragment; back
     * presses and repeated "audio" events branch on it.
     */
    public boolean isPlayFragmentShow;
    private PlayFragment mPlayFragment;

    /**
     * When this equals "audio", a back press that hides the player also closes the screen and
     * resets this to "".
     */
    public String type = "";

    public LoadingDialog loadingDialog;
    private Activity activity;
    /**
     * Starts true on every new instance and is cleared only by a successful category request, so
     * onCreate always makes that request once.
     */
    private boolean isFerst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true, 0.2f)
                .statusBarColor(android.R.color.white)
                .keyboardEnable(true)
                .init();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The base layout is inflated without a parent; the subclass layout gets its layout params
        // from baseView (attachToRoot false) and is then added to it by hand.
        View view = getLayoutInflater().inflate(R.layout.base_lyt, null);
        FrameLayout frameLayout= view.findViewById(R.id.baseView);
        frameLayout.addView(getLayoutInflater().inflate(initLayout(), frameLayout, false));
        setContentView(view);
        initFontScale();
        // Injection must precede showContent, which dereferences state_lyt.
        x.view().inject(this);
        // The overlay starts hidden; subclasses call showLoading or another state method to bring
        // it up.
        showContent();


        // RetrofitHelper is a shared instance and mContext always holds the last activity that set
        // it. Retry, login and onResume set it back to this activity.
        retrofitHelper = RetrofitHelper.getInstance();
        retrofitHelper.mContext = this;

        // The hooks run after injection and after the helper is set, but before loadingDialog is
        // created, so loadingDialog is still null inside them.
        initView();
        initData();

        LogUtils.d("=========" + this.getClass().getSimpleName());
        loadingDialog = new LoadingDialog(this);
        networkInfo();


        // Retargets the shared helper at this screen before onRequest, the subclass's reload hook;
        // the "pay" and "isLogin" events reuse this listener through callOnClick.
        re_load_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retrofitHelper.mContext = BaseActivity.this;
                onRequest();
            }
        });

        activity = this;


        if(isFerst ){
            catTypeInfo();
        }

    }
    private void catTypeInfo() {
        // Builds a query path from the manifest channel and version code, e.g. channel c and
        // version code 12 give category_store_type&chanel=c&ver_code=12. getAppCHANNEL throws
        // IllegalArgumentException when application info cannot be read.
        String url="category_store_type"+"&chanel="+getAppCHANNEL()+"&ver_code="+getVersionCode();
        retrofitHelper.getRequest(url, new HttpCallback() {
            @Override
            public void bindPhone(String info) {

            }

            @Override
            public void login(String info) {

            }

            @Override
            public void onSuccess(String info) {

                // A missing type or any value other than "item" sets the global
                // Constants.isPhoneType to true, which every screen shares; on error the flag
                // keeps its previous value and isFerst stays true.
                String type= (String) GsonUtils.get(info,"type");
                if (type==null || !type.equals("item")){

                    Constants.isPhoneType=true;
                }else {
                    Constants.isPhoneType=false;
                }

                isFerst = false;
            }

            @Override
            public void onError(Throwable ex) {

            }
        });
    }


    protected void initView(){}
    protected void initData(){}
    public void onRequest(){}
    /*设置框架布局*/
    public abstract int initLayout();

    /*NETWORK CALL BACK */
    private void networkInfo() {

        // Runs in onCreate and again in onResume so the helper's callback belongs to the visible
        // screen; only the login case acts, showing the login prompt, and the other cases are
        // empty.
        retrofitHelper.setListener(new HttpCallback() {
            @Override
            public void onSuccess(String info) {
            }

            @Override
            public void bindPhone(String info) {
            }

            @Override
            public void login(String info) {

                showLoginLyt();

            }

            @Override
            public void onError(Throwable ex) {
            }
        });

    }
    /*FONT SIZE*/
    private void initFontScale() {
        // Maps the saved size setting to a font scale: 0 gives 0.88, 50 gives 0.99 and any other
        // value gives 1.14.
        int fontSize = SpFontSize.getTvSize(this);
        float fontScale;
        if (fontSize == 0) {
            fontScale = 0.88f;
        } else if (fontSize == 50) {
            fontScale = 0.99f;
        } else {
            fontScale = 1.14f;
        }

        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = fontScale;

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Scaled density follows the chosen scale, e.g. density 3.0 with setting 0 gives 0.88 ×
        // 3.0 = 2.64, which the base context's resources then use for sp sizes.
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);

    }
    @Override
    protected void onResume() {
        super.onResume();
        // On EMUI 3.x the immersion bar is initialised again on each resume.
        if (OSUtils.isEMUI3_x()) {
            ImmersionBar.with(this)
                    .init();
        }

        // Hides the player on return when it exists and the global Constants.isPlayShow flag is
        // set, then clears that flag.
        if (mPlayFragment != null && Constants.isPlayShow) {
            hidePlayingFragment();
            Constants.isPlayShow = false;

        }

        // A screen opened since may have taken the shared helper; back on this one, its context
        // and login callback point here again.
        retrofitHelper.mContext = this;
        networkInfo();

    }

    public void showLoading() {
        // Keeps the overlay visible but hides its message box, leaving only what sits outside that
        // box.
        state_box.setVisibility(View.INVISIBLE);
        state_lyt.setVisibility(View.VISIBLE);
    }

    public void showContent() {
        state_lyt.setVisibility(View.GONE);
    }

    /*SHOW NO NET VIEW*/
    public void showNetLyt() {

        String text = getResources().getString(R.string.state_no_net);
        state_box.setVisibility(View.VISIBLE);
        state_lyt_tv.setText(text);

        state_lyt_tv.setTextColor(ContextCompat.getColor(this, R.color.color_ff4d44));
        // The no-content state hides the reload button; a network error needs it back.
        re_load_tv.setVisibility(View.VISIBLE);
        state_lyt.setVisibility(View.VISIBLE);
    }

    public void showLoginLyt() {
        // Does not change state_lyt's visibility, so the prompt shows only if the overlay is
        // already visible, for example after showLoading.
        prLoading.setVisibility(View.INVISIBLE);
        state_img.setVisibility(View.GONE);
        String text = getResources().getString(R.string.login_warnig);
        state_lyt_tv.setText(text);
        state_box.setVisibility(View.VISIBLE);

    }

    /*SHOW NO CONTENTL*/
    public void showNoContentLyt() {
        String text = getResources().getString(R.string.noContent_warnig);
        state_lyt_tv.setText(text);

        // Unlike the network state, no reload button or progress is shown, and the warning box
        // background turns transparent.
        prLoading.setVisibility(View.GONE);
        state_img.setVisibility(View.GONE);
        re_load_tv.setVisibility(View.GONE);
        state_box.setVisibility(View.VISIBLE);
        state_lyt.setVisibility(View.VISIBLE);
        warnigBox.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    public void startActivityZ(Intent intent) {
        startActivity(intent);
    }

    public void startActivityFor(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void startLogin() {
        // Retargets the shared helper before the login dialog opens, so login results reach this
        // screen.
        retrofitHelper.mContext = this;
        StartLoginDialog.startLogin(this);
    }


    public void setBack() {
        uiTollBar.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the screen, then hides the keyboard from the still-present window.
                finish();
                hideKeyboard();
            }
        });
    }

    /*TAB PAGER SETTING*/
    public void setTabPager(ScrollIndicatorView indicatorView, ViewPager tabPager, List<String> title, List<Fragment> fragments) {
        indicatorView.setScrollBar(new LayoutBar(this, R.layout.tab_line, ScrollBar.Gravity.CENTENT));
        int selectColor = getResources().getColor(R.color.color_ff4d44);
        int unSelectColor = getResources().getColor(R.color.color_959595);
        // Same size for selected and unselected tabs, so only the colour changes when switching.
        indicatorView.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, unSelectColor).setSize(14, 14));

        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(indicatorView, tabPager);
        indicatorViewPager.setAdapter(new IndicatorPagerAdapter(getSupportFragmentManager(), title, fragments));
    }

    /*APP VERSION NAME*/
    public String versionName() {
        // Returns null when the package cannot be found.
        String version = null;
        PackageManager packageManager = this.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /*APP VERSION CODE*/
    public int getVersionCode() {
        // Stays 0 when the package lookup fails.
        int versionCode = 0;

        PackageManager packageManager = null;
        try {
            packageManager = getPackageManager();
            PackageInfo pInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }


    /*HIDE KEY BOARD*/
    public void hideKeyboard() {
        View localView = getWindow().peekDecorView();
        // peekDecorView returns null while the window has no decor yet, so the keyboard call is
        // skipped then.
        if (localView != null) {
            ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(localView.getWindowToken(), 0);
        }
    }

    /*IMMERSION MODE SETTING*/
    public void initImmersionBar() {

        if (noStatus) {
            ImmersionBar.with(this)
                    .keyboardEnable(true)
                    .init();
        }
    }

    @Override
    public void onBackPressedSupport() {
        // With the player showing, back only hides it unless type is "audio", in which case the
        // screen also goes back and type is reset.
        if (mPlayFragment != null && isPlayFragmentShow) {
            hidePlayingFragment();
            if (type != null && type.equals("audio")) {
                super.onBackPressedSupport();
                type = "";
            }
        } else {
            super.onBackPressedSupport();
        }
    }

    /**
     * ThreadMode.MAIN delivers events on the UI thread, so the view changes here need no posting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        String message = event.getMessage();
        switch (message) {
            case "pay":
            case "isLogin":
                re_load_tv.callOnClick();

                break;
            case "bind_phone":
                // A new dialog is created for each event and kept in bindPhoneDialog, which the
                // click listener below reads.
                bindPhoneDialog = new BindPhoneDialog(this);
                bindPhoneDialog.titleTv.setText("\u064a\u0627\u0646\u0641\u06c7\u0646 \u0628\u0627\u063a\u0644\u0627\u0634");
                bindPhoneDialog.loginTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Either field empty shows a toast and returns without a request; only
                        // with both filled does bindPhoneInfo run.
                        if (bindPhoneDialog.numberEdt.getText().toString().isEmpty()) {
                            ToastUtils.showToast("\u064a\u0627\u0646\u0641\u0648\u0646 \u0646\u0648\u0645\u06c7\u0631\u0649\u06ad\u0649\u0632\u0646\u0649 \u0643\u0649\u0631\u06af\u06c8\u0632\u06c8\u06ad");

                            return;
                        }
                        if (bindPhoneDialog.codeEdt.getText().toString().isEmpty()) {
                            ToastUtils.showToast("\u062a\u06d5\u0633\u062a\u0649\u0642 \u0643\u0648\u062f\u0646\u0649 \u0643\u0649\u0631\u06af\u06c8\u0632\u06c8\u06ad");
                            return;
                        }

                        bindPhoneInfo(bindPhoneDialog);

                    }
                });
                bindPhoneDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // This runs on every dismiss, including cancel and a successful bind.
                        // Loading shows for 100 ms.
                        loadingDialog.show();
                        // The stored activity is this screen, so a PlaceOrderActivity closes
                        // itself whenever the binding dialog goes away.
                        if (activity instanceof PlaceOrderActivity) {
                            activity.finish();
                        }
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                loadingDialog.dismiss();
                            }
                        }, 100);
                    }
                });
                bindPhoneDialog.show();
                break;
            case "audio":
                showPlayingFragment(event.id);
                break;

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keeps the pair balanced, so events
        // reach only started screens.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private BindPhoneDialog bindPhoneDialog;

    private void bindPhoneInfo(final BindPhoneDialog dialog) {
        // Shown here and dismissed at the start of both onSuccess and onError.
        loadingDialog.show();
        Map<String, Object> map = new HashMap<>();
        map.put("phone", dialog.numberEdt.getText().toString());
        map.put("code", dialog.codeEdt.getText().toString());


        retrofitHelper.post("bind_phone", map, new HttpCallback() {
            @Override
            public void bindPhone(String info) {

            }

            @Override
            public void login(String info) {

            }

            @Override
            public void onSuccess(String info) {
                loadingDialog.dismiss();
                try {

                    String state = (String) GsonUtils.get(info, "state");
                    // Only state "normal" closes the dialog, which fires its dismiss listener;
                    // other states leave it open while the rest still runs.
                    if (state.equals("normal")) {
                        dialog.dismiss();
                    }

                    // Saves the reply as user info and posts "isLogin", which makes every started
                    // screen replay its reload button. If any step throws, later steps are skipped
                    // and the exception is only printed.
                    SpUserInfo.saveUserInfo(new JSONObject(info));
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setMessage("isLogin");
                    EventBus.getDefault().post(messageEvent);
                    ToastUtils.showToast((String) GsonUtils.get(info, "title"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex) {
                // The error message is read as JSON and its title field is shown as a toast.
                ToastUtils.showToast((String) GsonUtils.get(ex.getMessage(), "title"));
                loadingDialog.dismiss();
            }
        });
    }

    private void showPlayingFragment(String id) {

        // The first call creates the fragment and adds it over the window's content container;
        // later calls show the same instance, so one player fragment lives per screen.
        if (!isPlayFragmentShow) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            ft.setCustomAnimations(R.anim.fragment_slide_up, 0);

            if (mPlayFragment == null) {
                mPlayFragment = new PlayFragment();
                mPlayFragment.audioId = id;
                ft.replace(android.R.id.content, mPlayFragment);
            } else {
                mPlayFragment.audioId = id;
                ft.show(mPlayFragment);
            }

            // Loads the audio info for the new id before the transaction is committed.
            mPlayFragment.audioInfo(id);
            // commitAllowingStateLoss lets the change go through even after the state has been
            // saved.
            ft.commitAllowingStateLoss();
            isPlayFragmentShow = true;
        } else {
            // Already visible: only the id changes and its info is reloaded, with no transaction.
            mPlayFragment.audioId = id;
            mPlayFragment.audioInfo(id);
        }
    }

    /**
     * Needs mPlayFragment to be non-null; both callers check that first.
     */
    private void hidePlayingFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0, R.anim.fragment_slide_down);
        transaction.hide(mPlayFragment);
        transaction.commitAllowingStateLoss();
        isPlayFragmentShow = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ login and app bar results go to the Tencent SDK with the shared listener; super is
        // still called so fragments receive every result.
        if (requestCode == com.tencent.connect.common.Constants.REQUEST_LOGIN || requestCode == com.tencent.connect.common.Constants.REQUEST_APPBAR) {
            Tencent.onActivityResultData(requestCode, resultCode, data, JavaScriptUtils.mIUiListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    public String getAppCHANNEL() {
        ApplicationInfo appInfo = null;
        try {
            appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (appInfo == null) {
            throw new IllegalArgumentException(" get application info = null, has no meta data! ");
        }
        // Reads the APP_CHANNEL meta-data entry from the manifest's application element.
        return appInfo.metaData.getString("APP_CHANNEL");
    }

}
