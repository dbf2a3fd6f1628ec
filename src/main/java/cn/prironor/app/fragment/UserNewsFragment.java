/*
 * Shows a paged article list for one category, built from the "action" and "catId" arguments, with
 * pull-to-refresh and load-more. Paging state lives in page and param. A refresh resets to page 1
 * with an empty param, and load-more raises page and sets param to Constants.LIMIT_PAGE plus the
 * page number. Every failure callback steps page back. On success the adapter data is replaced for
 * the first page and appended to for later ones. Only news-type rows open ArticleShowActivity when
 * tapped.
 */
package cn.prironor.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.prironor.app.R;
import cn.prironor.app.activity.ArticleShowActivity;
import cn.prironor.app.adapter.HomeAdapter;
import cn.prironor.app.bace.BaseFragment;
import cn.prironor.app.bean.HomeBean;
import cn.prironor.app.config.Constants;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.utils.GsonUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class UserNewsFragment extends BaseFragment {

    @Override
    protected int initLayout() {
        // Reuses fragment_video, which must contain the recyclerView and refreshLayout ids bound
        // below.
        return R.layout.fragment_video;
    }

    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;
    @ViewInject(R.id.refreshLayout)
    public SmartRefreshLayout refreshLayout;
    private HomeAdapter mAdapter;
    private int page = 1;
    private String param = "";

    @Override
    protected void initView() {
        super.initView();
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        mAdapter = new HomeAdapter(new ArrayList<>());
        recyclerView.setAdapter(mAdapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                param = "";
                newsInfo();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Example: at page 2, load-more makes page 3 and param LIMIT_PAGE + "3"; a failed
                // response sets page back to 2.
                page++;
                param = Constants.LIMIT_PAGE + page;
                newsInfo();
            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Rows whose type is not one of the three news types do nothing when tapped.
                HomeBean bean = mAdapter.getData().get(position);
                switch (bean.getItemType()) {
                    case HomeBean._NEWS:
                    case HomeBean._NEWS_IMG:
                    case HomeBean._NEWS_BG:
                        Intent intent = new Intent(_mActivity, ArticleShowActivity.class);
                        intent.putExtra("id", bean.info_id);
                        startActivityZ(intent);
                        break;
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        newsInfo();
    }

    private void newsInfo() {
        // Arguments are read again on every request, including each refresh and load-more.
        Bundle arguments = getArguments();
        String catId = "";
        if (arguments != null) {
            // When arguments exist, the cat_id pair is always appended, even as a bare "&cat_id="
            // when catId is missing. Without arguments, both catId and action stay empty.
            catId = "&cat_id=" + arguments.getString("catId", "");
        } else {
            catId = "";
        }
        String action = arguments != null ? arguments.getString("action", "") : "";
        // Example: catId "7" on page 3 gives action + "&cat_id=7" + LIMIT_PAGE + "3". On the first
        // page the URL ends at the cat_id pair.
        retrofitHelper.getRequest(action + catId + param, new HttpCallback() {
            @Override
            public void onSuccess(String json) {
                List<HomeBean> mList = GsonUtils.parseJsonArrayWithGson(GsonUtils.get(json, "list").toString(), HomeBean.class);
                // Unlike ProductFragment, no empty-state layout is shown here; an empty first page
                // simply clears the list.
                if (param.isEmpty()) {
                    mAdapter.setNewData(mList);
                    refreshLayout.finishRefresh();
                } else {
                    mAdapter.addData(mList);
                    refreshLayout.finishLoadMore();
                }
                showContent();
            }

            @Override
            public void onError(Throwable ex) {
                // Failures and the bindPhone and login callbacks finish both indicators and take
                // back a page that did not arrive.
                if (!param.isEmpty()) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void bindPhone(String msg) {
                if (!param.isEmpty()) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void login(String msg) {
                if (!param.isEmpty()) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }
}
