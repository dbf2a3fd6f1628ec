/*
 * Bottom sheet that lists the comments for one video and pages them with pull-up loading. initData
 * fetches the first page with an empty paging suffix, and that result replaces the adapter data.
 * Each load-more raises pageIndex, builds a LIMIT_PAGE suffix from it and appends the next page.
 * All four callback paths call finishLoadMore, so the footer animation stops whatever the outcome.
 */
package cn.prironor.app.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.prironor.app.R;
import cn.prironor.app.adapter.CommentAdapter;
import cn.prironor.app.bace.BaseDialog;
import cn.prironor.app.bean.HomeBean;
import cn.prironor.app.config.Constants;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.network.RetrofitHelper;
import cn.prironor.app.utils.GsonUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;

public class CommentDialog extends BaseDialog {

    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;
    private CommentAdapter adapter;
    @ViewInject(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.contentLyt)
    LinearLayout contentLyt;
    private String param = "";
    /**
     * Video id placed in every request URL; it is read on each request, so it must be set before
     * the first load.
     */
    public String id = "";

    /**
     * Page 1 is the initial load, which is sent without a paging suffix; the first load-more asks
     * for page 2.
     */
    private int pageIndex = 1;

    public CommentDialog(Context context) {
        super(context);
    }

    @Override
    protected int setLayout() {
        return R.layout.comment_dialog;
    }

    @Override
    protected void initView() {
        super.initView();
        // The panel is half the screen height plus 200dp, e.g. a
        // 1920px screen at density 3 gives 960 + 600 = 1560px.
        int halfScreenHeight = getContext().getResources().getDisplayMetrics().heightPixels / 2;
        contentLyt.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, halfScreenHeight + DensityUtil.dip2px(200)));

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CommentAdapter(new ArrayList<>());
        // Action names that the adapter uses for its hand and hand-cancel requests in this
        // video-comment context.
        adapter.handAction = "video_comment_hand";
        adapter.handCancelAction = "video_comment_hand_cancel";
        recyclerView.setAdapter(adapter);


        refreshLayout.setEnableRefresh(true);
        // Refresh is enabled, but the header has zero height, so pulling down shows no header;
        // paging happens through load-more.
        refreshLayout.setHeaderHeight(0);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                pageIndex++;
                // For example, the second load-more sets pageIndex to 3 and param to
                // &limit=20&page=3.
                param = Constants.LIMIT_PAGE + pageIndex;
                getCommentInfo();
            }
        });
        dialogAnim(R.style.appBtmDialogAnim, Gravity.BOTTOM);
    }

    @Override
    protected void initData() {
        super.initData();
        getCommentInfo();
    }

    private void getCommentInfo() {
        RetrofitHelper.getInstance().getRequest("video_comment_list&id=" + id + param, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // Reads the list field of the JSON response, turns it back into text and parses it
                // as an array of HomeBean.
                List<HomeBean> list = GsonUtils.parseJsonArrayWithGson(GsonUtils.get(result, "list").toString(), HomeBean.class);
                // An empty param means the first page, so its data replaces the list; any later
                // page is appended. param is never cleared, so once paging has started every
                // request carries a page suffix.
                if (param.isEmpty()) {
                    adapter.setNewData(list);
                } else {
                    adapter.addData(list);
                }
                refreshLayout.finishLoadMore();
            }

            @Override
            public void login(String result) {
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Throwable e) {
                refreshLayout.finishLoadMore();
            }

            @Override
            public void bindPhone(String result) {
                refreshLayout.finishLoadMore();
            }
        });
    }

}
