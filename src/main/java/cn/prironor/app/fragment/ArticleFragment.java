/*
 * Lists one category's articles in a RecyclerView with pull-to-refresh and paged load-more, plus a
 * banner header filled from the "slider" array of first-page answers. The request path is built
 * from the fragment arguments "action" and "catId" plus a page suffix held in param. An empty
 * param marks a first or refreshed page, which replaces the list and rebuilds the banner; a
 * non-empty param appends to the list. Tapping a news item opens ArticleShowActivity with its
 * info_id.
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
import cn.prironor.app.adapter.UltraPagerAdapter;
import cn.prironor.app.bace.BaseFragment;
import cn.prironor.app.bean.HomeBean;
import cn.prironor.app.bean.SliderBean;
import cn.prironor.app.config.Constants;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.utils.GsonUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tmall.ultraviewpager.UltraViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class ArticleFragment extends BaseFragment {
    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;
    @ViewInject(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    private HomeAdapter mAdapter;
    private List<HomeBean> newsList = new ArrayList<>();
    /**
     * Page number most recently requested; the first load is page 1.
     */
    private int page = 1;
    /**
     * Page suffix added to the request path; an empty value means the first page.
     */
    private String param = "";
    private UltraViewPager bannerPager;

    @Override
    protected void initView() {
        super.initView();
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        mAdapter = new HomeAdapter(newsList);

        // The header holding the banner pager is set on the adapter once, so it stays above the
        // items across refreshes.
        View headerView = getLayoutInflater().inflate(R.layout.news_headr_item, null);
        bannerPager = headerView.findViewById(R.id.bannerPager);
        mAdapter.setHeaderView(headerView);
        recyclerView.setAdapter(mAdapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Refresh resets paging so that the success branch replaces the list rather than
                // appending to it.
                page = 1;
                param = "";
                articalInfo();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Pre-increment: the first load-more sends Constants.LIMIT_PAGE followed by 2, and
                // the next sends it followed by 3.
                param = Constants.LIMIT_PAGE + ++page;
                articalInfo();
            }
        });

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                HomeBean bean = mAdapter.getData().get(position);
                // Only the three news item types open the article; a tap on any other type does
                // nothing.
                switch (bean.getItemType()) {
                    case HomeBean._NEWS:
                    case HomeBean._NEWS_IMG:
                    case HomeBean._NEWS_BG:
                        Intent intent = new Intent(_mActivity, ArticleShowActivity.class);
                        intent.putExtra("id", bean.info_id);
                        startActivityZ(intent);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        articalInfo();
    }

    private void articalInfo() {
        Bundle bundle = getArguments();
        String catId = "";
        if (bundle != null) {
            // With action "x" and catId "12", the first request path is "x&cat_id=12"; later pages
            // add the LIMIT_PAGE suffix to it.
            catId = "&cat_id=" + bundle.getString("catId", "");
        }
        retrofitHelper.getRequest(bundle.getString("action", "") + catId + param, new HttpCallback() {
            @Override
            public void onSuccess(String json) {
                List<HomeBean> newsItems = GsonUtils.parseJsonArrayWithGson(GsonUtils.get(json, "list").toString(), HomeBean.class);
                if (param.isEmpty()) {
                    // The banner is rebuilt only on first-page answers, and only when "slider" is
                    // present; otherwise the previous banner stays.
                    JSONArray sliderArr = ((JSONArray) GsonUtils.get(json, "slider"));
                    if (sliderArr != null) {
                        topSlider(sliderArr);
                    }
                    mAdapter.setNewData(newsItems);
                    refreshLayout.finishRefresh();
                } else {
                    mAdapter.addData(newsItems);
                    refreshLayout.finishLoadMore();
                }
                showContent();
            }

            @Override
            public void login(String msg) {
                // A failed load-more takes page back by one, so the next attempt asks for the same
                // page again. A failed refresh leaves page at 1. Both finish calls run because
                // either gesture may be in progress.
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
            public void onError(Throwable throwable) {
                if (!param.isEmpty()) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    private void topSlider(JSONArray sliderArr) {
        List<SliderBean> sliderBeans = new ArrayList<>();
        for (int i = 0; i < sliderArr.length(); i++) {
            JSONObject jsonObject = sliderArr.optJSONObject(i);
            SliderBean sliderBean = new SliderBean();
            sliderBean.id = jsonObject.optString("info_id");
            sliderBean.title = jsonObject.optString("title");
            sliderBean.type = jsonObject.optString("type");
            sliderBean.is_free = jsonObject.optString("is_free");
            JSONArray thumbArr = jsonObject.optJSONArray("thumb");
            // Each thumb overwrites the one before it, so the slide keeps the last entry of its
            // thumb array.
            for (int j = 0; j < thumbArr.length(); j++) {
                sliderBean.thumb = thumbArr.optString(j);
            }
            sliderBeans.add(sliderBean);
        }
        bannerPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
        UltraPagerAdapter adapter = new UltraPagerAdapter(sliderBeans);
        bannerPager.setAdapter(adapter);
        // The banner does not wrap past the last slide, and it advances automatically every 2000
        // ms.
        bannerPager.setInfiniteLoop(false);
        bannerPager.setAutoScroll(2000);
    }

    @Override
    protected int initLayout() {
        return R.layout.fragment_home;
    }
}
