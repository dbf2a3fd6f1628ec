/*
 * Shows a full-screen feed of videos, one per vertical page, and plays whichever page settles.
 * getVideoInfo loads pages of items for the id passed in the intent. The first load puts the
 * "info" item at the front of the list and installs the pager listener. That listener drives
 * playVideo, which fetches the item's play address and hands it to playerInfo, and releaseVideo,
 * which frees the page that scrolled away. Likes, follows, comments and shares come from taps on
 * the page's child views; most actions first require a saved login token. The fields page,
 * selectedPosition, isInitComplete, isPlay and stopIv carry state between these callbacks.
 */
package cn.prironor.app.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.prironor.app.R;
import cn.prironor.app.adapter.HorizontalVideoShowAdapter;
import cn.prironor.app.bace.BaseActivity;
import cn.prironor.app.bean.HomeBean;
import cn.prironor.app.config.Constants;
import cn.prironor.app.dialog.CommentDialog;
import cn.prironor.app.dialog.ShareDialog;
import cn.prironor.app.dialog.WarningDialog;
import cn.prironor.app.interfaces.InputListener;
import cn.prironor.app.interfaces.OnItemClickListener;
import cn.prironor.app.jzVideo.Like;
import cn.prironor.app.jzVideo.MyClickListener;
import cn.prironor.app.jzVideo.MyJZVideoPlayerDouyin;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.utils.GsonUtils;
import cn.prironor.app.utils.SpUserInfo;
import cn.prironor.app.utils.ToastUtils;
import cn.prironor.app.widget.InputWindow;
import cn.jzvd.JZVideoPlayer;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dingmouren.layoutmanagergroup.viewpager.OnViewPagerListener;
import com.dingmouren.layoutmanagergroup.viewpager.ViewPagerLayoutManager;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class HorizontalVideoShowActivity extends BaseActivity {
    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;


    private HorizontalVideoShowAdapter mAdapter;
    private ViewPagerLayoutManager mLayoutManager;
    /**
     * Next list page to request, starting at 1. It is raised before each further load and lowered
     * again when that load fails.
     */
    private int page=1;
    /**
     * Position last passed to playVideo from onPageSelected. It starts at 0 because
     * onLayoutComplete plays position 0 itself, so a first selection of 0 does not start it a
     * second time.
     */
    private int selectedPosition=0;
    /**
     * Lets onLayoutComplete start the first video only once; later layout passes leave playback to
     * onPageSelected.
     */
    private boolean isInitComplete = true;
    /**
     * True while playerInfo's progress callback may call startVideo for a zero-progress report on
     * SDK 23 or lower. It becomes false after one such call and true again once progress passes 1.
     */
    private boolean isPlay=true;
    /**
     * Pause overlay of the page last set up by playVideo. It stays null until the first video
     * plays, which is why onResume checks it.
     */
    private ImageView stopIv;

    @Override
    public int initLayout() {
        // Hides the system bars and lays the content out full screen. The dismiss listeners on the
        // dialogs below apply the same settings again.
        ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .fullScreen(true)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();
        return R.layout.fragment_horizontal_video_show;
    }

    @Override
    protected void initView() {
        super.initView();
        // The pager layout manager snaps one item per screen and reports page release, selection
        // and layout completion to the listener set in initListener.
        mLayoutManager = new ViewPagerLayoutManager(this, OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new HorizontalVideoShowAdapter(new ArrayList<>());
        recyclerView.setAdapter(mAdapter);

        // A single child-click handler serves every page. It reads the tapped item's HomeBean by
        // adapter position, so each action works on the video shown on that page.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                final HomeBean video=(HomeBean) mAdapter.getData().get(position);
                switch (view.getId()){
                    case R.id.close://关闭
                        finish();
                        break;
                    case R.id.userAvatar://用户头像
                        // An empty saved token sends the user to login instead of the action. The
                        // avatar, follow, like and comment-input branches all check it; the
                        // comment-list and share branches do not.
                        if (SpUserInfo.getToken().isEmpty()){
                            startLogin();
                        }else {
                            Intent intent = new Intent(HorizontalVideoShowActivity.this, AllFriendActivity.class);
                            intent.putExtra("id",video.user_id);
                            startActivityZ(intent);
                        }
                        break;
                    case R.id.addImg://关注
                        if (SpUserInfo.getToken().isEmpty()){
                            startLogin();
                        }else {
                            // The tapped view's parent is cast to LinearLayout and searched, so
                            // addImg, handTv and handIv must stay inside a LinearLayout in the
                            // item layout.
                            LinearLayout linearLayout = (LinearLayout) view.getParent();
                            ImageView addImg=linearLayout.findViewById(R.id.addImg);
                            followAddInfo(video,addImg);
                        }
                        break;
                    case R.id.commentLyt://评论
                        final CommentDialog dialog=new CommentDialog(HorizontalVideoShowActivity.this);
                        dialog.id=video.info_id;
                        dialog.show();
                        // Closing the comment dialog re-applies the full-screen, hidden-bar mode
                        // from initLayout. The share dialog and the network warning dialog do the
                        // same.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                ImmersionBar.with(HorizontalVideoShowActivity.this)
                                        .fullScreen(true)
                                        .hideBar(BarHide.FLAG_HIDE_BAR)
                                        .init();

                            }
                        });
                        break;
                        case R.id.shareImg:
                            ShareDialog shareDialog=new ShareDialog(HorizontalVideoShowActivity.this,video.share_thumb,video.title,video.share_url);
                            shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    ImmersionBar.with(HorizontalVideoShowActivity.this)
                                            .fullScreen(true)
                                            .hideBar(BarHide.FLAG_HIDE_BAR)
                                            .init();

                                }
                            });
                            shareDialog.show();
                            break;
                    case R.id.handLyt://点赞
                        if (SpUserInfo.getToken().isEmpty()){
                            startLogin();
                        }else {
                            LinearLayout linearLayout = (LinearLayout) view.getParent();
                            TextView handTv = linearLayout.findViewById(R.id.handTv);
                            ImageView handIv = linearLayout.findViewById(R.id.handIv);
                            handInfo(video,handTv,handIv);
                        }

                        break;
                    case R.id.commentEdtTv:
                        if (SpUserInfo.getToken().isEmpty()){
                            startLogin();
                        }else {
                            // The typed text is posted as a comment on the video of the page that
                            // was tapped, because video is captured when the tap happens.
                            InputWindow.getInstance().showInput(HorizontalVideoShowActivity.this, new InputListener() {
                                @Override
                                public void str(String value) {
                                    editComment(value,video.info_id);
                                }
                            });

                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        getVideoInfo();//加载列表
    }



    /**
     * 加载数据
     */
    private void getVideoInfo(){
        // The feed id comes from the launching intent's "id" extra, and the current page number is
        // added to the query.
        String url="video_small_show&id="+getIntent().getStringExtra("id")+"&page="+page;
        retrofitHelper.getRequest(url, new HttpCallback() {
            @Override
            public void onSuccess(String jsnData) {
                List<HomeBean> list= GsonUtils.parseJsonArrayWithGson(GsonUtils.get(jsnData,"list").toString(),HomeBean.class);
                // Page 1 replaces all data. The single "info" object is inserted at index 0, so
                // the feed opens on that video and the "list" items follow it. The pager listener
                // is installed only after this data exists.
                if (page==1){
                    HomeBean info= GsonUtils.parseJsonWithGson(GsonUtils.get(jsnData,"info").toString(),HomeBean.class);
                    list.add(0,info);
                    mAdapter.setNewData(list);
                        initListener();

                }else {
                    // Later pages are appended, so adapter positions already in use keep their
                    // items.
                    mAdapter.addData(list);
                }
                showContent();

            }

            @Override
            public void bindPhone(String jsnData) {
                // Each failure path rolls page back, but never below 1, so the next attempt asks
                // for the same page again.
                if (page > 1) page--;
            }

            @Override
            public void login(String jsnData) {
                if (page > 1) page--;
            }

            @Override
            public void onError(Throwable ex) {
                if (page > 1) page--;
            }
        });

    }


    /**
     * 滑动节点监听
     */
    private void initListener() {
        mLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onPageRelease(boolean isNext, int position) {
                // Moving forward, the page being released is the first attached child (index 0).
                // Moving back, it is the second (index 1). The adapter position is not used for
                // this.
                int index = 0;
                if (isNext) {
                    index = 0;
                } else {
                    index = 1;
                }
                releaseVideo(index);

          }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                // selectedPosition keeps a repeated selection of the same position from restarting
                // playback.
                if (selectedPosition != position) {
                    selectedPosition = position;
                    playVideo(position);
                }
                // Selecting the last loaded item starts loading the next page. For example, with
                // 11 items loaded, selecting position 10 requests page 2 and appends its items.
                if (position==mAdapter.getData().size()-1){
                    page++;
                    getVideoInfo();
                }
          }
            @Override
            public void onLayoutComplete() {
                // Layout completes before any page is selected, so the first visible item would
                // not play without this one-time call.
                if (isInitComplete) {
                    playVideo(0);
                    isInitComplete = false;
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void playVideo(int position) {
        // The first attached child is taken as the page to drive, while position picks the data.
        // With no data the method returns before touching the views.
        View itemView = recyclerView.getChildAt(0);
        if (mAdapter.getData().size()<=0){
            return;
        }
        final HomeBean homeBean=(HomeBean) mAdapter.getData().get(position);
        ImageView img_thumb = itemView.findViewById(R.id.videoImage);
        ProgressBar loading = itemView.findViewById(R.id.d_loading);
        final MyJZVideoPlayerDouyin   controller = itemView.findViewById(R.id.videoPlayer);
        stopIv=itemView.findViewById(R.id.stopIv);
        // Stopping every other player first means only one video plays at a time. Errors from the
        // player library are logged and ignored.
        try {
            JZVideoPlayer.releaseAllVideos();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Height and width arrive as strings. The display type is changed only when both are
        // positive; otherwise the previous static setting stays in effect.
        Integer height = Integer.valueOf(homeBean.height);
        Integer width = Integer.valueOf(homeBean.width);

        if (height > 0 && width > 0) {
            double videoRatio = div(height, width);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Ratios are rounded to one decimal by div. A 1920x1080 video gives 1.777, which
            // rounds to 1.8 and counts as in range. A 2340x1080 screen gives 2.2, which is above
            // 1.8, so that video fills and crops. A 1920x1080 screen gives exactly 1.8, which is
            // not above it, so the video is fitted instead.
            boolean videoRatioInRange = videoRatio > 1.7 && videoRatio <= 1.8;
            double screenRatio = div(dm.heightPixels, dm.widthPixels);
            if (screenRatio > 1.8 && videoRatioInRange) {
                JZVideoPlayer.setVideoImageDisplayType(JZVideoPlayer.VIDEO_IMAGE_DISPLAY_TYPE_FILL_SCROP);
            } else {
                JZVideoPlayer.setVideoImageDisplayType(JZVideoPlayer.VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER);
            }
        }
        // The play address is requested separately for each selected item. The player is set up
        // only when that request succeeds; the other callbacks do nothing.
        retrofitHelper.getRequest("video_play_url&id="+homeBean.info_id, new HttpCallback() {
            @Override
            public void onSuccess(String jsnData) {
                boolean netWifi = Constants.getNetworkInfo(HorizontalVideoShowActivity.this);
                // When Constants.getNetworkInfo returns true and the saved SpUserInfo.getNet flag
                // is false, playback waits for the warning dialog. Confirming plays the video and
                // saves the flag, so later videos skip the dialog. Dismissing without confirming
                // leaves the video unplayed.
                if (netWifi&&!SpUserInfo.getNet()){
                    final WarningDialog warningDialog=new WarningDialog(HorizontalVideoShowActivity.this);
                    warningDialog.content.setText("\u061C"+getString(R.string.net_warnig_dialog)+"\u061C");
                    warningDialog.okTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playerInfo(jsnData, controller, img_thumb, loading);
                            warningDialog.dismiss();
                            SpUserInfo.saveNet(true);
                        }
                    });
                    warningDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    ImmersionBar.with(HorizontalVideoShowActivity.this)
                                            .fullScreen(true)
                                            .hideBar(BarHide.FLAG_HIDE_BAR)
                                            .init();

                                }
                            });
                    warningDialog.show();
                }else {
                    playerInfo(jsnData, controller, img_thumb, loading);

                }
            }

            @Override
            public void bindPhone(String jsnData) {
            }

            @Override
            public void login(String jsnData) {
            }

            @Override
            public void onError(Throwable ex) {
            }
        });

        final Like like=itemView.findViewById(R.id.likeLyt);
        // Touches on the like area are split into single and double taps. A single tap stops the
        // player and shows the pause overlay.
        like.setOnTouchListener(new MyClickListener(new MyClickListener.MyClickCallBack() {
            @Override
            public void oneClick() {
                controller.stop();
                stopIv.setVisibility(View.VISIBLE);
            }

            @Override
            public void doubleClick() {
                //hand_status 0未赞 ，1已赞
                if (homeBean.hand_status.equals("0")){
                    TextView handTv = itemView.findViewById(R.id.handTv);
                    ImageView handIv = itemView.findViewById(R.id.handIv);
                    handInfo(homeBean,handTv,handIv);
                }
            }
        }));
        // Tapping the overlay hides it and restarts the player, undoing the single-tap stop.
        stopIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopIv.setVisibility(View.GONE);
                controller.start();
            }
        });

    }

    private void playerInfo(String jsnData, MyJZVideoPlayerDouyin controller, final ImageView img_thumb, final ProgressBar loading) {
        JSONObject data=(JSONObject) GsonUtils.get(jsnData,"info");
        String url=data.optString("play_url");
        controller.video_url=url;
        // The player is given a map holding one address under "URL_KEY_DEFAULT" and a boolean,
        // then started in list-window mode with an empty title.
        controller.setUp(new Object[]{new LinkedHashMap<String, String>(){{
            put("URL_KEY_DEFAULT",url);
        }},true}, 0, JZVideoPlayer.SCREEN_WINDOW_LIST, "");
        // Clearing saved progress for this address makes each selection start from the beginning
        // rather than a remembered position.
        JZVideoPlayer.clearSavedProgress(Objects.requireNonNull(this), url);
        controller.start();
        controller.setProgress(new OnItemClickListener() {
            @Override
            public void onItemClick(int progress) {
                // On SDK 23 or lower, a report of zero progress triggers startVideo. isPlay limits
                // this to one call until progress moves past 1.
                if (Build.VERSION.SDK_INT<=23&&progress==0){
                    if (isPlay){
                        controller.startVideo();
                        isPlay=false;
                    }

                }
                // The thumbnail and loading spinner fade out over 200 ms once progress is 0 or 1.
                // releaseVideo brings the thumbnail back to full opacity for the page it frees.
                if (progress<=1){
                    img_thumb.animate().alpha(0).setDuration(200).start();
                    loading.animate().alpha(0).setDuration(200).start();
                }else {
                    isPlay=true;
                }
            }
        });
    }

    /**
     * 释放内存
     *
     * @param position
     */
    private void releaseVideo(int position) {
        try {
            // Any missing child or view, or an error while releasing, is caught and logged, so a
            // release during fast scrolling cannot crash the activity.
            View itemView = recyclerView.getChildAt(position);
            MyJZVideoPlayerDouyin jzVideoPlayerStandard = itemView.findViewById(R.id.videoPlayer);
            jzVideoPlayerStandard.release();
            ImageView img_thumb = itemView.findViewById(R.id.videoImage);
            img_thumb.animate().alpha(1).start();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    //关注用户
    private void followAddInfo(final HomeBean video, final ImageView addImg){
        // Only success changes anything: the bean is marked as followed, the follow button is
        // hidden and the server's "title" text is shown as a toast. The other callbacks ignore the
        // result.
        String url="follow_add&user_id="+video.user_id;
        retrofitHelper.getRequest(url, new HttpCallback() {

            @Override
            public void onSuccess(String jsnData) {
                video.follow_status = "1";
                addImg.setVisibility(View.GONE);
                ToastUtils.showToast(GsonUtils.get(jsnData,"title").toString());

            }

            @Override
            public void bindPhone(String jsnData) {
            }

            @Override
            public void login(String jsnData) {
            }

            @Override
            public void onError(Throwable ex) {

            }
        });
    }

    //除法，保留一位小数
    private double div(double d1, double d2) {
        // Going through Double.toString keeps the decimal form of each value for BigDecimal.
        // Callers only pass positive divisors, so the division cannot divide by zero.
        BigDecimal b1 = new BigDecimal(Double.toString(d1));
        BigDecimal b2 = new BigDecimal(Double.toString(d2));
        // The result keeps one decimal place, rounded half up. For example, 1920/1080 = 1.777…
        // becomes 1.8, and 2340/1080 = 2.166… becomes 2.2.
        return b1.divide(b2, 1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    //点赞
    private void handInfo(final HomeBean video, final TextView handTv, final ImageView handIv){
        String url="";
        //hand_status 0未赞 ，1已赞
        if (video.hand_status.equals("0")){
            url="video_hand2";
        }else {
            url="video_hand2_cancel";
        }
        final String finalUrl = url;
        retrofitHelper.getRequest(url + "&id=" + video.info_id, new HttpCallback() {
            @Override
            public void onSuccess(String jsnData) {
                // The count is recalculated locally from the bean's string rather than read from
                // the response. For example, hand "12" with status "0" becomes "13" with status
                // "1", and the bean and text view are updated together so they stay in step.
                Integer handCount = Integer.valueOf(video.hand);
                if (finalUrl.equals("video_hand2")) {
                    //点赞
                    video.hand_status = "1";
                    handCount++;
                    video.hand = String.valueOf(handCount);
                    handTv.setText(String.valueOf(handCount));
                    handIv.setColorFilter(ContextCompat.getColor(handIv.getContext(), R.color.color_ff4d44), PorterDuff.Mode.SRC_IN);
                } else {
                    //取消点赞
                    handIv.setColorFilter(Color.parseColor("#fdfdfd"), PorterDuff.Mode.SRC_IN);
                    video.hand_status = "0";
                    handCount--;
                    video.hand =String.valueOf(handCount);
                    handTv.setText(String.valueOf(handCount));

                }
                ToastUtils.showToast(GsonUtils.get(jsnData,"title").toString());

            }

            @Override
            public void onError(Throwable ex) {
                ToastUtils.showToast((String) GsonUtils.get(ex.getMessage(),"title"));
            }

            @Override
            public void bindPhone(String jsnData) {
            }

            @Override
            public void login(String jsnData) {
            }
        });
    }
    /**
     * 发布评论
     */
    private void editComment(String value, String id) {
        // The loading dialog is dismissed in every callback.
        loadingDialog.show();
        // The comment text goes in the "content" form field, and the video id goes in the query
        // string.
        HashMap<String,Object> params=new HashMap<>();
        params.put("content",value);

        retrofitHelper.post("video_comment_post&id=" + id, params, new HttpCallback() {
            @Override
            public void onSuccess(String jsnData) {
                loadingDialog.dismiss();
                ToastUtils.showToast((String) GsonUtils.get(jsnData,"title"));

            }

            @Override
            public void login(String jsnData) {
                loadingDialog.dismiss();
                startLogin();
            }

            @Override
            public void onError(Throwable ex) {
                loadingDialog.dismiss();
                ToastUtils.showToast((String) GsonUtils.get(ex.getMessage(),"title"));
            }

            @Override
            public void bindPhone(String jsnData) {
                loadingDialog.dismiss();
            }
        });
    }



    @Override
    public void onBackPressedSupport() {
        // The player handles the back press before the activity does; leaving fullscreen ends it.
        if (JZVideoPlayer.backPress()) return;
        super.onBackPressedSupport();
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            JZVideoPlayer.goOnPlayOnResume();
            // Playback resumes here, so a pause overlay still showing from a single tap is hidden
            // to match.
            if (stopIv!=null&&stopIv.getVisibility()==View.VISIBLE){
                stopIv.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            JZVideoPlayer.goOnPlayOnPause();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Players are released after the activity is asked to finish, so audio does not keep
        // playing on the way out.
        JZVideoPlayer.releaseAllVideos();
    }
}
