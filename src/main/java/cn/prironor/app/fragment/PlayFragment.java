/*
 * Drives an audio detail screen. It loads one audio item by id, fills in its cover, titles,
 * counters and body text, lists related items, pages through comments, and hands the item's track
 * list to the shared AudioPlayer singleton. The play controls and the list dialog act on that
 * player only after a login token check and, for play controls, an is_free check; they swap the
 * play and pause icons of the main and tab controls together. A Completion callback fixes the
 * duration and starts a once-per-second handler loop that keeps the seek bar and time label in
 * step, while seek bar drags seek the player. Scrolling shrinks the cover image and fades in a
 * toolbar, and infoBean gates sharing, favouriting and liking until the first load succeeds.
 */
package cn.prironor.app.fragment;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.prironor.app.R;
import cn.prironor.app.adapter.AudioAdapter;
import cn.prironor.app.adapter.CommentAdapter;
import cn.prironor.app.adapter.NewsContentAdapter;
import cn.prironor.app.audio.MusicData;
import cn.prironor.app.audio.MusicInfo;
import cn.prironor.app.audio.player.AudioPlayer;
import cn.prironor.app.audio.player.MessageEvent;
import cn.prironor.app.bace.BaseActivity;
import cn.prironor.app.bace.BaseFragment;
import cn.prironor.app.bean.AudioBean;
import cn.prironor.app.bean.HomeBean;
import cn.prironor.app.config.Constants;
import cn.prironor.app.dialog.FreeWarnigDialog;
import cn.prironor.app.dialog.MusicListDialog;
import cn.prironor.app.dialog.ShareDialog;
import cn.prironor.app.interfaces.InputListener;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.utils.GlideUtils;
import cn.prironor.app.utils.GsonUtils;
import cn.prironor.app.utils.SpUserInfo;
import cn.prironor.app.utils.ToastUtils;
import cn.prironor.app.widget.InputWindow;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.florent37.viewanimator.ViewAnimator;
import com.gyf.immersionbar.ImmersionBar;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class PlayFragment extends BaseFragment {

    @ViewInject(R.id.favImg)
    ImageView favImg;
    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;
    @ViewInject(R.id.contentRec)
    RecyclerView contentRec;
    @ViewInject(R.id.scrollView)
    NestedScrollView scrollView;
    @ViewInject(R.id.authorTv)
    TextView author;
    @ViewInject(R.id.titleTv)
    TextView titleTv;
    @ViewInject(R.id.audioImg)
    QMUIRadiusImageView audioImg;
    @ViewInject(R.id.followIv)
    ImageView followIv;
    @ViewInject(R.id.playIv)
    ImageView playIv;
    @ViewInject(R.id.tabMusicImg)
    QMUIRadiusImageView tabMusicImg;
    @ViewInject(R.id.tabTitle)
    TextView tabTitle;
    @ViewInject(R.id.tabPlayIv)
    ImageView tabPlayIv;
    @ViewInject(R.id.aboutAudioImg)
    QMUIRadiusImageView aboutAudioImg;
    @ViewInject(R.id.audiTitle)
    TextView audiTitle;
    @ViewInject(R.id.aboutAuthorTv)
    TextView aboutAuthorTv;
    @ViewInject(R.id.sizeTv)
    TextView sizeTv;
    @ViewInject(R.id.handIv)
    TextView handIv;
    @ViewInject(R.id.likeIv)
    ImageView likeIv;
    @ViewInject(R.id.correntPrTv)
    TextView correntPrTv;
    @ViewInject(R.id.tvMaxPrTv)
    TextView tvMaxPrTv;
    @ViewInject(R.id.commentRecycler)
    RecyclerView commentRecycler;
    @ViewInject(R.id.sekPr)
    SeekBar sekPr;
    @ViewInject(R.id.prLoading)
    ProgressBar prLoading;
    @ViewInject(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.toolbarBox)
    LinearLayout toolbarBox;
    @ViewInject(R.id.aboutLyt)
    LinearLayout aboutLyt;

    /**
     * The comment page last requested. Load-more raises it before asking, failure callbacks lower
     * it again, and a fresh audioInfo load resets it to 1.
     */
    private int pageIndex = 1;
    /**
     * The query suffix for comment paging. When empty it means the first page, so getCommentInfo
     * replaces the list; otherwise it holds Constants.LIMIT_PAGE plus the page number and results
     * are appended.
     */
    private String param = "";
    public AudioAdapter mAdapter;
    private NewsContentAdapter contentAdapter;
    private CommentAdapter commentAdapter;

    /**
     * The shared player instance. The queue, current track, play state and isFerst flag live
     * there, so this screen changes them only through calls on it.
     */
    public AudioPlayer audioPlayer = AudioPlayer.getInstance();
    /**
     * The track length taken from the player in the Completion callback. It becomes the seek bar
     * max and is copied into musicInfo on each tick.
     */
    public int mDuration = 0;
    /**
     * The id every request here uses for comments, favourites, likes and posts. currentId is the
     * id last loaded, and audioInfo skips reloading while the two match.
     */
    public String audioId = "";
    private String currentId = "";
    public MusicInfo musicInfo;
    /**
     * Set by onRequest so the next load keeps the current playback instead of pausing it and
     * clearing the queue. It is reset to false after that load succeeds.
     */
    private boolean isAudioPlay = false;
    /**
     * height is the cover's starting size and the baseline for shrinking. startH is the latest
     * scrollY, and stopH is the scrollY at which the cover reached zero; together they tell when
     * the user scrolls back above that point.
     */
    private int height, stopH = 0, startH = 0;
    /**
     * Message 123 re-sends itself every second, refreshing the seek bar, the time label and
     * musicInfo once the first 123 is sent.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 123) {
                // musicInfo is assigned in the Completion callback just before that callback sends
                // the first 123.
                musicInfo.duration = mDuration;
                musicInfo.progress = audioPlayer.getCurrentPosition();
                // When the position has changed, setProgress triggers onProgressChanged, which
                // also rewrites the time label and hides the loading spinner.
                sekPr.setProgress(audioPlayer.getCurrentPosition());
                correntPrTv.setText(AudioPlayer.formatDuring(audioPlayer.getCurrentPosition()));
                // Re-queues itself, so the loop runs until message 123 is removed. onCompletion
                // removes it before restarting, and onDestroy removes it as well.
                mHandler.sendEmptyMessageDelayed(123, 1000);
            }
        }
    };


    @Override
    protected void initView() {
        super.initView();

        // A 16dp side padding for the related grid, converted to pixels.
        int padding = DensityUtil.dip2px(16);
        recyclerView.setPadding(padding, 0, padding, 0);

        // Related items show three per row.
        recyclerView.setLayoutManager(new GridLayoutManager(_mActivity, 3, GridLayoutManager.VERTICAL, false));
        mAdapter = new AudioAdapter(new ArrayList<>());
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping a related item does not load it here. It posts an "audio" MessageEvent
                // carrying the item's info_id on the default EventBus.
                AudioBean bean = (AudioBean) mAdapter.getData().get(position);
                MessageEvent messageEvent = new MessageEvent();
                messageEvent.setMessage("audio");
                messageEvent.id = bean.info_id;
                EventBus.getDefault().post(messageEvent);
            }
        });

        contentRec.setLayoutManager(new LinearLayoutManager(_mActivity));
        contentAdapter = new NewsContentAdapter(new ArrayList<>());
        contentRec.setAdapter(contentAdapter);

        commentRecycler.setLayoutManager(new LinearLayoutManager(_mActivity));
        commentAdapter = new CommentAdapter(new ArrayList<>());
        // Gives the comment adapter the audio-specific like and unlike action strings.
        commentAdapter.handAction = "audio_comment_hand";
        commentAdapter.handCancelAction = "audio_comment_hand_cancel";
        commentRecycler.setAdapter(commentAdapter);

        refreshLayout.setEnableRefresh(true);
        // Refresh stays enabled but with a zero-height header, so new pages arrive only through
        // load-more.
        refreshLayout.setHeaderHeight(0f);

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Example: from page 1, a load-more asks for page 2 with param LIMIT_PAGE + "2".
                // If that request fails, pageIndex drops back to 1, so the next load-more asks for
                // page 2 again.
                pageIndex++;
                param = Constants.LIMIT_PAGE + pageIndex;
                getCommentInfo();
            }
        });

        // The cover size as first laid out. initStatusBar grows and shrinks the cover relative to
        // this value.
        height = audioImg.getLayoutParams().height;

        initStatusBar();
    }

    @Override
    protected void initData() {
        super.initData();
        // Wires the player's Completion callback and the seek bar listener once the views exist.
        playerInfo();
    }

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
        // The status bar overlays the content with dark icons, and keyboardEnable lets
        // ImmersionBar adjust the layout for the soft keyboard.
        ImmersionBar.with(this).fitsSystemWindows(false).statusBarDarkFont(true, 0.2f).keyboardEnable(true).init();
    }

    private void playerInfo() {
        audioPlayer.setCompletion(new AudioPlayer.Completion() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The duration read here sets the seek bar max and the length label. The loop is
                // removed before being re-sent, so at most one chain of 123 messages runs.
                mDuration = audioPlayer.getDuration();
                musicInfo = new MusicInfo();
                tvMaxPrTv.setText(AudioPlayer.formatDuring(mDuration));
                sekPr.setMax(mDuration);
                mHandler.removeMessages(123);
                mHandler.sendEmptyMessage(123);
            }
        });

        sekPr.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows the bar for both handler updates and user drags. Any change
                // also hides the spinner that is shown when a fresh play starts.
                correntPrTv.setText(AudioPlayer.formatDuring(seekBar.getProgress()));
                prLoading.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the thumb is released, so a drag does not seek the player at
                // every step.
                audioPlayer.seekTo(seekBar.getProgress());
            }
        });
    }

    /**
     * xUtils binds this method as the click handler for every view id listed.
     */
    @Event(value = {R.id.backIv, R.id.backIv1, R.id.favImg, R.id.lastIv, R.id.playIv, R.id.nextIv, R.id.shareImg, R.id.listIv, R.id.zanLyt, R.id.tabPlayIv, R.id.tabListIv, R.id.commentEdtTv})
    private void onclick(View v) {
        switch (v.getId()) {
            default:

                break;

            case R.id.backIv:
            case R.id.backIv1:
                hideSoftInput();
                _mActivity.onBackPressed();

                break;

            case R.id.favImg:
                // An empty login token sends the user to login before any favourite change.
                if (SpUserInfo.getToken().isEmpty()) {
                    startLogin();
                    return;
                }
                collectionInfo();

                break;

            case R.id.lastIv:
                if (SpUserInfo.getToken().isEmpty()) {
                    startLogin();
                    return;
                }
                // When the current track's is_free is "1", the VIP screen opens and the player is
                // left untouched.
                if (audioPlayer.getMusicData().is_free.equals("1")) {
                    FreeWarnigDialog.startVipActivity(_mActivity);
                    return;
                }
                // The icons switch to pause at once, without waiting for the player to report that
                // playback started.
                audioPlayer.previous();
                playIv.setImageResource(R.mipmap.ic_music_pause);
                tabPlayIv.setImageResource(R.mipmap.ic_tab_pause);

                break;

            case R.id.playIv:
            case R.id.tabPlayIv:
                if (SpUserInfo.getToken().isEmpty()) {
                    startLogin();
                    return;
                }
                if (audioPlayer.getMusicData().is_free.equals("1")) {
                    FreeWarnigDialog.startVipActivity(_mActivity);
                    return;
                }
                // If isFerst is true, the prepared track toggles between pause and start. If it is
                // false, as set after a new item loads, the current track is released and played
                // from scratch, and the spinner shows until progress moves.
                if (audioPlayer.isFerst) {
                    if (audioPlayer.isPlay()) {
                        audioPlayer.pause();
                        playIv.setImageResource(R.mipmap.ic_music_play);
                        tabPlayIv.setImageResource(R.mipmap.ic_tab_play);
                    } else {
                        playIv.setImageResource(R.mipmap.ic_music_pause);
                        tabPlayIv.setImageResource(R.mipmap.ic_tab_pause);
                        audioPlayer.start();
                    }
                } else {
                    playIv.setImageResource(R.mipmap.ic_music_pause);
                    tabPlayIv.setImageResource(R.mipmap.ic_tab_pause);
                    audioPlayer.release();
                    audioPlayer.play();
                    prLoading.setVisibility(View.VISIBLE);
                }

                break;

            case R.id.nextIv:
                if (SpUserInfo.getToken().isEmpty()) {
                    startLogin();
                    return;
                }
                if (audioPlayer.getMusicData().is_free.equals("1")) {
                    FreeWarnigDialog.startVipActivity(_mActivity);
                    return;
                }
                audioPlayer.next();
                playIv.setImageResource(R.mipmap.ic_music_pause);
                tabPlayIv.setImageResource(R.mipmap.ic_tab_pause);

                break;

            case R.id.listIv:
            case R.id.tabListIv:
                if (SpUserInfo.getToken().isEmpty()) {
                    startLogin();
                    return;
                }
                MusicListDialog musicListDialog = new MusicListDialog(_mActivity);
                musicListDialog.mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // Each track in the dialog gets its own is_free check before the queue is
                        // replaced.
                        if (((MusicData) musicListDialog.mAdapter.getData().get(position)).is_free.equals("1")) {
                            FreeWarnigDialog.startVipActivity(_mActivity);
                            return;
                        }
                        // The dialog's whole list becomes the queue, with the tapped position as
                        // current. The old playback is released before the new track plays.
                        audioPlayer.setQueueAndIndex(musicListDialog.mAdapter.getData(), position);
                        audioPlayer.release();
                        audioPlayer.play();
                        playIv.setImageResource(R.mipmap.ic_music_pause);
                        tabPlayIv.setImageResource(R.mipmap.ic_tab_pause);
                        // Redraws the dialog's list after the queue change.
                        adapter.notifyDataSetChanged();
                    }
                });
                musicListDialog.show();

                break;

            case R.id.shareImg:
                // Sharing needs a loaded item. Building the dialog from its share fields is
                // wrapped, so a failure only logs a stack trace.
                if (infoBean == null) {
                    return;
                }
                try {
                    new ShareDialog(_mActivity, infoBean.share_thumb, infoBean.title, infoBean.share_url).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case R.id.zanLyt:
                // Liking has no login check at this point; handInfo only requires a loaded item.
                handInfo();
                break;

            case R.id.commentEdtTv:
                if (SpUserInfo.getToken().isEmpty()) {
                    startLogin();
                    return;
                }
                // Text entered in the shared input window is posted as a comment for audioId.
                InputWindow.getInstance().showInput(_mActivity, new InputListener() {
                    @Override
                    public void str(String str) {
                        editComment(str);
                    }
                });

                break;

        }
    }

    @Override
    public void playPause(String type) {
        // The value "pause" shows the play icons on both controls; any other value shows the pause
        // icons.
        super.playPause(type);
        if (type.equals("pause")) {
            playIv.setImageResource(R.mipmap.ic_music_play);
            tabPlayIv.setImageResource(R.mipmap.ic_tab_play);
        } else {
            playIv.setImageResource(R.mipmap.ic_music_pause);
            tabPlayIv.setImageResource(R.mipmap.ic_tab_pause);
        }
    }

    /**
     * Loads the item for id 300 ms later on mHandler, unless audioId already equals the loaded
     * currentId. Example: audioId "7" with currentId "7" does nothing, while onRequest clears
     * currentId to force a reload. The request itself uses id, but comments and the other actions
     * use audioId.
     */
    public void audioInfo(String id) {
        if (!audioId.equals(currentId) || currentId.isEmpty()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showLoading();
                    retrofitHelper.getRequest("audio_show&id=" + id, new HttpCallback() {
                        @Override
                        public void onSuccess(String jsonString) {
                            infoBean = GsonUtils.parseJsonWithGson(GsonUtils.get(jsonString, "info").toString(), AudioBean.class);
                            // Recording the loaded id makes later calls for the same audioId skip
                            // the request.
                            currentId = infoBean.info_id;

                            // Scrolls the page up by the top offset of the related list.
                            scrollView.smoothScrollBy(0, -recyclerView.getTop());

                            // Unless onRequest asked to keep playback, the old track is paused,
                            // the queue is cleared and isFerst is reset. The next play press then
                            // releases the player and starts the new queue.
                            if (!isAudioPlay) {
                                audioPlayer.pause();
                                audioPlayer.isFerst = false;
                                audioPlayer.getQueue().clear();
                                playIv.setImageResource(R.mipmap.ic_music_play);
                                tabPlayIv.setImageResource(R.mipmap.ic_tab_play);
                            }

                            GlideUtils.load(audioImg, infoBean.thumb);
                            GlideUtils.load(tabMusicImg, infoBean.thumb);
                            GlideUtils.load(aboutAudioImg, infoBean.thumb);

                            titleTv.setText(infoBean.title);
                            tabTitle.setText(infoBean.title);
                            audiTitle.setText(infoBean.title);
                            author.setText(infoBean.author);
                            aboutAuthorTv.setText(infoBean.author);
                            sizeTv.setText(infoBean.total);
                            handIv.setText(infoBean.hand);
                            // Only "1" marks the item as favourited or liked; any other value
                            // shows the unset icon.
                            if (infoBean.collection_status.equals("1")) {
                                favImg.setImageResource(R.mipmap.ic_fav_in);
                            } else {
                                favImg.setImageResource(R.mipmap.ic_fav);
                            }
                            if (infoBean.hand_status.equals("1")) {
                                likeIv.setImageResource(R.mipmap.ic_is_hand);
                            } else {
                                likeIv.setImageResource(R.mipmap.ic_music_like);
                            }
                            contentAdapter.setNewData(infoBean.content_list);
                            List<AudioBean> aboutLis = GsonUtils.parseJsonArrayWithGson(GsonUtils.get(jsonString, "list").toString(), AudioBean.class);
                            mAdapter.setNewData(aboutLis);

                            // The "collect" array becomes the player queue after getMusicInfo tags
                            // each track with this item's id and cover.
                            List<MusicData> tracks = GsonUtils.parseJsonArrayWithGson(GsonUtils.get(jsonString, "collect").toString(), MusicData.class);
                            audioPlayer.setQueue(getMusicInfo(tracks));
                            // Comment paging restarts at the first page, so getCommentInfo
                            // replaces the list.
                            pageIndex = 1;
                            param = "";
                            getCommentInfo();

                            showContent();
                            // Clears the keep-playback flag, so later loads pause the old track
                            // again.
                            isAudioPlay = false;
                        }

                        @Override
                        public void onError(Throwable ex) {

                        }

                        @Override
                        public void bindPhone(String jsonString) {

                        }

                        @Override
                        public void login(String jsonString) {

                        }
                    });
                }
            }, 300);
        }
    }

    /**
     * Fetches one page of comments for audioId using the current param. Every outcome ends the
     * load-more animation.
     */
    private void getCommentInfo() {

        retrofitHelper.getRequest("audio_comment_list&id=" + audioId + param, new HttpCallback() {
            @Override
            public void onSuccess(String jsonString) {
                List<HomeBean> comments = GsonUtils.parseJsonArrayWithGson(GsonUtils.get(jsonString, "list").toString(), HomeBean.class);
                // An empty param means the first page, which replaces the list; later pages are
                // appended.
                if (param.isEmpty()) {
                    commentAdapter.setNewData(comments);
                } else {
                    commentAdapter.addData(comments);
                }
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Throwable ex) {
                // A failed later page undoes the pageIndex increment. A failed first page leaves
                // pageIndex at 1.
                if (!param.isEmpty()) pageIndex--;
                refreshLayout.finishLoadMore();
            }

            @Override
            public void bindPhone(String jsonString) {
                if (!param.isEmpty()) pageIndex--;
                refreshLayout.finishLoadMore();
            }

            @Override
            public void login(String jsonString) {
                if (!param.isEmpty()) pageIndex--;
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Toggles the favourite. Status "0" sends the add action and any other value sends the remove
     * action; the status and icon change only on success. Example: status "0" sends
     * collection_audio_add and, on success, becomes "1" with the filled icon.
     */
    private void collectionInfo() {
        if (infoBean == null) {
            return;
        }
        String action = infoBean.collection_status.equals("0") ? "collection_audio_add" : "collection_audio_dell";

        retrofitHelper.getRequest(action + "&id=" + audioId, new HttpCallback() {
            @Override
            public void onSuccess(String jsonString) {
                if (action.equals("collection_audio_add")) {
                    infoBean.collection_status = "1";
                    favImg.setImageResource(R.mipmap.ic_fav_in);
                } else {
                    infoBean.collection_status = "0";
                    favImg.setImageResource(R.mipmap.ic_fav);
                }
                // Shows the "title" field of the reply as a toast.
                ToastUtils.showToast(GsonUtils.get(jsonString, "title").toString());
            }

            @Override
            public void onError(Throwable ex) {

            }

            @Override
            public void bindPhone(String jsonString) {

            }

            @Override
            public void login(String jsonString) {

            }
        });
    }

    /**
     * Toggles the like in the same way as the favourite, adjusting the counter locally rather than
     * reading it back. Example: hand "12" with status "0" sends audio_hand and, on success, shows
     * 13 with status "1".
     */
    private void handInfo() {
        if (infoBean == null) {
            return;
        }
        String action = infoBean.hand_status.equals("0") ? "audio_hand" : "audio_hand_cancel";

        retrofitHelper.getRequest(action + "&id=" + audioId, new HttpCallback() {
            @Override
            public void onSuccess(String jsonString) {

                Integer count = Integer.valueOf(infoBean.hand);
                if (action.equals("audio_hand")) {
                    count++;
                    infoBean.hand_status = "1";
                    likeIv.setImageResource(R.mipmap.ic_is_hand);
                } else {
                    count--;
                    infoBean.hand_status = "0";
                    likeIv.setImageResource(R.mipmap.ic_music_like);
                }
                infoBean.hand = String.valueOf(count);
                handIv.setText(String.valueOf(count));
                ToastUtils.showToast(GsonUtils.get(jsonString, "title").toString());
            }

            @Override
            public void onError(Throwable ex) {

            }

            @Override
            public void bindPhone(String jsonString) {

            }

            @Override
            public void login(String jsonString) {

            }
        });
    }

    private void editComment(String str) {
        // The cast requires the host activity to be a BaseActivity. Its loading dialog is shown
        // here and dismissed in every callback.
        BaseActivity mActivity = (BaseActivity) _mActivity;
        mActivity.loadingDialog.show();
        HashMap<String, Object> map = new HashMap<>();
        // The comment text is sent as the "content" form field.
        map.put("content", str);
        retrofitHelper.post("audio_comment_post&id=" + audioId, map, new HttpCallback() {
            @Override
            public void onSuccess(String jsonString) {
                mActivity.loadingDialog.dismiss();
                ToastUtils.showToast((String) GsonUtils.get(jsonString, "title"));
            }

            @Override
            public void onError(Throwable ex) {
                mActivity.loadingDialog.dismiss();
                // On error, the exception message is parsed as JSON and its "title" is shown.
                ToastUtils.showToast(GsonUtils.get(ex.getMessage(), "title").toString());
            }

            @Override
            public void bindPhone(String jsonString) {
                mActivity.loadingDialog.dismiss();
            }

            @Override
            public void login(String jsonString) {
                mActivity.loadingDialog.dismiss();
            }
        });
    }

    private void initStatusBar() {
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The fraction of the first 160dp that has been scrolled. Going through strings
                // turns both ints into floats, so the division is not truncated.
                float scrollFraction = Float.parseFloat(String.valueOf(scrollY)) / Float.parseFloat(String.valueOf(DensityUtil.dip2px(160)));

                startH = scrollY;

                // Within the first 160dp the cover size follows scrollY. Beyond that, the cover is
                // collapsed to zero once.
                if (scrollFraction <= 1) {
                    // stopH at or above startH means the view has scrolled back to or above the
                    // point where the cover vanished. The cover is then set to height + scrollY;
                    // if it is already larger than its start size, it fades in and stopH clears.
                    if (stopH >= startH) {
                        if (height < audioImg.getLayoutParams().height) {
                            ViewAnimator.animate(audioImg)
                                    .alpha(0f, 1f)
                                    .duration(300)
                                    .start();
                            stopH = 0;
                        }

                        audioImg.setLayoutParams(new LinearLayout.LayoutParams((height + scrollY), (height + scrollY)));

                        // At the very top, the remembered collapse point is cleared.
                        if (startH == 0) {
                            stopH = 0;
                        }
                    } else {
                        if (audioImg.getLayoutParams().height > 0) {
                            // Otherwise the cover shrinks to height - scrollY. Example: height 300
                            // px at scrollY 100 gives a 200 px square.
                            audioImg.setLayoutParams(new LinearLayout.LayoutParams((height - scrollY), (height - scrollY)));
                        }
                    }

                    if (height < audioImg.getLayoutParams().height) {
                        ViewAnimator.animate(audioImg)
                                .alpha(0f, 1f)
                                .duration(300)
                                .start();

                        stopH = 0;
                    }

                    // Once the cover has shrunk to zero or below, the scroll position is
                    // remembered as stopH.
                    if (audioImg.getLayoutParams().height <= 0) {
                        stopH = scrollY;
                    }
                } else {
                    // Past 160dp, the cover collapses to 0x0 only if it is still visible, and
                    // stopH records where that happened.
                    if (audioImg.getLayoutParams().height > 1) {
                        audioImg.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                        stopH = scrollY;
                    }
                }

                // The toolbar appears once scrolling reaches a point 50dp above the top of
                // aboutLyt.
                int toolbarScrollY = aboutLyt.getTop() - DensityUtil.dip2px(50);

                if (toolbarScrollY <= scrollY) {
                    toolbarBox.setVisibility(View.VISIBLE);
                    // Example: toolbarScrollY 800 with scrollY 800 gives a fraction of 1. A larger
                    // scrollY gives more than 1, which sets full opacity.
                    float toolbarFraction = Float.parseFloat(String.valueOf(scrollY)) / Float.parseFloat(String.valueOf(toolbarScrollY));
                    if (toolbarFraction <= 1) {
                        toolbarBox.setAlpha(toolbarFraction + 0.44f);
                    } else {
                        toolbarBox.setAlpha(1);
                    }
                } else {
                    // Above the threshold the toolbar is fully transparent and removed from the
                    // layout.
                    toolbarBox.setAlpha(0);
                    toolbarBox.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Tags each track with this item's info_id and its first cover image. Any exception stops the
     * loop and returns the tracks tagged so far, so an empty thumb list yields an empty queue.
     */
    private List<MusicData> getMusicInfo(List<MusicData> list) {
        List<MusicData> data = new ArrayList<>();
        try {
            for (MusicData musicData : list) {
                musicData.info_id = infoBean.info_id;
                musicData.pic = infoBean.thumb.get(0);
                data.add(musicData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    @Override
    public void onRequest() {
        // A reload request keeps the current playback and clears currentId, so audioInfo fetches
        // again even for the same audioId.
        super.onRequest();
        isAudioPlay = true;
        currentId = "";
        audioInfo(audioId);
    }

    /**
     * The loaded item. It is null until the first audioInfo success, and share, favourite and like
     * return early while it is null.
     */
    private AudioBean infoBean;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the 123 refresh loop and a pending audioInfo load with the screen.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected int initLayout() {
        // The layout whose view ids the injected fields above refer to.
        return R.layout.activity_audio_content;
    }

}
