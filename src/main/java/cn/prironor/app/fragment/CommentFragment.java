/*
 * Shows a paged list of comment items in a vertical RecyclerView, with SmartRefreshLayout handling
 * pull-to-refresh and load-more. The endpoint comes from the "action" argument and the category
 * from "catId". initData and both listeners all call commentInfo. The shared fields page and param
 * decide whether a response replaces the list or extends it: an empty param means the first page,
 * and a non-empty one means a later page.
 */
package cn.prironor.app.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.prironor.app.R;
import cn.prironor.app.adapter.MyCommentAdapter;
import cn.prironor.app.bace.BaseFragment;
import cn.prironor.app.bean.HomeBean;
import cn.prironor.app.config.Constants;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.utils.GsonUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

/**
 * 我的评论
 */
public class CommentFragment extends BaseFragment {

    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;
    @ViewInject(R.id.refreshLayout)
    public SmartRefreshLayout refreshLayout;
    public MyCommentAdapter mAdapter;
    /**
     * Page 1 is always requested with an empty param, so page only reaches the URL from 2 upward.
     */
    private int page = 1;
    /**
     * Query suffix for the current request. When it is empty the request is a refresh, and every
     * response callback checks it to choose between replacing and appending, or to decide whether
     * to roll page back.
     */
    private String param = "";

    @Override
    protected int initLayout() {
        return R.layout.fragment_video;
    }

    @Override
    protected void initView() {
        super.initView();
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        mAdapter = new MyCommentAdapter(new ArrayList<>());
        recyclerView.setAdapter(mAdapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                page = 1;
                param = "";
                commentInfo();
            }
        });
        //加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                page++;
                // Example: after two load-mores page is 3, so param is Constants.LIMIT_PAGE
                // followed by "3".
                param = Constants.LIMIT_PAGE + page;
                commentInfo();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        commentInfo();
    }

    private void commentInfo(){
        Bundle mBundle = getArguments();
        String catId = "";
        if (mBundle != null){
            catId = mBundle.getString("catId", "");
            // The prefix is added whenever arguments exist, even when catId is empty, which gives
            // a bare "&cat_id=" parameter.
            catId = "&cat_id=" + catId;
        }
        String url = getArguments().getString("action", "");
        retrofitHelper.getRequest(url+catId+param, new HttpCallback() {
            @Override
            public void onSuccess(String res) {
                List<HomeBean> list = GsonUtils.parseJsonArrayWithGson(GsonUtils.get(res, "list").toString(), HomeBean.class);
                if (param.isEmpty()){
                    //刷新数据
                    mAdapter.setNewData(list);
                    refreshLayout.finishRefresh();
                }else {
                    mAdapter.addData(list);
                    //加载更多
                    refreshLayout.finishLoadMore();
                }
                showContent();
                // The placeholder replaces showContent only when this response is empty and the
                // adapter holds nothing. An empty later page leaves the rows already loaded on
                // screen.
                if (list.size() <= 0 && mAdapter.getData().size() <= 0) {
                    showNoContentLyt();
                }
            }

            @Override
            public void bindPhone(String url) {
                // Undoes the increment from onLoadMore so the next load-more asks for the same
                // page again. Example: page 3 fails, page drops to 2, and the next attempt
                // rebuilds param for 3. Both indicators are finished because the callback cannot
                // tell which gesture started the request.
                if (!param.isEmpty()) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void login(String url) {
                // Same rollback and indicator cleanup as bindPhone, for a response that needs a
                // login.
                if (!param.isEmpty()) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Throwable e) {
                // On the failure path page is restored the same way, so paging stays in step with
                // the rows shown.
                if (!param.isEmpty()) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

}
