/*
 * Shows a pull-to-refresh, paged list of video items for one category, and either plays a tapped
 * item inside its row or opens it in a separate screen. The fragment arguments supply an action
 * string and a catId. videoInfo joins these with the page suffix into a request, and its callback
 * replaces or extends the adapter's data. For the video_info_list and video_vip_list actions, a
 * tap fetches a play URL through videoPlayerInfo, starts the row's player and hides its cover
 * image. When a row leaves the window, its playback is released unless it is fullscreen, and its
 * cover is shown again.
 */
package cn.prironor.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import cn.prironor.app.R;
import cn.prironor.app.activity.VideoShowActivity;
import cn.prironor.app.adapter.VideoAdapter;
import cn.prironor.app.bace.BaseFragment;
import cn.prironor.app.bean.ElanBean;
import cn.prironor.app.bean.HomeBean;
import cn.prironor.app.config.Constants;
import cn.prironor.app.dialog.WarningDialog;
import cn.prironor.app.interfaces.ListOnItemClickListener;
import cn.prironor.app.jzVideo.MyJZVideoPlayerNew;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.utils.GsonUtils;
import cn.prironor.app.utils.LogUtils;
import cn.prironor.app.utils.SpElanInfo;
import cn.prironor.app.utils.SpUserInfo;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JZUtils;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class VideoFragment extends BaseFragment {

    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;

    @ViewInject(R.id.refreshLayout)
    public SmartRefreshLayout refreshLayout;

    /**
     * Holds every loaded page in order; videoInfo's callbacks replace or extend its data, and item
     * clicks index into it by adapter position.
     */
    public VideoAdapter mAdapter;

    /**
     * page is the last page requested; a load-more that fails takes it back. param is empty for
     * the first page, and onSuccess uses that to decide whether to replace the list or append to
     * it.
     */
    private int page = 1;
    private String param = "";

    @Override
    protected int initLayout() {
        return R.layout.fragment_video;
    }

    @Override
    protected void initView() {
        super.initView();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
        recyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new VideoAdapter(new ArrayList<>());
        recyclerView.setAdapter(mAdapter);

        // Pull-to-refresh restarts from page 1 with an empty param, so the success callback
        // replaces the list instead of appending to it.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                param = "";
                videoInfo();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The counter goes up before param is built: from page 1 this requests LIMIT_PAGE
                // followed by 2, and if that request fails the callbacks take page back to 1.
                page += 1;
                param = Constants.LIMIT_PAGE + page;
                videoInfo();
            }
        });

        mAdapter.setOnItemListeners(new ListOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                HomeBean itemData = (HomeBean) mAdapter.getData().get(position);

                Bundle bundle = getArguments();
                // The action given at creation decides what a tap does: inline play for the two
                // list actions, a separate activity for any other action.
                String action = bundle.getString("action", "");

                MyJZVideoPlayerNew  video_player = view.findViewById(R.id.videoPlayer);

                if (action.equals("video_info_list") || action.equals("video_vip_list")) {
                    // The warning dialog appears only when getNetworkInfo is true and the saved
                    // flag is still false; confirming it saves the flag, so later taps play
                    // without asking.
                    if (Constants.getNetworkInfo(_mActivity) && !SpUserInfo.getNet()) {
                        WarningDialog warningDialog = new WarningDialog(_mActivity);
                        warningDialog.content.setText("\u061c" + getString(R.string.net_warnig_dialog) + "\u061c");
                        warningDialog.okTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Shows the covers of other visible rows again, so a row whose
                                // cover an earlier tap hid no longer shows a bare player.
                                imgVisible();

                                FrameLayout video_image = view.findViewById(R.id.videoImageBox);

                                videoPlayerInfo(itemData.info_id, video_player, video_image);

                                warningDialog.dismiss();
                                SpUserInfo.saveNet(true);
                            }
                        });
                        warningDialog.show();
                    } else {

                        imgVisible();

                        FrameLayout video_image = view.findViewById(R.id.videoImageBox);

                        videoPlayerInfo(itemData.info_id, video_player, video_image);
                    }

                } else {
                    // Other actions hand the id and the first thumbnail to VideoShowActivity; img
                    // stays empty when the item has no thumbnails.
                    Intent intent = new Intent(_mActivity, VideoShowActivity.class);
                    intent.putExtra("id", itemData.info_id);
                    String img = "";
                    if (itemData.thumb.size() > 0) {
                        img = itemData.thumb.get(0);
                    }
                    intent.putExtra("img", img);
                    startActivityZ(intent);
                }

            }
        });

        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                try {
                    MyJZVideoPlayerNew videoPlayer = view.findViewById(R.id.videoPlayer);

                    if (videoPlayer != null) {
                        // Playback is released only when the detached row's player holds the
                        // source the media manager is playing now, and not while the current
                        // player is fullscreen, so scrolling the list behind a fullscreen video
                        // keeps it playing.
                        if (JZUtils.dataSourceObjectsContainsUri(videoPlayer.dataSourceObjects, JZMediaManager.getCurrentDataSource())) {
                            JZVideoPlayer jzVideoPlayer = JZVideoPlayerManager.getCurrentJzvd();
                            if (jzVideoPlayer != null && jzVideoPlayer.currentScreen != JZVideoPlayer.SCREEN_WINDOW_FULLSCREEN) {
                                JZVideoPlayer.releaseAllVideos();
                            }
                        }
                    }

                    // Puts the cover back over a row whose cover videoPlayerInfo hid, so the row
                    // appears with its cover when it scrolls back in.
                    View videoImage = view.findViewById(R.id.videoImageBox);

                    if (videoImage.getVisibility() == View.INVISIBLE){
                        videoImage.setVisibility(View.VISIBLE);
                        videoImage.animate().alpha(100);
                    }

                } catch (NullPointerException e) {
                    // findViewById returns null for rows without these views; the resulting
                    // NullPointerException is logged here instead of reaching the RecyclerView.
                    LogUtils.e("----onChildViewDetachedFromWindow-----"+e);
                }

            }
        });
    }


    @Override
    protected void initData() {
        super.initData();
        videoInfo();
    }

    /**
     * Builds the request as action + "&cat_id=" + catId + param. For example, action
     * video_info_list, catId 5 and page 3 give video_info_list&cat_id=5 followed by LIMIT_PAGE and
     * 3. The response's list array is parsed into HomeBean items.
     */
    private void videoInfo() {
        Bundle bundle = getArguments();

        String cat = "";
        if (bundle != null) {
            cat = "&cat_id=" + bundle.getString("catId", "");
        }

        retrofitHelper.getRequest(bundle.getString("action", "") + cat + param, new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                List<HomeBean> list = GsonUtils.parseJsonArrayWithGson(GsonUtils.get(data, "list").toString(), HomeBean.class);

                // Each branch stops the matching spinner: the first page stops the refresh header,
                // a later page stops the load-more footer.
                if (param.isEmpty()) {
                    mAdapter.setNewData(list);
                    refreshLayout.finishRefresh();
                } else {
                    mAdapter.addData(list);
                    refreshLayout.finishLoadMore();
                }

                // After every page, not only the first, the stored video_category_ads, the
                // category id and the whole adapter list are passed to adsElan.
                ElanBean elanBean = (ElanBean) SpElanInfo.getBeanSp("elans");
                elanBean.adsElan(elanBean.video_category_ads, bundle.getString("catId", ""), mAdapter.getData());

                showContent();

                // The empty view appears only when this page and the whole list are both empty; an
                // empty third page after two full ones keeps the list on screen.
                if (list.size() > 0 || mAdapter.getData().size() > 0) {
                } else {
                    showNoContentLyt();
                }
            }

            @Override
            public void bindPhone(String data) {
                // Undoes the increment from onLoadMore, while a failed first page leaves page at
                // 1. Both spinners are stopped because either one may be running.
                if (!param.isEmpty()) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void login(String data) {
                // Same rollback and spinner handling as bindPhone.
                if (!param.isEmpty()) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Throwable e) {
                // Same rollback and spinner handling as bindPhone.
                if (!param.isEmpty()) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Fetches the play URL and the free preview seconds for one item, sets up the row's player
     * with them and starts it, then fades out the row's cover and hides it.
     */
    private void videoPlayerInfo(String id, MyJZVideoPlayerNew videoPlayer, FrameLayout video_image) {

        retrofitHelper.getRequest("video_play_url&id=" + id, new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                JSONObject jsonObject = (JSONObject) GsonUtils.get(data, "info");

                String play_url = jsonObject.optString("play_url");
                String free_time = jsonObject.optString("free_time");

                // free_time is shown as seconds after "00:", padding a single digit: 5 becomes
                // 00:05, and 30 becomes 00:30.
                if (free_time.length() == 1) {
                    videoPlayer.freeTimeTV.setText("00:0" + free_time);
                } else {
                    videoPlayer.freeTimeTV.setText("00:" + free_time);
                }
                // freeTime and freeFinalTIme both start from the same parsed count.
                videoPlayer.freeTime = Integer.valueOf(free_time);
                videoPlayer.freeFinalTIme = Integer.valueOf(free_time);

                // setUp has to run before startVideo; the list-window screen mode keeps the player
                // inside the row.
                videoPlayer.setUp(play_url, JZVideoPlayer.SCREEN_WINDOW_LIST);
                videoPlayer.startVideo();

                video_image.animate().alpha(0).setDuration(200).start();
                video_image.setVisibility(View.INVISIBLE);
            }

            @Override
            public void bindPhone(String data) {
                refreshLayout.finishLoadMore();
            }

            @Override
            public void login(String data) {
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Throwable e) {
                refreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // IS_LOGIN is shared with onSupportVisible. Whichever runs first reloads the list from its
        // first page and clears the flag, so only one reload happens.
        if (Constants.IS_LOGIN) {
            page = 1;
            param = "";
            videoInfo();
            Constants.IS_LOGIN = false;
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Performs the same single reload as onResume, for when the fragment becomes visible
        // without passing through onResume.
        if (Constants.IS_LOGIN) {
            page = 1;
            param = "";
            videoInfo();
            Constants.IS_LOGIN = false;
        }
    }

    /**
     * Looks only at the first five attached children, which are rows currently laid out, and makes
     * any invisible cover visible again. A child without a cover view throws, which ends the loop
     * and prints the stack trace.
     */
    private void imgVisible() {
        try {
            for (int i = 0; i < 5; i++) {
                if (recyclerView.getChildAt(i) != null) {
                    View itemView = recyclerView.getChildAt(i);
                    View video_image = itemView.findViewById(R.id.videoImageBox);

                    if (video_image.getVisibility() == View.INVISIBLE) {
                        video_image.setVisibility(View.VISIBLE);
                        video_image.animate().alpha(200);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
