/*
 * Shows a paged list of HomeBean items fetched from a URL built from the fragment's "action"
 * argument, with pull-to-refresh and load-more. page and param hold the shared paging state. A
 * refresh resets page to 1 and clears param; load-more raises page and sets param to
 * Constants.LIMIT_PAGE plus that number. productInfo appends param to the action, and its success
 * callback checks whether param is empty to decide between replacing and appending. Tapping an
 * item opens ProductShowActivity with the item's info_id.
 */
package cn.prironor.app.fragment;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.prironor.app.R;
import cn.prironor.app.activity.ProductShowActivity;
import cn.prironor.app.adapter.ProductAdapter;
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

public class ProductFragment extends BaseFragment {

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
    public ProductAdapter mAdapter;
    private int page = 1;
    /**
     * Empty means the first page. onSuccess and the failure callbacks all branch on this value, so
     * it must be set before productInfo runs.
     */
    private String param = "";

    @Override
    protected void initView() {
        super.initView();
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        // Starts empty; rows arrive only through productInfo's success callback.
        mAdapter = new ProductAdapter(new ArrayList<>());
        recyclerView.setAdapter(mAdapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                param = "";
                productInfo();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // page is raised before the request, and the failure callbacks lower it again.
                // Example: at page 1, load-more makes page 2 and param LIMIT_PAGE + "2". If that
                // request fails, page returns to 1, so the next load-more asks for page 2 again.
                page++;
                param = Constants.LIMIT_PAGE + page;
                productInfo();
            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the adapter's current data, which holds the HomeBean items set
                // or added in onSuccess.
                HomeBean bean = (HomeBean) mAdapter.getData().get(position);
                Intent intent = new Intent(_mActivity, ProductShowActivity.class);
                intent.putExtra("id", bean.info_id);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // The first load runs with page 1 and an empty param, so onSuccess replaces the list.
        productInfo();
    }

    private void productInfo() {
        // The URL is the action argument followed by param; on the first page nothing is appended.
        retrofitHelper.getRequest(getArguments().getString("action") + param, new HttpCallback() {
            @Override
            public void bindPhone(String msg) {
                // bindPhone, login and onError finish both indicators and take back a page that
                // did not arrive.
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

            @Override
            public void onSuccess(String json) {
                // Parses the "list" field of the response into HomeBean items.
                List<HomeBean> mList = GsonUtils.parseJsonArrayWithGson(GsonUtils.get(json, "list").toString(), HomeBean.class);
                if (param.isEmpty()) {
                    mAdapter.setNewData(mList);
                    refreshLayout.finishRefresh();
                } else {
                    mAdapter.addData(mList);
                    refreshLayout.finishLoadMore();
                }
                showContent();
                // The empty-state layout appears only when this response had no items and the
                // adapter holds none either. An empty later page leaves the existing rows visible.
                if (mList.size() <= 0 && mAdapter.getData().size() <= 0) {
                    showNoContentLyt();
                }
            }

            @Override
            public void onError(Throwable ex) {
                if (!param.isEmpty()) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }
}
