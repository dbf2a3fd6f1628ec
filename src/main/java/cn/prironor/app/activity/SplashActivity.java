/*
 * Shows a rotating start-up ad from the cached "elans" data, or goes straight to MainActivity when
 * there are no ads. On each launch it picks the ad at the saved index, wrapping to 0 when the
 * index is out of range. It displays that ad, schedules startMain after the ad's load_time, and
 * saves the next index. Tapping the ad cancels the timer and opens its target, after which
 * onResume continues to the main screen. The skip button cancels the timer and starts the main
 * screen at once.
 */
package cn.prironor.app.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.prironor.app.R;
import cn.prironor.app.bace.BaseActivity;
import cn.prironor.app.bean.ElanBean;
import cn.prironor.app.utils.ElanIntentUtil;
import cn.prironor.app.utils.GlideUtils;
import cn.prironor.app.utils.SpElanInfo;
import cn.prironor.app.utils.SpUserInfo;

import com.gyf.immersionbar.ImmersionBar;

import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class SplashActivity extends BaseActivity {
    private static final int DELAY = 1000;

    @ViewInject(R.id.imgBg)
    ImageView imgBg;
    @ViewInject(R.id.btn_action)
    TextView btn_action;
    private Runnable splashRunnable = new SplashRunnable();
    private Handler handler = new Handler();
    /**
     * Set only when the ad is tapped, so that returning from the ad target lets onResume move on
     * to MainActivity.
     */
    private boolean isStart = false;
    int imageIndex = 0;

    @Override
    public int initLayout() {
        ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .statusBarDarkFont(false, 0.2f)
                .statusBarColor(R.color.transparent)
                .keyboardEnable(true).init();
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
        super.initView();
        ElanBean beanSp = (ElanBean) SpElanInfo.getBeanSp("elans");
        if (beanSp != null) {
            List<ElanBean> start_ads = beanSp.start_ads;
            if (start_ads != null && start_ads.size() > 0) {
                imageIndex = SpUserInfo.getIndex();
                btn_action.setVisibility(View.VISIBLE);
                // Wraps the saved index: with 3 ads and a saved index of 3, ad 0 is shown and 1 is
                // saved for the next launch.
                if (start_ads.size() <= imageIndex) {
                    imageIndex = 0;
                }
                GlideUtils.load(imgBg, start_ads.get(imageIndex).pic);
                // load_time is parsed as a number of milliseconds; a non-numeric value makes
                // Integer.valueOf throw.
                handler.postDelayed(splashRunnable, Integer.valueOf(start_ads.get(imageIndex).load_time));
                // The tag keeps the index that was actually shown, because imageIndex is advanced
                // right after this.
                btn_action.setTag(imageIndex);
                imageIndex = imageIndex + 1;
                SpUserInfo.saveInt(imageIndex);
                findViewById(R.id.imgBg).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isStart = true;
                        // Removing the pending runnable stops the timer from launching
                        // MainActivity over the ad target.
                        handler.removeCallbacks(splashRunnable);
                        int index = (int) btn_action.getTag();
                        new ElanIntentUtil().start(v.getContext(), start_ads.get(index).open_type, start_ads.get(index).url);
                    }
                });
            } else {
                startMain();
            }
        } else {
            startMain();
        }
        // Registered on every path, but the button is only made visible when there are ads.
        btn_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(splashRunnable);
                startMain();
            }
        });
    }

    private void startMain() {
        startActivityZ(new Intent(this, MainActivity.class));
        finish();
    }

    private class SplashRunnable implements Runnable {
        @Override
        public void run() {
            startMain();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Drops any pending timer so that a finished splash does not start MainActivity a second
        // time.
        handler.removeCallbacks(splashRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isStart) {
            startMain();
            isStart = false;
        }
    }
}
