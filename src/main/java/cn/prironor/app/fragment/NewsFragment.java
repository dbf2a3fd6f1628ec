/*
 * Shows a paged news list loaded from the server action passed in the fragment's "action"
 * argument. Pull-to-refresh resets to page 1 with no suffix, and load-more raises the page and
 * appends Constants.LIMIT_PAGE plus the page number. articleInfo sends the request and, depending
 * on whether param is empty, either replaces or appends the adapter data. Tapping a news-type item
 * opens ArticleShowActivity with its id.
 */
package cn.prironor.app.fragment;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.prironor.app.R;
import cn.prironor.app.activity.ArticleShowActivity;
import cn.prironor.app.adapter.NewsAdapter;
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

public class NewsFragment extends BaseFragment {
    @ViewInject(R.id.refreshLayout)
    public SmartRefreshLayout refreshLayout;
    /**
     * Public, so a hosting screen can reach the list and the refresh layout.
     */
    public NewsAdapter mAdapter;
    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * page counts loaded pages, and param is empty for a first-page load or holds the page suffix
     * for load-more.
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
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        mAdapter = new NewsAdapter(new ArrayList<>());
        recyclerView.setAdapter(mAdapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Clearing param is what makes articleInfo replace the data instead of appending.
                page = 1;
                param = "";
                articleInfo();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                page++;
                // For example, after a refresh page is 1, so the first load-more requests
                // LIMIT_PAGE followed by "2".
                param = Constants.LIMIT_PAGE + page;
                articleInfo();
            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                HomeBean bean = (HomeBean) mAdapter.getData().get(position);
                int itemType =bean.getItemType();
                // Only the three news item types open the article screen; taps on any other type
                // do nothing.
                if (itemType == HomeBean._NEWS || itemType == HomeBean._NEWS_IMG || itemType== HomeBean._NEWS_BG){
                    Intent intent=new Intent(_mActivity, ArticleShowActivity.class);
                    intent.putExtra("id",bean.info_id);
                    startActivityZ(intent);
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();

        articleInfo();
    }

    private void articleInfo() {
        // Requires an arguments Bundle with an "action" string; the page suffix is appended
        // directly after it.
        retrofitHelper.getRequest(getArguments().getString("action") + param, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // The "list" field of the response is parsed into HomeBean items.
                List<HomeBean> list = GsonUtils.parseJsonArrayWithGson(GsonUtils.get(result, "list").toString(), HomeBean.class);
                // An empty param means refresh or first load, so the data is replaced; otherwise
                // the page is appended and only the load-more spinner is stopped.
                if (param.isEmpty()) {
                    mAdapter.setNewData(list);
                    refreshLayout.finishRefresh();
                } else {

                    mAdapter.addData(list);
                    refreshLayout.finishLoadMore();
                }

                showContent();

                // The empty layout is shown only when this page returned nothing and nothing is
                // already listed, so an empty later page keeps the existing items.
                if (list.size() <= 0 && mAdapter.getData().size() <= 0) {
                    showNoContentLyt();
                }

            }

            @Override
            public void bindPhone(String result) {
                // A failed load-more rolls page back, so the next attempt asks for the same page
                // again; a failed first load leaves page at 1.
                if (!param.isEmpty()) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void login(String result) {
                if (!param.isEmpty()) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Throwable throwable) {
                if (!param.isEmpty()) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }
}
