/*
 * Hosts the main screen and ties the JZVideoPlayer and AudioPlayer singletons to this activity's
 * lifecycle. At start it roots a single ParentFragment in fr_container, fetches ads and checks for
 * an app update. Audio named by a launching or later intent is turned into an "audio" MessageEvent
 * and handed straight to the inherited onMessageEvent. The back key is handled in layers: first a
 * fullscreen video, then a two-press exit that sends the app to the home screen instead of closing
 * while audio plays.
 */
package cn.prironor.app.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import cn.prironor.app.R;
import cn.prironor.app.appUpdate.DownloadAppUtils;
import cn.prironor.app.audio.player.AudioPlayer;
import cn.prironor.app.audio.player.MessageEvent;
import cn.prironor.app.bace.BaseActivity;
import cn.prironor.app.bean.AppUpdateBean;
import cn.prironor.app.bean.ElanBean;
import cn.prironor.app.dialog.WarningDialog;
import cn.prironor.app.fragment.ParentFragment;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.utils.GsonUtils;
import cn.prironor.app.utils.PermissionUtils;
import cn.prironor.app.utils.SpElanInfo;
import cn.prironor.app.utils.ToastUtils;
import cn.jzvd.JZVideoPlayer;

public class MainActivity extends BaseActivity {
    /**
     * Time of the last back press that showed the exit toast. A value of 0 puts the first press
     * outside the 2000 ms window.
     */
    private long mExitTime = 0;
    @Override
    protected void initView() {
        super.initView();

        //主界面默认帧布局
        if (findFragment(ParentFragment.class) == null) {
            // Guarded so that a recreated activity, which already has its ParentFragment, does not
            // get a second one stacked in the container.
            loadRootFragment(R.id.fr_container, new ParentFragment());
        }
        playPushedAudio(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        playPushedAudio(intent);
    }

    /**
     * An opened audio push (NotifiIntent) names its audio in the "audio" extra; its player opens here.
     */
    private void playPushedAudio(Intent intent) {
        // A launch without the "audio" extra plays nothing; the event skips EventBus and goes
        // directly to onMessageEvent.
        String id = intent.getStringExtra("audio");
        if (id != null) {
            MessageEvent event = new MessageEvent();
            event.setMessage("audio");
            event.id = id;
            onMessageEvent(event);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        //获取广告接口
        getElan();

        updateInfo();
    }

    @Override
    public void onBackPressedSupport() {
        //调用系统返回
        JZVideoPlayer.backPress();
        // The result of backPress is not used here, so the base back handling follows in every
        // case.
        super.onBackPressedSupport();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Player resume and pause are wrapped so that an exception inside the video library is
        // printed instead of crashing the lifecycle callback.
        try {
            //恢复播放
            JZVideoPlayer.goOnPlayOnResume();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            //播放暂停
            JZVideoPlayer.goOnPlayOnPause();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int initLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void finish() {
        // Releases all videos and the shared AudioPlayer, so playback stops once this activity is
        // finished.
        super.finish();
        //退出默认帧布局释放播放
        JZVideoPlayer.releaseAllVideos();
        AudioPlayer.getInstance().release();
    }


    /**
     * *************************广告接口********************************
     */
    private void getElan() {
        // Caches the parsed ElanBean under the "elans" key; failures are ignored and write
        // nothing.
        retrofitHelper.getRequest("public_get_ads", new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                //保存广告信息
                SpElanInfo.saveBeanSp(GsonUtils.parseJsonWithGson(data, ElanBean.class), "elans");
            }

            @Override
            public void bindPhone(String data) {

            }

            @Override
            public void login(String data) {

            }

            @Override
            public void onError(Throwable ex) {

            }
        });
    }

    /**
     * *****************************APP升级请求******************************
     */
    private void updateInfo() {
        // Sends the installed version code in the query. The reply's data.ver_code is parsed from
        // a string, and an update is offered only when it is strictly higher: server 12 against
        // installed 11 shows the dialog, 11 against 11 does not.
        retrofitHelper.getRequest("check_ver_adnroid&versioncode="+getVersionCode(), new HttpCallback() {
            @Override
            public void onSuccess(String t) {
                AppUpdateBean updateBeans = GsonUtils.parseJsonWithGson(GsonUtils.get(t, "data").toString(), AppUpdateBean.class);
                if (Integer.valueOf(updateBeans.ver_code) > getVersionCode()) {
                    WarningDialog warningDialog = new WarningDialog(MainActivity.this);
                    warningDialog.content.setText(updateBeans.title);
                    warningDialog.okTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without write permission the tap only requests it, with request code
                            // 11, and leaves the dialog open, so a second tap after granting
                            // starts the download.
                            if (!PermissionUtils.getCheck(MainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                                PermissionUtils.getRequest(MainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE", 11);
                            } else {
                                // Hands the download URL, the app name plus ".apk" as file name,
                                // and a progress label to DownloadAppUtils, then toasts and closes
                                // the dialog.
                                DownloadAppUtils.downloadForAutoInstall(MainActivity.this, updateBeans.down_url, getString(R.string.app_name) + ".apk", "چۈشىۋاتىدۇ..");
                                ToastUtils.showToast("ئەپ ئارقا سۇپىدا چۈشىۋاتىدۇ");
                                warningDialog.dismiss();
                            }
                        }
                    });
                    warningDialog.show();
                }
            }

            @Override
            public void bindPhone(String t) {

            }

            @Override
            public void login(String t) {

            }

            @Override
            public void onError(Throwable ex) {

            }
        });
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves a fullscreen video.
        if (keyCode == KeyEvent.KEYCODE_BACK && JZVideoPlayer.backPress()) {
            return true;
        }
        // The two-press exit applies only at the root: at most one back-stack entry and no play
        // fragment showing. Presses at 0 ms and 1500 ms exit; presses at 0 ms and 2500 ms only
        // show the toast again and record the new time.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && ( getSupportFragmentManager().getBackStackEntryCount()<=1 && !isPlayFragmentShow)) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                ToastUtils.showToast("يەنە بىر قېتىم چەكسىڭىز چىكىنىدۇ");
                mExitTime = System.currentTimeMillis();
            } else {
                // While audio plays, the app goes to the home screen instead of backing out, so
                // the activity and its player stay alive.
                if (AudioPlayer.getInstance().isPlay()){
                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    home.addCategory(Intent.CATEGORY_HOME);
                    startActivity(home);
                }else {
                    onBackPressedSupport();
                }

            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
