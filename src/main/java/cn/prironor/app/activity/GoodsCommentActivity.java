/*
 * Loads a paged list of comments for the item whose id arrives in the launching intent, shown
 * through a HomeAdapter inside a load-more layout. The first request goes out from initData with
 * param empty. Each load-more sets param to Constants.LIMIT_PAGE plus the next page number and
 * repeats the same request. The callbacks share pageIndex and param with the load-more listener:
 * an empty param marks the initial load, which replaces the list, while any later load appends to
 * it.
 */
package cn.prironor.app.activity;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.prironor.app.R;
import cn.prironor.app.adapter.HomeAdapter;
import cn.prironor.app.bace.BaseActivity;
import cn.prironor.app.bean.HomeBean;
import cn.prironor.app.config.Constants;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.utils.GsonUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class GoodsCommentActivity extends BaseActivity {


    @ViewInject(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;

    private HomeAdapter mAdapter;
    private int pageIndex=1;
    /**
     * Empty until the first load-more; after that it holds the page suffix of the latest request.
     */
    private String param="";

    @Override
    protected void initView() {
        super.initView();
        setBack();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter=new HomeAdapter(new ArrayList<>());
        recyclerView.setAdapter(mAdapter);

        refreshLayout.setEnableRefresh(true);
        refreshLayout.setHeaderHeight(0f);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // The page number is raised before the request and lowered again on failure, so
                // the next load-more asks for the same page. The first load-more sends page 2.
                pageIndex++;
                param=Constants.LIMIT_PAGE+pageIndex;
                commentInfo();
            }
        });


        // The loading state is shown here, before initData sends the first request; every callback
        // except login later switches to content.
        showLoading();


    }

    @Override
    protected void initData() {
        super.initData();
        commentInfo();
    }

    private void commentInfo(){
        // The request path appends the intent's id and then the page suffix, which is an empty
        // string on the first call.
        retrofitHelper.getRequest("mall_comment_list&id="+getIntent().getStringExtra("id") + param, new HttpCallback() {
            @Override
            public void onSuccess(String data) {

                List<HomeBean> list = GsonUtils.parseJsonArrayWithGson(GsonUtils.get(data,"list").toString(), HomeBean.class);

                // The initial load replaces the adapter data; later pages are added after the
                // existing rows.
                if(param.isEmpty()){
                    mAdapter.setNewData(list);
                }else {
                    mAdapter.addData(list);
                }

                showContent();
                // Every callback ends the load-more animation so the footer can trigger another
                // load.
                refreshLayout.finishLoadMore();
            }

            @Override
            public void bindPhone(String code) {
                // The counter is lowered only for a load-more request, so a failed initial load
                // leaves pageIndex at 1.
                if (!param.isEmpty()) pageIndex--;
                showContent();
                refreshLayout.finishLoadMore();

            }

            @Override
            public void login(String code) {
                if (!param.isEmpty()) pageIndex--;
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Throwable ex) {
                if (!param.isEmpty()) pageIndex--;
                showContent();
                refreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    public int initLayout() {
        return R.layout.activity_goods_comment;
    }
}
