/*
 * Drives the home feed for one category. It requests an article list from the server, reads a
 * slider array on first-page responses, shows the slider as a banner header in the RecyclerView,
 * and fills a multi-type HomeAdapter. Refresh, load-more, initData and onRequest all go through
 * homeInfo, and the listeners and response callbacks share page and param. After every successful
 * response, the adapter's data list is passed with catID to the stored ElanBean. Taps open the
 * article, product, short-video or user screen, or post an audio MessageEvent on EventBus.
 */
package cn.prironor.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.prironor.app.R;
import cn.prironor.app.activity.AllFriendActivity;
import cn.prironor.app.activity.ArticleShowActivity;
import cn.prironor.app.activity.ProductShowActivity;
import cn.prironor.app.activity.VideoShowActivity;
import cn.prironor.app.adapter.HomeAdapter;
import cn.prironor.app.adapter.UltraPagerAdapter;
import cn.prironor.app.audio.player.MessageEvent;
import cn.prironor.app.bace.BaseFragment;
import cn.prironor.app.bean.ElanBean;
import cn.prironor.app.bean.HomeBean;
import cn.prironor.app.bean.SliderBean;
import cn.prironor.app.config.Constants;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.utils.GsonUtils;
import cn.prironor.app.utils.SpElanInfo;
import cn.prironor.app.utils.SpUserInfo;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tmall.ultraviewpager.UltraViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class HomeFragment extends BaseFragment {

    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;
    @ViewInject(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    /**
     * Assigned only when a first-page response carries sliders; topSlider relies on it being set
     * just before it runs.
     */
    private UltraViewPager bannerPager;
    /**
     * Backing list given to the adapter when it is built; later updates go through setNewData and
     * addData.
     */
    private List<HomeBean> newsList = new ArrayList<>();
    public HomeAdapter mAdapter;
    /**
     * Category id from the "catId" argument. It is read once in initView and sent as cat_id on
     * every request.
     */
    private String catID = "";
    private int page = 1;
    private String param = "";

    @Override
    protected int initLayout() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView() {
        super.initView();
        Bundle mBundle = getArguments();
        // Arguments must be set before the view is created, because they are read here with no
        // null check.
        catID = mBundle.getString("catId", "");
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        mAdapter = new HomeAdapter(newsList);
        recyclerView.setAdapter(mAdapter);

        //下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                page = 1;
                param = "";
                homeInfo();
            }
        });
        //加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                page++;
                param = Constants.LIMIT_PAGE + page;
                homeInfo();
            }
        });

        //列表点击事件
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                HomeBean bean = mAdapter.getData().get(position);
                Intent intent;
                // Item types map to screens. The three news types open the article page, _PRODUCT
                // and _MALLL_BG open the product page, both audio types post an event instead of
                // navigating, and _ELAN does nothing, as does any type not listed.
                switch (bean.getItemType()) {
                    //文章
                    case HomeBean._NEWS:
                    case HomeBean._NEWS_IMG:
                    case HomeBean._NEWS_BG:
                        intent = new Intent(_mActivity, ArticleShowActivity.class);
                        intent.putExtra("id", bean.info_id);
                        startActivityZ(intent);
                        break;
                    //商品
                    case HomeBean._PRODUCT:
                    case HomeBean._MALLL_BG:
                        intent = new Intent(_mActivity, ProductShowActivity.class);
                        intent.putExtra("id", bean.info_id);
                        startActivityZ(intent);
                        break;
                    case HomeBean._ELAN:
                        break;
                    //音频：发送消息事件
                    case HomeBean._AUDIO:
                    case HomeBean._AUDIO_SINGLE:
                        MessageEvent event = new MessageEvent();
                        event.setMessage("audio");
                        event.id = bean.info_id;
                        // The event carries the message "audio" and the item's info_id. This
                        // fragment plays nothing itself; it only posts to the default EventBus.
                        EventBus.getDefault().post(event);
                        break;
                }
            }
        });
        //列表子项点击事件
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                HomeBean bean = mAdapter.getData().get(position);
                Intent intent;
                switch (view.getId()) {
                    //用户信息
                    case R.id.userInfoLyt:
                        // Viewing a user needs a login token. With an empty token the login screen
                        // opens and no profile is shown.
                        if (SpUserInfo.getToken().isEmpty()){
                            startLogin();
                            return;
                        }
                        intent = new Intent(_mActivity, AllFriendActivity.class);
                        intent.putExtra("id", bean.user_id);
                        startActivityZ(intent);
                        break;
                    //短视频
                    case R.id.videoImageBox:
                        intent = new Intent(_mActivity, VideoShowActivity.class);
                        intent.putExtra("id", bean.info_id);
                        // Falls back to an empty string when the item has no thumbnails, so an
                        // empty thumb list does not cause an index error.
                        intent.putExtra("img",bean.thumb.size() > 0 ? bean.thumb.get(0) : "");
                        startActivityZ(intent);
                        break;
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        homeInfo();
    }

    /**
     * 获取首页列表信息
     */
    private void homeInfo() {
        // Constants.isPhoneType picks between two list endpoints; both get the same cat_id and
        // paging suffix.
        String url = Constants.isPhoneType ? "article_item_list":"article_info_home";
        retrofitHelper.getRequest(url+"&cat_id="+catID+param, new HttpCallback() {
            @Override
            public void onSuccess(String res) {
                List<HomeBean> list = GsonUtils.parseJsonArrayWithGson(GsonUtils.get(res, "list").toString(), HomeBean.class);
                if (param.isEmpty()) {
                    //获取轮播图
                    JSONArray sliderArr = (JSONArray) GsonUtils.get(res, "slider");
                    // A missing or empty slider array leaves any header from an earlier refresh in
                    // place. A non-empty one inflates a new header and rebuilds the banner.
                    if (sliderArr != null && sliderArr.length() > 0) {
                        //头部轮播图
                        View headerView = getLayoutInflater().inflate(R.layout.news_headr_item, null);
                        bannerPager = headerView.findViewById(R.id.bannerPager);
                        // The header must be attached and bannerPager assigned before topSlider
                        // runs, because topSlider configures bannerPager directly.
                        mAdapter.setHeaderView(headerView);
                        topSlider(sliderArr);
                    }
                    //刷新数据
                    mAdapter.setNewData(list);
                    refreshLayout.finishRefresh();
                } else {
                    mAdapter.addData(list);
                    //加载更多
                    refreshLayout.finishLoadMore();
                }
                //在列表数据中插入广告
                List<HomeBean> homeDataList = mAdapter.getData();
                // Runs after both refresh and append, so adsElan gets the whole merged list each
                // time. The cast assumes the "elans" entry was stored as an ElanBean.
                ElanBean elanBean = (ElanBean) SpElanInfo.getBeanSp("elans");
                elanBean.adsElan(elanBean.article_category_ads, catID, homeDataList);
                showContent();
            }

            @Override
            public void bindPhone(String url) {
                // On any failure, a load-more's page increment is undone so the same page is asked
                // for next time. Both the refresh and load-more animations are stopped, since
                // either may be running.
                if (!param.isEmpty()) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void login(String url) {
                // Same rollback and cleanup as bindPhone.
                if (!param.isEmpty()) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Throwable e) {
                // Same rollback and cleanup as bindPhone, for a failed request.
                if (!param.isEmpty()) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * 顶部滑块图
     */
    private void topSlider(JSONArray sliderArr) {
        // Copies each slider JSON object into a SliderBean in array order, then hands the list to
        // a new UltraPagerAdapter with horizontal scrolling, no looping and a 2000 ms auto-scroll
        // interval.
        ArrayList<SliderBean> sliders = new ArrayList<>();
        //添加数据
        for (int i = 0; i < sliderArr.length(); i++) {
            JSONObject sliderObj = sliderArr.optJSONObject(i);
            SliderBean mSliderBean = new SliderBean();
            mSliderBean.id = sliderObj.optString("info_id");
            mSliderBean.title = sliderObj.optString("title");
            mSliderBean.type = sliderObj.optString("type");
            mSliderBean.is_free = sliderObj.optString("is_free");
            JSONArray thumbArr = sliderObj.optJSONArray("thumb");
            // Each pass overwrites thumb, so the last URL wins. Thumbs [a, b, c] leave thumb = c,
            // and an empty array leaves it unset.
            for (int ti = 0; ti < thumbArr.length(); ti++) {
                mSliderBean.thumb = thumbArr.optString(ti);
            }
            sliders.add(mSliderBean);
        }
        //设置广告轮播适配器
        bannerPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
        UltraPagerAdapter adapter = new UltraPagerAdapter(sliders);
        bannerPager.setAdapter(adapter);
        //设置是否无限滚动
        bannerPager.setInfiniteLoop(false);
        //设置自动滚动
        bannerPager.setAutoScroll(2000);
    }

    @Override
    public void onRequest() {
        // Re-fetches with the current param, so it acts as a refresh only while param is empty.
        super.onRequest();
        homeInfo();
    }

}
