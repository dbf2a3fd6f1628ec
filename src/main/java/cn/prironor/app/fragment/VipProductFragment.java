/*
 * Shows a paged product list with pull-to-refresh and load-more, plus a banner and a horizontal
 * category row that appear only when a first-page response carries them. initView reads the
 * arguments and wires the listeners, and initData, every refresh and every load-more all call
 * productInfo. productInfo requests action+param and either replaces the list (param empty, first
 * page) or appends to it. The page and param fields are the shared paging state: refresh resets
 * them, load-more advances them, and a failed load-more steps page back. Tapping a product opens
 * its detail screen by info_id, and tapping a category opens another screen filtered by cat_id.
 */
package cn.prironor.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.prironor.app.R;
import cn.prironor.app.activity.ProductShowActivity;
import cn.prironor.app.activity.VipProductActivity;
import cn.prironor.app.adapter.ProductAdapter;
import cn.prironor.app.adapter.UltraPagerAdapter;
import cn.prironor.app.bace.BaseFragment;
import cn.prironor.app.bean.ElanBean;
import cn.prironor.app.bean.HomeBean;
import cn.prironor.app.bean.SliderBean;
import cn.prironor.app.config.Constants;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.utils.GlideUtils;
import cn.prironor.app.utils.GsonUtils;
import cn.prironor.app.utils.SpElanInfo;
import cn.prironor.app.widget.UIToolBarLyt;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tmall.ultraviewpager.UltraViewPager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class VipProductFragment extends BaseFragment {

    @ViewInject(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * Toolbar whose back button finishes the host activity; it is hidden when the noTab argument
     * is true.
     */
    @ViewInject(R.id.uiTollBar)
    UIToolBarLyt uiTollBar;
    /**
     * Initial backing list for mAdapter; later responses replace or extend the adapter's data, so
     * rows are read through mAdapter.getData() rather than this field.
     */
    private List<HomeBean> newsList = new ArrayList<>();
    private ProductAdapter mAdapter;
    /**
     * 1-based number of the last page requested; load-more increments it before the request, and
     * the failure callbacks decrement it again so the same page is retried.
     */
    private int page = 1;
    /**
     * Query suffix appended to action; empty means a first page, and productInfo uses that
     * emptiness to choose between replacing and appending rows.
     */
    private String param = "";
    /**
     * Request path prefix, overridden by the "action" argument, for example the
     * "mall_list&cat_id=" string plus an id that a category tap puts in its intent.
     */
    private String action = "mall_list";

    /**
     * Reads the noTab and action arguments and installs the list adapter, the refresh and
     * load-more listeners and the product click handler; productInfo builds its path from action,
     * so action must be set before the first request.
     */
    @Override
    protected void initView() {
        super.initView();
        // The loading state is cleared by showContent in every callback of productInfo.
        showLoading();
        Bundle bundle = getArguments();
        // noTab defaults to false, so the toolbar stays visible unless a caller sets it.
        boolean noTab = bundle.getBoolean("noTab", false);
        if (noTab == true){
            uiTollBar.setVisibility(View.GONE);
        }
        uiTollBar.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _mActivity.finish();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        mAdapter = new ProductAdapter(newsList);

        // A null argument keeps the default "mall_list" path.
        String actionArg = bundle.getString("action");
        if (actionArg != null){
            action = actionArg;
        }

        recyclerView.setAdapter(mAdapter);

        //--下拉刷新 上拉加载
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh restarts at page 1 with an empty param, which productInfo treats as a
                // first page, so the list is replaced.
                page = 1;
                param = "";
                productInfo();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Worked example: after the first page, page becomes 2 and param becomes
                // Constants.LIMIT_PAGE followed by "2", so the request path is action plus that
                // suffix.
                page++;
                param = Constants.LIMIT_PAGE+page;
                productInfo();
            }
        });
        //--点击商品
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads from the adapter's current data rather than newsList, so the position
                // matches the rows shown after reloads.
                HomeBean homeBean = (HomeBean) mAdapter.getData().get(position);
                Intent intent = new Intent(_mActivity, ProductShowActivity.class);
                intent.putExtra("id",homeBean.info_id);
                startActivityZ(intent);
            }
        });
    }


    /**
     * Looked up from mainView only when a first-page response carries banners or categories.
     */
    private UltraViewPager bannerPager;
    private RecyclerView categoryRecycler;
    private BaseQuickAdapter categoryAdapter;

    /**
     * Shows the tab line and the category row and installs a new adapter on each call; productInfo
     * then fills it with setNewData. The layout manager is horizontal and reversed, so the first
     * category sits at the end edge of the row.
     */
    private void categoryRecInfo(){
        mainView.findViewById(R.id.tabLine).setVisibility(View.VISIBLE);
        categoryRecycler = mainView.findViewById(R.id.tabRecycler);
        categoryRecycler.setVisibility(View.VISIBLE);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(_mActivity, LinearLayoutManager.HORIZONTAL, true));
        categoryRecycler.setVisibility(View.VISIBLE);
        categoryAdapter = new BaseQuickAdapter<SliderBean, BaseViewHolder>(R.layout.category_item) {
            @Override
            protected void convert(BaseViewHolder helper, SliderBean item) {
                View itemLyt = helper.getView(R.id.itemLyt);
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // Each cell is a quarter of the screen width, e.g. a 1080 px wide screen gives 270
                // px cells, so four fit across before the row scrolls.
                int width = dm.widthPixels/4;
                itemLyt.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
                helper.setText(R.id.titleTv,item.title);
                ImageView imageView = helper.getView(R.id.img);
                GlideUtils.load(imageView,item.thumb);
            }
        };
        categoryRecycler.setAdapter(categoryAdapter);
        categoryAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                SliderBean sliderBean = (SliderBean) categoryAdapter.getData().get(position);
                Intent intent = new Intent(_mActivity, VipProductActivity.class);
                // The category filter travels inside the action string, giving a path such as
                // "mall_list&cat_id=" plus the id; catId is sent as its own extra too.
                intent.putExtra("action","mall_list&cat_id="+sliderBean.id);
                intent.putExtra("catId",sliderBean.id);
                startActivityZ(intent);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        productInfo();
    }



    @Override
    public int initLayout() {
        return R.layout.activity_product;
    }

    /**
     * Sends one GET for action+param. On success it parses "list" into rows and, only for a first
     * page, the "ads" and "category" arrays as well, then merges ads and shows content. Each
     * failure callback ends both spinners and calls showContent, so the loading state from
     * initView is cleared on any callback.
     */
    private void productInfo(){
        retrofitHelper.getRequest(action+param, new HttpCallback() {
            @Override
            public void onSuccess(String body) {
                //--判断模块显示
                String jsonStr = GsonUtils.get(body,"list").toString();
                List<HomeBean> homes = GsonUtils.parseJsonArrayWithGson(jsonStr, HomeBean.class);
                if (param.isEmpty()){
                    String ads = GsonUtils.get(body,"ads").toString();
                    List<SliderBean> sliderBeans = GsonUtils.parseJsonArrayWithGson(ads, SliderBean.class);
                    String category = GsonUtils.get(body,"category").toString();
                    List<SliderBean> categorys = GsonUtils.parseJsonArrayWithGson(category, SliderBean.class);
                    //--轮播图
                    if (sliderBeans.size() > 0){
                        topSlider(sliderBeans);
                    }
                    //--分类
                    if (categorys.size() > 0){
                        categoryRecInfo();
                        categoryAdapter.setNewData(categorys);
                    }
                    mAdapter.setNewData(homes);
                    refreshLayout.finishRefresh();
                }else{
                    // An empty page appends nothing and leaves page advanced.
                    mAdapter.addData(homes);
                    refreshLayout.finishLoadMore();
                }
                //--广告
                List<HomeBean> dataBeans = mAdapter.getData();
                ElanBean elanBean = (ElanBean) SpElanInfo.getBeanSp("elans");
                // With no "catId" argument (the whole mall) the ads of the mall category 10003
                // are used. The ads are merged into the adapter's data list.
                elanBean.adsElan(elanBean.mall_category_ads,getArguments().getString("catId", "10003"),dataBeans);
                showContent();
            }

            @Override
            public void bindPhone(String msg) {
                // Undo the load-more increment so the next pull asks for the same page again; a
                // failed refresh leaves page at 1.
                if (!param.isEmpty()) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                showContent();
            }

            @Override
            public void login(String msg) {
                if (!param.isEmpty()) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                showContent();
            }

            @Override
            public void onError(Throwable e) {
                if (!param.isEmpty()) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                showContent();
            }
        });
    }

    /**
     * Shows the banner pager for the given slides with looping off and auto-scroll every 2000 ms;
     * each first-page response with slides installs a new adapter.
     */
    private void topSlider(List<SliderBean> sliderBeans) {
        mainView.findViewById(R.id.tabLine).setVisibility(View.VISIBLE);
        bannerPager = mainView.findViewById(R.id.bannerPager);
        bannerPager.setVisibility(View.VISIBLE);
        bannerPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
        //initialize UltraPagerAdapter, and add child view to UltraViewPager
        UltraPagerAdapter adapter = new UltraPagerAdapter(sliderBeans);
        bannerPager.setAdapter(adapter);
        bannerPager.setInfiniteLoop(false);
        //enable auto-scroll mode
        bannerPager.setAutoScroll(2000);
    }
}
