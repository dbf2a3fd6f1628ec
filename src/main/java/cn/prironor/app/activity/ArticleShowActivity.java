/*
 * Shows one article chosen by the "id" extra. articleInfo loads the body, author, counters and
 * related items into header views and three RecyclerViews, while getCommentInfo loads comments
 * page by page through the SmartRefreshLayout load-more footer. The parsed ArticalBean is shared
 * state that later taps read and change: like, collect and follow each pick an action from the
 * current status string, send it, and on success flip that status and restyle the matching views.
 * Taps that need a signed-in user check the stored token first and open login when it is empty.
 * onResume reloads the article after a payment flag has been set.
 */
package cn.prironor.app.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prironor.app.R;
import cn.prironor.app.adapter.CommentAdapter;
import cn.prironor.app.adapter.HomeAdapter;
import cn.prironor.app.adapter.NewsContentAdapter;
import cn.prironor.app.bace.BaseActivity;
import cn.prironor.app.bean.ArticalBean;
import cn.prironor.app.bean.HomeBean;
import cn.prironor.app.config.Constants;
import cn.prironor.app.dialog.ShareDialog;
import cn.prironor.app.interfaces.InputListener;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.utils.GlideUtils;
import cn.prironor.app.utils.GsonUtils;
import cn.prironor.app.utils.SpUserInfo;
import cn.prironor.app.utils.ToastUtils;
import cn.prironor.app.widget.InputWindow;
import cn.prironor.app.widget.ShareManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class ArticleShowActivity extends BaseActivity {

    @ViewInject(R.id.titleTv)
    TextView titleTv;
    @ViewInject(R.id.timeTv)
    TextView timeTv;
    @ViewInject(R.id.userIv)
    QMUIRadiusImageView userIv;
    @ViewInject(R.id.commentSizeTv)
    TextView commentSizeTv;
    @ViewInject(R.id.handTv)
    TextView handTv;
    @ViewInject(R.id.handIv)
    ImageView handIv;
    @ViewInject(R.id.userName)
    TextView userName;
    @ViewInject(R.id.userNameTxt)
    TextView userNameTxt;
    @ViewInject(R.id.followTv)
    TextView followTv;
    @ViewInject(R.id.followIv)
    ImageView followIv;
    @ViewInject(R.id.contentRecycler)
    RecyclerView contentRecycler;
    @ViewInject(R.id.newsRecycler)
    RecyclerView newsRecycler;
    @ViewInject(R.id.commentRec)
    RecyclerView commentRec;
    @ViewInject(R.id.nestedScrollView)
    NestedScrollView scrollView;
    @ViewInject(R.id.toolbarLyt)
    LinearLayout toolbarLyt;
    @ViewInject(R.id.userImg)
    QMUIRadiusImageView userImg;
    @ViewInject(R.id.userInfoLyt)
    LinearLayout userInfoLyt;
    @ViewInject(R.id.timeTxt)
    TextView timeTxt;
    @ViewInject(R.id.followTvT)
    TextView followTvT;
    @ViewInject(R.id.commentTxt)
    TextView commentTxt;
    @ViewInject(R.id.followIvT)
    ImageView followIvT;
    @ViewInject(R.id.followLyt)
    LinearLayout followLyt;
    @ViewInject(R.id.followLytT)
    LinearLayout followLytT;
    @ViewInject(R.id.commentTv)
    TextView commentTv;
    @ViewInject(R.id.moreLyt)
    LinearLayout moreLyt;
    @ViewInject(R.id.vipLokLyt)
    LinearLayout vipLokLyt;
    @ViewInject(R.id.favImg)
    ImageView favImg;
    @ViewInject(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    private NewsContentAdapter newsAdapter;
    private HomeAdapter articleAdapter;
    private CommentAdapter commentAdapter;
    /**
     * Null until the first successful articleInfo answer. handInfo, collectionInfo, followAddInfo
     * and the author tap return early while it is null, and the share taps catch the exception
     * that a null bean causes.
     */
    private ArticalBean articalBean;

    /**
     * videoList is the list handed to articleAdapter, so appending to it and notifying the adapter
     * changes the shown list. addVideoList keeps the full related list until the "more" button
     * consumes it.
     */
    private List<HomeBean> videoList = new ArrayList<>();
    private List<HomeBean> addVideoList = new ArrayList<>();
    /**
     * pageIndex starts at 1 and only grows on load-more. param stays empty for the first page,
     * which getCommentInfo takes as the sign to replace the list rather than append. For example,
     * the first load-more gives pageIndex 2 and param = Constants.LIMIT_PAGE + 2.
     */
    private int pageIndex = 1;
    private String param = "";


    @Override
    public int initLayout() {
        return R.layout.activity_article_show;
    }


    @Override
    protected void initView() {
        super.initView();
        // The loading state stays up until articleInfo() succeeds and calls showContent(), or
        // fails and shows the retry view; the comment request does not end it.
        showLoading();
        // All three adapters start empty and are filled later by setNewData or addData from the
        // request callbacks.
        contentRecycler.setLayoutManager(new LinearLayoutManager(this));
        newsAdapter = new NewsContentAdapter(new ArrayList<>());
        contentRecycler.setAdapter(newsAdapter);

        newsRecycler.setLayoutManager(new LinearLayoutManager(this));
        articleAdapter = new HomeAdapter(new ArrayList<>());
        newsRecycler.setAdapter(articleAdapter);

        commentRec.setLayoutManager(new LinearLayoutManager(this));
        commentAdapter = new CommentAdapter(new ArrayList<>());
        // The comment adapter is given article-specific action strings for its hand and
        // hand-cancel fields.
        commentAdapter.handAction = "article_comment_hand";
        commentAdapter.handCancelAction = "article_comment_hand_cancel";
        commentRec.setAdapter(commentAdapter);

        // Refresh is enabled but the header height is 0, and only a load-more listener is attached
        // in this class, so paging happens through the footer.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setHeaderHeight(0);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Each load-more raises the page and rebuilds param before the request, so the
                // answer is appended. Every getCommentInfo callback calls finishLoadMore, which
                // ends the footer spinner.
                pageIndex++;
                param = Constants.LIMIT_PAGE + pageIndex;
                getCommentInfo();
            }
        });

        articleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped item's type string picks the target screen. Any other type falls
                // through the switch and does nothing.
                HomeBean homeBean = articleAdapter.getData().get(position);
                switch (homeBean.type) {
                    case "article":
                    case "article_3img":
                        // Opens the related article in a new instance of this same screen. The
                        // flags ask Android to clear activities above an existing instance in the
                        // task.
                        Intent intentArt = new Intent(ArticleShowActivity.this, ArticleShowActivity.class);
                        intentArt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentArt.putExtra("id", homeBean.info_id);
                        startActivityZ(intentArt);
                        break;
                    case "video":
                        Intent intent = new Intent(ArticleShowActivity.this, VideoShowActivity.class);
                        // The first thumbnail is passed as a preview image, or an empty string
                        // when the thumb list is empty.
                        intent.putExtra("img", homeBean.thumb.size() > 0 ? homeBean.thumb.get(0) : "");
                        intent.putExtra("id", homeBean.info_id);
                        startActivityZ(intent);
                        break;
                }
            }
        });

    }

    @Override
    protected void initData() {
        // Both requests start at once and their answers may arrive in either order. They fill
        // separate views, so the order does not matter.
        super.initData();
        articleInfo();
        getCommentInfo();
    }

    @Override
    public void onRequest() {
        // The retry path reloads only the article; the comment list is left as it is.
        super.onRequest();
        articleInfo();
    }

    private void initStatusBar() {

        // The author block's top is read once per call and captured by the listener. Each
        // successful articleInfo calls this again, and the new listener replaces the old one.
        int height = userInfoLyt.getTop();
        // Show the toolbar once the scroll passes the author info block
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // scrollY is turned into a float through its string form, so a / b is float
                // division.
                float a = Float.parseFloat(String.valueOf(scrollY));
                // The top is passed through dip2px and then compared against scrollY scaled by
                // 1.5. For example, top 100 at density 3 gives b = 300, so the toolbar turns
                // opaque once scrollY exceeds 450. If top is 0 and scrollY is 0, a / b is NaN, the
                // test fails, and the toolbar becomes opaque.
                float b = Float.parseFloat(String.valueOf(DensityUtil.dip2px(height)));
                if (a / b <= 1.5) {
                    toolbarLyt.setAlpha(0);
                } else {
                    toolbarLyt.setAlpha(1);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both flags are shared statics. Only IS_ARTICLE_PAY is cleared here, so while IS_PAY
        // stays true every resume reloads the article.
        if (Constants.IS_PAY || Constants.IS_ARTICLE_PAY) {
            Constants.IS_ARTICLE_PAY = false;
            articleInfo();
        }
    }

    /**
     * 文章详细数据
     */
    private void articleInfo() {
        // The article id comes from the launching intent, and every request in this class builds
        // its URL from that same extra.
        retrofitHelper.getRequest("article_show&id=" + getIntent().getStringExtra("id"), new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // Each answer replaces the bean, and the article body goes straight to the content
                // adapter.
                articalBean = GsonUtils.parseJsonWithGson(result, ArticalBean.class);
                newsAdapter.setNewData(articalBean.content_list);
                // Statuses arrive as the strings "0" and "1". Here only "1" recolors the hand icon
                // red or swaps in the filled favourite icon.
                if (articalBean.hand_status.equals("1")) {
                    handIv.setColorFilter(ContextCompat.getColor(ArticleShowActivity.this, R.color.color_ff4d44), PorterDuff.Mode.SRC_IN);
                }
                if (articalBean.collection_status.equals("1")) {
                    favImg.setImageResource(R.mipmap.ic_fav_in);
                }
                // followInfo styles both follow buttons from the status string.
                if (articalBean.follow_status.equals("0")) {
                    followInfo(articalBean.follow_status);
                } else {
                    followInfo(articalBean.follow_status);
                }
                titleTv.setText(articalBean.title);
                commentSizeTv.setText(articalBean.comment);
                handTv.setText(articalBean.hand);
                // Author name, time and avatar are each written to two views, so both copies of
                // the author block match.
                userName.setText(articalBean.account.nickname);
                userNameTxt.setText(articalBean.account.nickname);
                timeTv.setText(articalBean.update_time);
                timeTxt.setText(articalBean.update_time);
                // The comment count and a fixed suffix go into both comment labels.
                commentTv.setText(articalBean.comment + " \u0628\u0627\u06be\u0627 ");
                commentTxt.setText(articalBean.comment + " \u0628\u0627\u06be\u0627 ");

                // Both lists receive the full related list. videoList is trimmed to five for
                // display, and addVideoList keeps everything for the "more" button. A reload
                // replaces what an earlier answer put there.
                videoList.clear();
                addVideoList.clear();
                videoList.addAll(articalBean.list);
                addVideoList.addAll(articalBean.list);
                // For example, with 8 related items videoList keeps the first 5 and the "more"
                // button appears, while addVideoList still holds all 8. With 5 or fewer items the
                // button is hidden.
                if (videoList.size() > 5) {
                    videoList.subList(5, videoList.size()).clear();
                    moreLyt.setVisibility(View.VISIBLE);
                } else {
                    moreLyt.setVisibility(View.GONE);
                }
                articleAdapter.setNewData(videoList);
                // When is_free is "1", the VIP lock layout is shown. Tapping it leads to
                // VipActivity after the login check.
                if (articalBean.is_free.equals("1")) {
                    vipLokLyt.setVisibility(View.VISIBLE);
                } else {
                    vipLokLyt.setVisibility(View.GONE);
                }
                GlideUtils.load(userImg, articalBean.account.thumb);
                GlideUtils.load(userIv, articalBean.account.thumb);
                // The scroll listener is attached only after the views are filled, and then the
                // loading state ends.
                initStatusBar();
                showContent();
            }

            @Override
            public void bindPhone(String msg) {
            }

            @Override
            public void login(String msg) {
            }

            @Override
            public void onError(Throwable t) {
                // On failure the network error view replaces the loading state.
                showNetLyt();
            }
        });
    }

    /**
     * 获取评论数据
     */
    private void getCommentInfo() {
        // The first page sends no page suffix; later pages append param.
        retrofitHelper.getRequest("article_comment_list&id=" + getIntent().getStringExtra("id") + param, new HttpCallback() {
            @Override
            public void onSuccess(String res) {
                // The "list" array of the answer is parsed into HomeBean items for the comment
                // adapter.
                List<HomeBean> data = GsonUtils.parseJsonArrayWithGson(GsonUtils.get(res, "list").toString(), HomeBean.class);
                // For example, the first call replaces any shown comments, and a load-more for
                // page 2 appends its items after page 1.
                if (param.isEmpty())
                    commentAdapter.setNewData(data);
                else
                    commentAdapter.addData(data);
                // finishLoadMore runs in every outcome, so the footer does not stay spinning after
                // a failed page.
                refreshLayout.finishLoadMore();
            }

            @Override
            public void bindPhone(String msg) {
                refreshLayout.finishLoadMore();
            }

            @Override
            public void login(String msg) {
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Throwable t) {
                refreshLayout.finishLoadMore();
            }
        });
    }

    @Event({R.id.bakImg, R.id.commentEdtTv, R.id.favImg, R.id.followLyt, R.id.handLyt, R.id.vipLokLyt, R.id.shareImg, R.id.moreLyt, R.id.followLytT, R.id.userInfLyt, R.id.userInfLyt1, R.id.share_wechat, R.id.share_circle})
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.bakImg:
                finish();
                break;
            case R.id.commentEdtTv:
                // An empty token means no signed-in user, so login opens and the tap goes no
                // further.
                if (SpUserInfo.getToken().isEmpty()) {
                    startLogin();
                    return;
                }
                // The input window hands the typed text back, and editComment posts it.
                InputWindow.getInstance().showInput(ArticleShowActivity.this, new InputListener() {
                    @Override
                    public void str(String comTxt) {
                        editComment(comTxt);
                    }
                });
                break;
            case R.id.shareImg:
                try {
                    // A tap before the article loads meets a null bean. The catch prints the
                    // exception, and no dialog opens.
                    ShareDialog dialog = new ShareDialog(this, articalBean.share_thumb, articalBean.title, articalBean.share_url);
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.share_wechat:
                try {
                    // The first share thumbnail is used. An empty list or a null bean throws, and
                    // the catch only prints it.
                    ShareManager.toWechat(articalBean.share_thumb.get(0), articalBean.title, articalBean.share_url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.share_circle:
                try {
                    ShareManager.toCircle(articalBean.share_thumb.get(0), articalBean.title, articalBean.share_url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.vipLokLyt:
                if (SpUserInfo.getToken().isEmpty()) {
                    startLogin();
                    return;
                }
                startActivityZ(new Intent(this, VipActivity.class));
                break;

            case R.id.userInfLyt:
            case R.id.userInfLyt1:
                if (SpUserInfo.getToken().isEmpty()) {
                    startLogin();
                    return;
                }
                // The login check comes first, then the bean check, because the author id comes
                // from the loaded article.
                if (articalBean == null) {
                    return;
                }
                Intent intent = new Intent(this, AllFriendActivity.class);
                // The author's user_id, not the article id, is passed to the next screen.
                intent.putExtra("id", articalBean.user_id);
                startActivityZ(intent);
                break;
            case R.id.handLyt:
                if (SpUserInfo.getToken().isEmpty()) {
                    startLogin();
                    return;
                }
                handInfo();
                break;
            case R.id.favImg:
                if (SpUserInfo.getToken().isEmpty()) {
                    startLogin();
                    return;
                }
                collectionInfo();
                break;
            case R.id.followLyt:
            case R.id.followLytT:
                if (SpUserInfo.getToken().isEmpty()) {
                    startLogin();
                    return;
                }
                followAddInfo();
                break;
            case R.id.moreLyt:
                // addVideoList still holds the full list, and its first five items are already
                // shown. Those five are removed and the rest are appended to the adapter's list.
                // For example, 8 items lose 5 and the remaining 3 are appended, so 8 are shown and
                // the button hides.
                if (addVideoList.size() > 0) {
                    addVideoList.subList(0, 5).clear();
                    videoList.addAll(addVideoList);
                    articleAdapter.notifyDataSetChanged();
                    moreLyt.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * 点赞
     */
    private void handInfo() {
        if (articalBean == null)
            return;
        // The action is chosen from the state at tap time and captured by the callback, so it
        // applies the matching change even if the state changes meanwhile.
        String action = articalBean.hand_status.equals("0") ? "article_hand" : "article_hand_cancel";
        retrofitHelper.getRequest(action + "&id=" + getIntent().getStringExtra("id"), new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // The count arrives as a string. It is parsed, changed by one and written back so
                // the next toggle starts from it. For example, "12" with article_hand becomes "13"
                // and the status becomes "1".
                Integer handCount = Integer.valueOf(articalBean.hand);
                if (action.equals("article_hand")) {
                    articalBean.hand_status = "1";
                    handIv.setColorFilter(ContextCompat.getColor(ArticleShowActivity.this, R.color.color_ff4d44), PorterDuff.Mode.SRC_IN);
                    handCount += 1;
                    articalBean.hand = String.valueOf(handCount);
                    handTv.setText(String.valueOf(handCount));
                } else {
                    articalBean.hand_status = "0";
                    // Cancelling turns the icon gray instead of red.
                    handIv.setColorFilter(ContextCompat.getColor(ArticleShowActivity.this, R.color.color_959595), PorterDuff.Mode.SRC_IN);
                    handCount -= 1;
                    articalBean.hand = String.valueOf(handCount);
                    handTv.setText(String.valueOf(handCount));
                }
                // The toast shows the server's "title" field.
                ToastUtils.showToast(GsonUtils.get(result, "title").toString());
            }

            // Errors are ignored, so the status and icon stay unchanged and the tap can be
            // repeated.
            @Override
            public void onError(Throwable t) {
            }

            @Override
            public void bindPhone(String msg) {
            }

            @Override
            public void login(String msg) {
            }
        });
    }

    /**
     * 收藏
     */
    private void collectionInfo() {
        if (articalBean == null)
            return;
        // Same toggle pattern as likes: status "0" sends the add action, and any other value sends
        // the delete action.
        String action = articalBean.collection_status.equals("0") ? "collection_arcile_add" : "collection_arcile_dell";
        retrofitHelper.getRequest(action + "&id=" + getIntent().getStringExtra("id"), new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                if (action.equals("collection_arcile_add")) {
                    articalBean.collection_status = "1";
                    favImg.setImageResource(R.mipmap.ic_fav_in);
                } else {
                    articalBean.collection_status = "0";
                    favImg.setImageResource(R.mipmap.ic_fav);
                }
                // The toast shows the server's "title" field.
                ToastUtils.showToast(GsonUtils.get(result, "title").toString());
            }

            @Override
            public void onError(Throwable t) {
            }

            @Override
            public void bindPhone(String msg) {
            }

            @Override
            public void login(String msg) {
            }
        });
    }

    /**
     * 发表评论
     */
    private void editComment(String content) {
        // The dialog is dismissed in every callback.
        loadingDialog.show();
        // The comment text is sent in the params map under the key "content".
        HashMap<String, Object> params = new HashMap<>();
        params.put("content", content);
        retrofitHelper.post("article_comment_post&id=" + getIntent().getStringExtra("id"), params, new HttpCallback() {
            @Override
            public void onSuccess(String res) {
                loadingDialog.dismiss();
                // Success only shows a toast. The comment list is not reloaded here, so the new
                // comment shows up only after the comments are fetched again.
                ToastUtils.showToast((String) GsonUtils.get(res, "title"));
            }

            @Override
            public void bindPhone(String msg) {
                loadingDialog.dismiss();
            }

            @Override
            public void login(String msg) {
                loadingDialog.dismiss();
                // A login answer closes the dialog and sends the user to sign in.
                startLogin();
            }

            @Override
            public void onError(Throwable t) {
                loadingDialog.dismiss();
                // The error message is parsed as JSON for its "title" field; a plain message gives
                // an empty toast.
                ToastUtils.showToast((String) GsonUtils.get(t.getMessage(), "title"));
            }
        });
    }


    /**
     * 关注
     */
    private void followAddInfo() {
        if (articalBean == null)
            return;
        // Following targets the author's user_id rather than the article id. Status "0" sends
        // follow_add; any other value sends follow_dell.
        String action = articalBean.follow_status.equals("0") ? "follow_add" : "follow_dell";
        retrofitHelper.getRequest(action + "&user_id=" + articalBean.user_id, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                if (action.equals("follow_add")) {
                    articalBean.follow_status = "1";
                    // followInfo restyles both follow buttons to match the new status.
                    followInfo(articalBean.follow_status);
                } else {
                    articalBean.follow_status = "0";
                    followInfo(articalBean.follow_status);
                }
                ToastUtils.showToast(GsonUtils.get(result, "title").toString());
            }

            @Override
            public void onError(Throwable t) {
                // The toast text is the "title" field parsed from the error message.
                ToastUtils.showToast((String) GsonUtils.get(t.getMessage(), "title"));
            }

            @Override
            public void bindPhone(String msg) {
            }

            @Override
            public void login(String msg) {
            }
        });
    }

    /**
     * 更改关注样式
     */
    private void followInfo(String type) {
        // "0" means not followed: both buttons are deactivated, with white text and their icons
        // shown. Any other value activates them with dark text and hides the icons, so both copies
        // always match.
        if (type.equals("0")) {
            followLyt.setActivated(false);
            followTv.setTextColor(getResources().getColor(R.color.color_white));
            followTv.setText("\u0626\u06d5\u06af\u0649\u0634\u06d5\u064a");
            followIv.setVisibility(View.VISIBLE);
            followLytT.setActivated(false);
            followTvT.setTextColor(getResources().getColor(R.color.color_white));
            followTvT.setText("\u0626\u06d5\u06af\u0649\u0634\u06d5\u064a");
            followIvT.setVisibility(View.VISIBLE);
        } else {
            followLyt.setActivated(true);
            followTv.setTextColor(getResources().getColor(R.color.color_333));
            followTv.setText("\u0626\u06d5\u06af\u06d5\u0634\u062a\u0649\u06ad\u0649\u0632");
            followIv.setVisibility(View.GONE);
            followLytT.setActivated(true);
            followTvT.setTextColor(getResources().getColor(R.color.color_333));
            followTvT.setText("\u0626\u06d5\u06af\u06d5\u0634\u062a\u0649\u06ad\u0649\u0632");
            followIvT.setVisibility(View.GONE);
        }
    }

}
