/*
 * Provides the shared page frame for fragments. It inflates a common layout that holds a
 * loading/status overlay, puts the subclass layout from initLayout inside it, and binds the
 * overlay views by annotation injection. Setup runs lazily in onLazyInitView, which calls
 * initView, initData and wires the reload button to the onRequest hook. Each time the page becomes
 * visible, it points the shared RetrofitHelper's login callback at itself, so a login error shows
 * this page's login prompt. EventBus messages received between onStart and onStop can start a
 * reload or pass pause/resume to playPause. Helpers set up a tab pager and switch the overlay
 * between loading, content, no-network, login and empty states.
 */
package cn.prironor.app.bace;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.prironor.app.R;
import cn.prironor.app.audio.player.MessageEvent;
import cn.prironor.app.dialog.StartLoginDialog;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.network.RetrofitHelper;
import cn.prironor.app.pagerAdapter.IndicatorPagerAdapter;
import cn.prironor.app.utils.LogUtils;
import cn.jzvd.JZVideoPlayer;

import com.gyf.immersionbar.ImmersionBar;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.LayoutBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public abstract class BaseFragment extends SupportFragment {

    /**
     * Root of base_lyt; the subclass layout becomes a child of its baseView frame.
     */
    protected View mainView;
    @ViewInject(R.id.prLoading)
    public ProgressBar prLoading;
    @ViewInject(R.id.state_img)
    public ImageView state_img;
    @ViewInject(R.id.re_load_tv)
    public TextView re_load_tv;
    @ViewInject(R.id.state_box)
    public View state_box;
    @ViewInject(R.id.state_lyt)
    public View state_lyt;
    @ViewInject(R.id.state_lyt_tv)
    public TextView state_lyt_tv;
    /**
     * Holds the saved state from onLazyInitView so initView and initData can read it.
     */
    public Bundle mBundle;
    /**
     * initImmersionBar configures the status bar, with keyboard handling on, only when this is
     * true.
     */
    public boolean noStattus = false;

    /**
     * Shared instance from RetrofitHelper.getInstance. Several methods reset its mContext to this
     * page's activity because the same object serves every page.
     */
    public RetrofitHelper retrofitHelper;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view itself; the
        // subclass layout is then added under baseView so overlay and content form one tree.
        mainView = inflater.inflate(R.layout.base_lyt, container, false);
        FrameLayout baseView = mainView.findViewById(R.id.baseView);
        View layout = getLayoutInflater().inflate(initLayout(), baseView, false);
        baseView.addView(layout);

        // Runs after addView so that views from both the base layout and the subclass layout can
        // be found.
        x.view().inject(this, mainView);
        retrofitHelper = RetrofitHelper.getInstance();
        // The host activity must be a BaseActivity; any other non-null host makes this cast throw
        // ClassCastException.
        retrofitHelper.mContext = (BaseActivity) _mActivity;
        return mainView;
    }

    /**
     * Returns the layout resource id of the subclass content, which is inflated into baseView.
     */
    protected abstract int initLayout();

    /**
     * 懒加载
     *
     * @param savedInstanceState
     */
    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        this.mBundle = savedInstanceState;
        initView();
        initData();
        LogUtils.d("=========" + this.getClass().getSimpleName());

        // Installs the login callback at first init; onSupportVisible installs it again on every
        // later show.
        networkInfo();
        re_load_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Another page may have pointed the shared helper at its own activity in the
                // meantime, so the context is reset before the reload request.
                retrofitHelper.mContext = (BaseActivity) _mActivity;
                onRequest();
            }
        });
    }

    /**
     * 初始化数据
     */
    protected void initData() {
    }

    /**
     * 初始化控件
     */
    protected void initView() {
    }

    /**
     * 重新请求
     */
    public void onRequest() {
    }

    /**
     * 进入动画结束时
     *
     * @param savedInstanceState
     */
    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        initAnimStopData();
    }

    /**
     * 初始化动画结束后的数据
     */
    protected void initAnimStopData() {

    }

    /**
     * Gives the helper a listener owned by this page. Only the login case acts, by showing this
     * page's login prompt; success, error and bindPhone do nothing here.
     */
    private void networkInfo() {
        retrofitHelper.setListener(new HttpCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void login(String err) {
                showLoginLyt();
            }

            @Override
            public void bindPhone(String err) {

            }
        });
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The shared helper's login callback belongs to the page last shown, so a login answer
        // reaches the page the user is on, not the page initialised last.
        networkInfo();
        // isImmersionBarEnabled returns true, so initImmersionBar runs on every show and checks
        // noStattus itself.
        if (isImmersionBarEnabled())
            initImmersionBar();
    }


    private boolean isImmersionBarEnabled() {
        return true;
    }

    public void initImmersionBar() {
        if (noStattus)
            ImmersionBar.with(this).keyboardEnable(true).init();
    }

    /**
     * Delegates to the host BaseActivity; when _mActivity is null the call is dropped.
     */
    public void startActivityZ(Intent intent) {
        BaseActivity activity = (BaseActivity) _mActivity;
        if (activity != null) {
            activity.startActivityZ(intent);
        }
    }

    /**
     * Same delegation as startActivityZ, passing the request code through unchanged.
     */
    public void startActivityFor(Intent intent, int requestCode) {
        BaseActivity activity = (BaseActivity) _mActivity;
        if (activity != null) {
            activity.startActivityFor(intent, requestCode);
        }
    }

    /**
     * Resets the helper's context before it opens the login dialog, so requests made after login
     * use this activity. With no activity, nothing is shown.
     */
    public void startLogin() {
        if (_mActivity != null) {
            retrofitHelper.mContext = (BaseActivity) _mActivity;
            StartLoginDialog.startLogin((BaseActivity) _mActivity);
        }
    }


    /**
     * 设置滚动指针
     *
     * @param indicatorView
     * @param viewPager
     * @param titleList
     * @param fragmentList
     */
    public void setTabPager(ScrollIndicatorView indicatorView, ViewPager viewPager, List<String> titleList, List<Fragment> fragmentList) {
        // The tab underline comes from the tab_line layout and is centred under each tab.
        indicatorView.setScrollBar(new LayoutBar(getContext(), R.layout.tab_line, ScrollBar.Gravity.CENTENT));

        int colorSelect = getResources().getColor(R.color.color_ff4d44);
        int colorNormal = getResources().getColor(R.color.color_959595);
        // Selected and unselected tabs both use text size 14, so only the colour changes on
        // selection.
        OnTransitionTextListener transitionTextListener = new OnTransitionTextListener().setColor(colorSelect, colorNormal).setSize(14, 14);
        indicatorView.setOnTransitionListener(transitionTextListener);
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(indicatorView, viewPager);
        // Uses the child fragment manager because the pages are nested inside this fragment.
        indicatorViewPager.setAdapter(new IndicatorPagerAdapter(getChildFragmentManager(), titleList, fragmentList));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Releases every video player when the page changes, so video from the page just
                // left does not keep playing.
                JZVideoPlayer.releaseAllVideos();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 显示加载动画
     */
    public void showLoading() {
        // INVISIBLE rather than GONE keeps the space of state_box in the layout while the overlay
        // shows loading.
        state_box.setVisibility(View.INVISIBLE);
        state_lyt.setVisibility(View.VISIBLE);
    }

    /**
     * 显示内容
     */
    public void showContent() {
        // Hiding state_lyt removes the whole overlay; the other state views keep their settings
        // until the next show call.
        state_lyt.setVisibility(View.GONE);
    }

    /**
     * 显示无网络
     */
    public void showNetLyt() {
        // _mActivity must be non-null here, since its resources supply the message text.
        String statusStr = _mActivity.getResources().getString(R.string.state_no_net);
        state_box.setVisibility(View.VISIBLE);
        state_lyt_tv.setText(statusStr);
        state_lyt_tv.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_ff4d44));
        // The no-content state hides the reload button; a network error needs it back.
        re_load_tv.setVisibility(View.VISIBLE);
        state_lyt.setVisibility(View.VISIBLE);
    }

    /**
     * 显示登陆提示
     */
    public void showLoginLyt() {
        // Leaves the visibility of state_lyt unchanged, so the prompt appears only if the overlay
        // is already showing, for example after showLoading.
        prLoading.setVisibility(View.INVISIBLE);
        state_img.setVisibility(View.GONE);
        String statusStr = _mActivity.getResources().getString(R.string.login_warnig);
        state_lyt_tv.setText(statusStr);
        state_box.setVisibility(View.VISIBLE);
    }

    /**
     * 显示暂无内容提示
     */
    public void showNoContentLyt() {
        // Unlike showNetLyt, this leaves the text colour as it was last set.
        String statusStr = _mActivity.getResources().getString(R.string.noContent_warnig);
        state_lyt_tv.setText(statusStr);
        prLoading.setVisibility(View.GONE);
        state_img.setVisibility(View.GONE);
        // Also hides the reload button; showNetLyt makes it visible again.
        re_load_tv.setVisibility(View.GONE);
        state_box.setVisibility(View.VISIBLE);
        state_lyt.setVisibility(View.VISIBLE);
    }

    /**
     * 暂停或继续播放
     *
     * @param message
     */
    public void playPause(String message) {

    }

    /**
     * Delivered on the main thread because both handlers touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // Messages other than these four are ignored. "pay" and "isLogin" reuse the reload
        // button's click, so the same context reset and onRequest run.
        switch (messageEvent.getMessage()) {
            case "pay":
            case "isLogin":
                // Does nothing until onLazyInitView has set the click listener.
                re_load_tv.callOnClick();
                break;
            case "pause":
            case "resume":
                playPause(messageEvent.getMessage());
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while the fragment is started, paired with the unregister call in
        // onStop; EventBus throws if the same subscriber is registered twice.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
