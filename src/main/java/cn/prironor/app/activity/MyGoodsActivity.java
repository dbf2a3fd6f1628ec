/*
 * Lists the user's orders page by page in a pull-to-refresh RecyclerView. initData and
 * pull-to-refresh request the first page with an empty param, while load-more bumps page and sets
 * param to the page suffix; productInfo sends "order_list" plus that param and reads param again
 * when the reply arrives to decide between replacing and appending. Failed or redirected replies
 * roll page back and stop both refresh indicators.
 */
package cn.prironor.app.activity;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.prironor.app.R;
import cn.prironor.app.adapter.ProductAdapter;
import cn.prironor.app.bace.BaseActivity;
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

public class MyGoodsActivity extends BaseActivity {
    /**
     * page is the last page requested; param is empty for the first page and otherwise carries the
     * page suffix, so its emptiness marks a first-page load.
     */
    private int page = 1;
    private String param = "";
    private ProductAdapter mAdapter;
    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;
    @ViewInject(R.id.refreshLayout)
    public SmartRefreshLayout refreshLayout;

    @Override
    protected void initView() {
        super.initView();
        setBack();
        uiTollBar.title.setText("سېتىۋالغىنىم");

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ProductAdapter(new ArrayList());
        mAdapter.myGoods = true;
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                HomeBean bean = (HomeBean) mAdapter.getData().get(position);
                switch (view.getId()){

                }
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                param = "";
                productInfo();
            }
        });
        //加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // E.g. after pages 1 and 2 have loaded, load-more makes page 3 and param
                // Constants.LIMIT_PAGE followed by 3.
                page ++;
                param = Constants.LIMIT_PAGE+page;
                productInfo();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // The loading view stays until a successful reply or onError calls showContent; login and
        // bindPhone do not call it.
        showLoading();
        productInfo();
    }

    private void productInfo(){
        retrofitHelper.getRequest("order_list"+param, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                List<HomeBean> list = GsonUtils.parseJsonArrayWithGson(GsonUtils.get(result,"list").toString(),HomeBean.class);
                // Empty param means a first-page load: the list replaces the data and the refresh
                // indicator stops; otherwise the page is appended and load-more stops.
                if (param.isEmpty()) {
                    mAdapter.setNewData(list);
                    refreshLayout.finishRefresh();
                } else {
                    mAdapter.addData(list);
                    refreshLayout.finishLoadMore();
                }

                showContent();
                // The empty view appears only when both this reply and the whole adapter are
                // empty, so an empty later page leaves earlier items visible.
                if (list.size() <= 0 && mAdapter.getData().size() <= 0) showNoContentLyt();
            }

            @Override
            public void login(String result) {
                // Undoes the load-more increment so the next load-more asks for the same page
                // again; a first-page failure leaves page at 1.
                if (!param.isEmpty()) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void bindPhone(String result) {
                if (!param.isEmpty()) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Throwable ex) {
                if (!param.isEmpty()) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                showContent();
            }
        });
    }

    @Override
    public int initLayout() {
        return R.layout.activity_product;
    }
}
