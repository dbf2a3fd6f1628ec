/*
 * Plays one video chosen by the intent's "id" extra, with the "img" extra as its cover, and shows
 * the video's details, related videos and a paged comment list. initData sends three independent
 * requests. The play URL request sets the player's free time and starts playback, first showing a
 * network warning unless consent is saved. The details request fills infoBean and the header, and
 * the comment request fills the list page by page. The like, favorite, follow and share actions
 * all read infoBean, so they do nothing or fail quietly until it has loaded, while lifecycle and
 * back handling go to JZVideoPlayer's static methods so playback pauses, resumes and stops with
 * the screen.
 */
package cn.prironor.app.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prironor.app.R;
import cn.prironor.app.adapter.CommentAdapter;
import cn.prironor.app.adapter.CommentVideoAdapter;
import cn.prironor.app.bace.BaseActivity;
import cn.prironor.app.bean.HomeBean;
import cn.prironor.app.config.Constants;
import cn.prironor.app.dialog.ShareDialog;
import cn.prironor.app.dialog.WarningDialog;
import cn.prironor.app.interfaces.InputListener;
import cn.prironor.app.jzVideo.MyJZVideoPlayerNew;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.utils.GlideUtils;
import cn.prironor.app.utils.GsonUtils;
import cn.prironor.app.utils.SpUserInfo;
import cn.prironor.app.utils.ToastUtils;
import cn.prironor.app.widget.InputWindow;
import cn.prironor.app.widget.ShareManager;
import cn.jzvd.JZVideoPlayer;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class VideoShowActivity extends BaseActivity
{

    @ViewInject(R.id.favImg)
    ImageView favImg;
    @ViewInject(R.id.handIv)
    ImageView handIv;
    @ViewInject(R.id.handTv)
    TextView handTv;

    @ViewInject(R.id.followIv)
    ImageView followIv;

    @ViewInject(R.id.commentUserAvatar)
    QMUIRadiusImageView userAvatar;
    @ViewInject(R.id.commenActtUserName)
    TextView videoUserName;
    @ViewInject(R.id.commentSizeTv)
    TextView commentSizeTv;
    @ViewInject(R.id.videoBox)
    RelativeLayout videoBox;
    @ViewInject(R.id.commentVideo_image)
    ImageView commentVideo_image;
    @ViewInject(R.id.comment_videoPlayer)
    MyJZVideoPlayerNew videoPlayer;
    @ViewInject(R.id.comment_image_box)
    RelativeLayout commentImage_box;
    @ViewInject(R.id.videoRecycler)
    RecyclerView videoRec;
    @ViewInject(R.id.commentRecycler)
    RecyclerView commentRec;
    @ViewInject(R.id.commentTitle_Video)
    TextView videoTitle;
    @ViewInject(R.id.commentMoreLayout)
    LinearLayout commentMoreLayout;

    @ViewInject(R.id.comment_refreshLayout)
    SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.commentScroll)
    NestedScrollView scrollView;

    @ViewInject(R.id.followTv)
    TextView followTv;
    @ViewInject(R.id.followLyt)
    LinearLayout followLyt;

    private CommentVideoAdapter videoAdapter;
    private CommentAdapter commentAdapter;
    /**
     * Related videos currently shown by videoAdapter; once details load it holds at most the first
     * five.
     */
    private List<Object> videoList = new ArrayList<>();
    /**
     * Full related list as loaded; the more button drops its first five, which videoList already
     * shows, and appends the rest.
     */
    private List<Object> addVideoList = new ArrayList<>();
    /**
     * Details from the video_show response; null until that request succeeds, which is why
     * handInfo, collectionInfo and followAddInfo return early on null.
     */
    private HomeBean infoBean;
    /**
     * Which way the next commentIv tap scrolls: true scrolls down to the comments, false scrolls
     * back up.
     */
    private boolean isComment = true;
    /**
     * Comment page number; the first request has no page parameter, and each load-more raises this
     * before building param, so the second request asks for page 2.
     */
    private int pageIndex = 1;
    /**
     * Page suffix appended to the comment request; it stays empty for the first page, and
     * getCommentInfo uses that emptiness to replace rather than append the list.
     */
    private String param = "";
    /**
     * Distance scrolled by the last down tap, kept so the following up tap can subtract it.
     */
    private int tops;

    @Override
    public int initLayout()
    {
        // The status bar is drawn over the content with dark icons and the window adjusts for the
        // keyboard; the fullscreen flag then hides the status bar before the layout id is
        // returned.
        ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .statusBarDarkFont(true, 0.2f)
                .keyboardEnable(true)
                .init();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.activity_video_show;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void initView()
    {
        super.initView();

        recyclerInfo();

        //适配横版视频
        int width = getResources().getDisplayMetrics().widthPixels;
        // Fixed 16:9 box; a 1080 pixel wide screen gives 1080*9/16 = 607 in integer math, so
        // landscape videos fill the width.
        int height = width * 9 / 16;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        videoBox.setLayoutParams(params);

        Intent intent = getIntent();
        String urlLogo = intent.getStringExtra("img");
        // The same cover URL goes into the overlay image and the player's thumbnail, so a cover
        // shows until playback starts.
        Glide.with(this).load(urlLogo).into(commentVideo_image);
        Glide.with(this).load(urlLogo).into(videoPlayer.thumbImageView);

        //刷新
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setHeaderHeight(0f);
        videoPlayer.reSetRetryLayout();
        // Each load-more requests the next comment page; getCommentInfo ends the footer animation
        // in every callback, success or not.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener()
        {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout)
            {
                // Example: after the first page pageIndex goes from 1 to 2 and param becomes
                // Constants.LIMIT_PAGE followed by 2.
                pageIndex++;
                param = Constants.LIMIT_PAGE + pageIndex;
                getCommentInfo();
            }
        });
    }

    /**
     * Sets up both lists with empty adapters plus the click handlers; the data arrives later from
     * getVideoInfo and getCommentInfo.
     */
    private void recyclerInfo()
    {
        videoRec.setLayoutManager(new LinearLayoutManager(this));
        videoAdapter = new CommentVideoAdapter(new ArrayList<>());
        videoRec.setAdapter(videoAdapter);
        commentRec.setLayoutManager(new LinearLayoutManager(this));
        commentAdapter = new CommentAdapter(new ArrayList<>());
        // Action names given to CommentAdapter for liking and unliking a comment, in the same form
        // as the video actions chosen in handInfo.
        commentAdapter.handAction = "video_comment_hand";
        commentAdapter.handCancelAction = "video_comment_hand_cancel";
        commentRec.setAdapter(commentAdapter);

        //点击事件
        videoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position)
            {
                // Opens another instance of this screen for the tapped related video, passing its
                // info_id as "id" and its first thumbnail as "img", or an empty string when it has
                // none.
                HomeBean homeBean = (HomeBean) videoAdapter.getData().get(position);
                Intent intent1 = new Intent(VideoShowActivity.this, VideoShowActivity.class);
                intent1.putExtra("id", homeBean.info_id);
                intent1.putExtra("img", homeBean.thumb.size() > 0 ? homeBean.thumb.get(0) : "");
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityZ(intent1);
            }
        });
        // The player's lock control stops playback, puts the cover back over the player and opens
        // VipActivity.
        videoPlayer.lock.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //关闭播放器
                JZVideoPlayer.releaseAllVideos();
                // Brings the cover back over the stopped player before leaving for the VIP screen.
                commentImage_box.animate().alpha(100).setDuration(200).start();
                commentImage_box.setVisibility(View.VISIBLE);
                startActivityZ(new Intent(v.getContext(), VipActivity.class));
            }
        });
    }

    @Override
    protected void initData()
    {
        // The three requests run independently and may finish in any order; only getVideoInfo sets
        // infoBean.
        super.initData();
        videoPlayerInfo();
        getVideoInfo();
        getCommentInfo();
    }

    @Event(value = {R.id.commentMoreTv, R.id.commentMoreLayout, R.id.commentEdtTv, R.id.backIv, R.id.handLyt, R.id.commentIv, R.id.shareImg
            , R.id.favImg, R.id.followLyt, R.id.share_wechat, R.id.share_circle})
    private void onclick(View view)
    {
        switch (view.getId())
        {
            case R.id.commentMoreTv:
                // Reveals the hidden related videos. Example with 8 loaded: videoList shows items
                // 0 to 4, the first five are removed from addVideoList leaving 3, these go to
                // positions 5 to 7, and notifyItemRangeInserted gets start 8 - 3 = 5 and count 3.
                if (addVideoList.size() > 0)
                {
                    addVideoList.subList(0, Math.min(5, addVideoList.size())).clear();
                    videoList.addAll(addVideoList);
                    videoAdapter.notifyItemRangeInserted(videoList.size() - addVideoList.size(), addVideoList.size());
                    commentMoreLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.commentEdtTv:
                // Text typed into the input window is posted by editComment.
                InputWindow.getInstance().showInput(this, new InputListener()
                {
                    @Override
                    public void str(String content)
                    {
                        editComment(content);
                    }
                });
                break;
            case R.id.backIv:
                finish();
                break;
            case R.id.handLyt:
                handInfo();
                break;
            case R.id.commentIv:
                // Toggles between comments and related videos by relative scrolls. Example
                // starting from the top with commentRec at 1200 and videoRec at 400: the first tap
                // scrolls down 1200, the next by 400 - 1200 = -800.
                if (isComment)
                {
                    tops = commentRec.getTop();
                    scrollView.smoothScrollBy(0, tops);
                    isComment = false;
                }
                else
                {
                    int top = videoRec.getTop();
                    top = top - tops;
                    scrollView.smoothScrollBy(0, top);

                    isComment = true;
                }
                break;
            case R.id.shareImg:

                // Before details load infoBean is null; the exception is caught and only logged,
                // so the tap does nothing.
                try
                {
                    new ShareDialog(this, infoBean.share_thumb, infoBean.title, infoBean.share_url).show();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                break;
            case R.id.favImg:
                collectionInfo();
                break;
            case R.id.share_wechat:
                // Needs infoBean loaded and at least one share thumbnail. Otherwise get(0) throws,
                // which is caught and only logged, as for shareImg.
                try
                {
                    ShareManager.toWechat(infoBean.share_thumb.get(0), infoBean.title, infoBean.share_url);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case R.id.share_circle:
                // Same precondition and handling as share_wechat.
                try
                {
                    ShareManager.toCircle(infoBean.share_thumb.get(0), infoBean.title, infoBean.share_url);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case R.id.followLyt:
                followAddInfo();
                break;
        }
    }

    //视频播放地址
    private void videoPlayerInfo()
    {
        // The response's info object gives play_url and free_time; free_time must be integer text
        // because it is parsed with Integer.valueOf into both player fields.
        retrofitHelper.getRequest("video_play_url&id=" + getIntent().getStringExtra("id"), new HttpCallback()
        {
            @Override
            public void onSuccess(String result)
            {
                JSONObject vipObj = (JSONObject) GsonUtils.get(result, "info");
                String playUrl = vipObj.optString("play_url");
                String freeTime = vipObj.optString("free_time");
                // Formats the seconds as a clock: "5" becomes "00:05", "30" becomes "00:30".
                if (freeTime.length() == 1)
                {
                    videoPlayer.freeTimeTV.setText("00:0" + freeTime);
                }
                else
                {
                    videoPlayer.freeTimeTV.setText("00:" + freeTime);
                }

                videoPlayer.freeTime = Integer.valueOf(freeTime);
                videoPlayer.freeFinalTIme = Integer.valueOf(freeTime);
                // setUp must run before startVideo, which is called below on either path.
                videoPlayer.setUp(playUrl, JZVideoPlayer.SCREEN_WINDOW_NORMAL);

                //判断网络，未允许时弹框提示
                boolean network = Constants.getNetworkInfo(VideoShowActivity.this);
                // Shows the warning only when Constants.getNetworkInfo returns true and no consent
                // is saved; OK starts playback and saves consent, so later videos skip the dialog.
                if (network && !SpUserInfo.getNet())
                {
                    WarningDialog warningDialog = new WarningDialog(VideoShowActivity.this);
                    warningDialog.content.setText("\u061c" + getString(R.string.net_warnig_dialog) + "\u061c");
                    warningDialog.okTv.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            videoPlayer.startVideo();
                            // Fades the cover and hides it so the playing video shows through.
                            commentImage_box.animate().alpha(0).setDuration(200).start();
                            commentImage_box.setVisibility(View.INVISIBLE);
                            warningDialog.dismiss();
                            SpUserInfo.saveNet(true);
                        }
                    });
                    warningDialog.show();
                }
                else
                {
                    // No warning needed, so playback starts straight away and the cover is hidden.
                    videoPlayer.startVideo();
                    commentImage_box.animate().alpha(0).setDuration(200).start();
                    commentImage_box.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onError(Throwable e)
            {

            }

            @Override
            public void login(String msg)
            {

            }

            @Override
            public void bindPhone(String msg)
            {

            }
        });
    }


    //获取视频信息和更多视频数据
    private void getVideoInfo()
    {
        retrofitHelper.getRequest("video_show&id=" + getIntent().getStringExtra("id"), new HttpCallback()
        {
            @Override
            public void onSuccess(String result)
            {
                // Both the details and the related list come from this one response.
                Object obj = GsonUtils.get(result, "info");
                infoBean = GsonUtils.parseJsonWithGson(obj.toString(), HomeBean.class);
                // Passes the free flag on to the player before the views are filled.
                videoPlayer.is_free = infoBean.is_free;

                // Any exception while filling the views, such as a null status field, is caught
                // and logged, leaving the rest of the header and the related list unfilled.
                try
                {
                    videoTitle.setText(infoBean.title);
                    handTv.setText(infoBean.hand);

                    // A liked video is tinted with color_ff4d44; an unliked one keeps the layout's
                    // default look.
                    if (infoBean.hand_status.equals("1"))
                    {
                        handIv.setColorFilter(ContextCompat.getColor(VideoShowActivity.this, R.color.color_ff4d44),
                                android.graphics.PorterDuff.Mode.SRC_IN);
                    }

                    // Only the favorited icon is set here; otherwise the layout's default icon
                    // stays.
                    if (infoBean.collection_status.equals("1"))
                    {
                        favImg.setImageResource(R.mipmap.ic_fav_in);
                    }

                    // followInfo renders the follow button from the status on either branch.
                    if (infoBean.follow_status.equals("0"))//0关注，1已关注
                    {
                        followInfo(infoBean.follow_status);
                    }
                    else
                    {
                        followInfo(infoBean.follow_status);
                    }

                    // The player's own share control opens the same dialog as shareImg; it is
                    // attached only once details have loaded, since it reads infoBean.
                    videoPlayer.shareLyt.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            //分享
                            new ShareDialog(view.getContext(), infoBean.share_thumb, infoBean.title, infoBean.share_url).show();

                        }
                    });

                    // The comment count is shown as text as received, not counted from the loaded
                    // list.
                    commentSizeTv.setText(infoBean.comment);
                    videoUserName.setText(infoBean.account.nickname);
                    GlideUtils.load(userAvatar, infoBean.account.thumb);


                    //更多
                    List objectList = GsonUtils.parseJsonArrayWithGson(GsonUtils.get(result, "list").toString(), HomeBean.class);
                    videoList.addAll(objectList);
                    addVideoList.addAll(objectList);

                    if (videoList.size() > 0)
                    {
                        // Example: 8 items keeps indices 0 to 4; 3 items are kept whole, since the
                        // start index is min(5, 3) = 3.
                        videoList.subList(Math.min(5, videoList.size()), videoList.size()).clear();
                    }
                    else
                    {
                        commentMoreLayout.setVisibility(View.GONE);
                    }
                    videoAdapter.setNewData(videoList);

                }
                catch (Exception e)
                {

                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e)
            {

            }

            @Override
            public void login(String msg)
            {

            }

            @Override
            public void bindPhone(String msg)
            {

            }
        });
    }

    //获取评论列表
    private void getCommentInfo()
    {
        // param is empty for the first page and carries the page suffix afterwards.
        retrofitHelper.getRequest("video_comment_list&id=" + getIntent().getStringExtra("id") + param, new HttpCallback()
        {
            @Override
            public void onSuccess(String result)
            {
                // Comments are parsed as HomeBean items from the response's list array.
                List objectList = GsonUtils.parseJsonArrayWithGson(GsonUtils.get(result, "list").toString(), HomeBean.class);

                // The first page replaces the list and later pages append to it.
                if (param.isEmpty())
                {
                    commentAdapter.setNewData(objectList);
                }
                else
                {
                    commentAdapter.addData(objectList);
                }

                // Ends the load-more animation; every other callback does the same, so a failed
                // page does not leave the footer spinning.
                refreshLayout.finishLoadMore();
            }

            @Override
            public void bindPhone(String msg)
            {
                refreshLayout.finishLoadMore();
            }

            @Override
            public void login(String msg)
            {
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Throwable e)
            {
                refreshLayout.finishLoadMore();
            }
        });
    }


    //点赞与取消点赞
    private void handInfo()
    {
        // Ignored until details have loaded, since the current like status is needed to choose the
        // request.
        if (infoBean == null)
        {
            return;
        }
        // The request is chosen by the current status, with "0" meaning not liked, and the status
        // is flipped only on success.
        String action = infoBean.hand_status.equals("0") ? "video_hand" : "video_hand_cancel";

        retrofitHelper.getRequest(action + "&id=" + getIntent().getStringExtra("id"), new HttpCallback()
        {
            @Override
            public void onSuccess(String result)
            {
                // hand must be integer text. Example: "12" becomes "13" after liking or "11" after
                // unliking, and the new value is stored back into infoBean so the next toggle
                // starts from it.
                Integer num = Integer.valueOf(infoBean.hand);
                if (action.equals("video_hand"))
                {
                    infoBean.hand_status = "1";
                    handIv.setColorFilter(ContextCompat.getColor(VideoShowActivity.this, R.color.color_ff4d44),
                            android.graphics.PorterDuff.Mode.SRC_IN);
                    num++;
                    infoBean.hand = String.valueOf(num);
                    handTv.setText(String.valueOf(num));
                }
                else
                {
                    infoBean.hand_status = "0";
                    handIv.setColorFilter(ContextCompat.getColor(VideoShowActivity.this, R.color.color_959595),
                            android.graphics.PorterDuff.Mode.SRC_IN);
                    num--;
                    infoBean.hand = String.valueOf(num);
                    handTv.setText(String.valueOf(num));
                }

                //提示
                ToastUtils.showToast(GsonUtils.get(result, "title").toString());
            }

            @Override
            public void onError(Throwable e)
            {

            }

            @Override
            public void login(String msg)
            {

            }

            @Override
            public void bindPhone(String msg)
            {

            }
        });
    }

    //收藏与取消收藏
    private void collectionInfo()
    {
        if (infoBean == null)
        {
            return;
        }
        // Same pattern as handInfo: status "0" adds to favorites and anything else removes, and
        // the icon and status change only on success.
        String action = infoBean.collection_status.equals("0") ? "collection_video_add" : "collection_video_dell";

        retrofitHelper.getRequest(action + "&id=" + getIntent().getStringExtra("id"), new HttpCallback()
        {
            @Override
            public void onSuccess(String result)
            {
                if (action.equals("collection_video_add"))
                {
                    infoBean.collection_status = "1";
                    favImg.setImageResource(R.mipmap.ic_fav_in);
                }
                else
                {
                    infoBean.collection_status = "0";
                    favImg.setImageResource(R.mipmap.ic_fav);
                }
                //提示
                ToastUtils.showToast(GsonUtils.get(result, "title").toString());

            }

            @Override
            public void onError(Throwable e)
            {

            }

            @Override
            public void login(String msg)
            {

            }

            @Override
            public void bindPhone(String msg)
            {

            }
        });
    }

    private void editComment(String content)
    {
        // The dialog is dismissed in every callback. A login result also opens the login screen.
        loadingDialog.show();
        // The comment text is the only body field; the video id goes in the request path.
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("content", content);

        retrofitHelper.post("video_comment_post&id=" + getIntent().getStringExtra("id"), parameter, new HttpCallback()
        {
            @Override
            public void onSuccess(String result)
            {
                loadingDialog.dismiss();
                // Shows the response's title field as a toast.
                ToastUtils.showToast((String) GsonUtils.get(result, "title"));
            }

            @Override
            public void onError(Throwable e)
            {
                loadingDialog.dismiss();
                // The error message is expected to be JSON carrying a "title" field; a plain
                // message gives an empty toast.
                ToastUtils.showToast((String) GsonUtils.get(e.getMessage(), "title"));
            }

            @Override
            public void login(String msg)
            {
                loadingDialog.dismiss();
                // A login result sends the user to the login screen instead of showing a message.
                startLogin();
            }

            @Override
            public void bindPhone(String msg)
            {
                loadingDialog.dismiss();
            }
        });
    }

    //关注
    private void followAddInfo()
    {
        // Ignored until details have loaded, since both the follow status and the author's user_id
        // come from infoBean.
        if (infoBean == null)
        {
            return;
        }
        // Follows or unfollows the video's author, so the request carries user_id from the details
        // rather than the video id from the intent.
        String action = infoBean.follow_status.equals("0") ? "follow_add" : "follow_dell";

        retrofitHelper.getRequest(action + "&user_id=" + infoBean.user_id, new HttpCallback()
        {
            @Override
            public void onSuccess(String result)
            {
                // The status and button change only on success; on failure onError shows the title
                // from the error message.
                if (action.equals("follow_add"))
                {
                    infoBean.follow_status = "1";
                    followInfo(infoBean.follow_status);
                }
                else
                {
                    infoBean.follow_status = "0";
                    followInfo(infoBean.follow_status);
                }
                ToastUtils.showToast(GsonUtils.get(result, "title").toString());
            }

            @Override
            public void onError(Throwable e)
            {
                // The error message is read as JSON for its title, as in editComment.
                ToastUtils.showToast((String) GsonUtils.get(e.getMessage(), "title"));
            }

            @Override
            public void bindPhone(String msg)
            {

            }

            @Override
            public void login(String msg)
            {

            }
        });
    }

    /**
     * Any status other than "0" is drawn as followed: activated background, color_333 text, the
     * second label and no icon. "0" is drawn unactivated, with white text, the first label and the
     * icon shown.
     */
    private void followInfo(String status)
    {

        if (status.equals("0"))
        {
            followLyt.setActivated(false);
            followTv.setTextColor(getResources().getColor(R.color.color_white));
            followTv.setText("ئەگىشەي");
            followIv.setVisibility(View.VISIBLE);
        }
        else
        {
            followLyt.setActivated(true);
            followTv.setTextColor(getResources().getColor(R.color.color_333));
            followTv.setText("ئەگەشتىڭىز");
            followIv.setVisibility(View.GONE);
        }
    }


    @Override
    public void onBackPressedSupport()
    {
        // A Back that only leaves the player's fullscreen stops here; otherwise the screen handles it.
        if (JZVideoPlayer.backPress()) return;
        super.onBackPressedSupport();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Resumes the playback that onPause paused; exceptions from the player are logged and not
        // rethrown.
        try
        {
            JZVideoPlayer.goOnPlayOnResume();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        try
        {
            // Pauses playback while the screen is not in front, logging any exception from the
            // player.
            JZVideoPlayer.goOnPlayOnPause();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void finish()
    {
        // Releases every player after finishing, so playback stops whether the screen closes by
        // backIv or by Back.
        super.finish();
        JZVideoPlayer.releaseAllVideos();
    }
}
