/*
 * Shows a two-column grid of video items from the endpoint named by the "action" argument,
 * filtered by the "catId" argument, with pull-to-refresh and load-more. Refresh, load-more and
 * initData all call videoInfo. The shared fields page and param decide whether a response replaces
 * or extends the adapter's data, and whether a failed request rolls page back. Tapping a card
 * opens the horizontal video player screen for its info_id, and tapping the author area opens that
 * user's page once logged in.
 */
package cn.prironor.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.prironor.app.R;
import cn.prironor.app.activity.AllFriendActivity;
import cn.prironor.app.activity.HorizontalVideoShowActivity;
import cn.prironor.app.adapter.HorizontalVideoAdapter;
import cn.prironor.app.bace.BaseFragment;
import cn.prironor.app.bean.HomeBean;
import cn.prironor.app.config.Constants;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.utils.GsonUtils;
import cn.prironor.app.utils.SpUserInfo;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;

/**
 * 横版视频
 */
public class HorizontalVideoFragment extends BaseFragment {

    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;
    @ViewInject(R.id.refreshLayout)
    public SmartRefreshLayout refreshLayout;
    public HorizontalVideoAdapter mAdapter;
    /**
     * Last page requested. Load-more increments it before the request, and the failure callbacks
     * decrement it again.
     */
    private int page = 1;
    /**
     * Empty for a refresh; otherwise the page suffix built from Constants.LIMIT_PAGE and page.
     */
    private String param = "";

    @Override
    protected int initLayout() {
        return R.layout.fragment_video;
    }

    @Override
    protected void initView() {
        super.initView();
        // 13 dp converted to pixels for the screen density and applied as left and right padding
        // only, framing the two-column grid.
        int padding = DensityUtil.dip2px(13);
        recyclerView.setPadding(padding, 0, padding, 0);
        recyclerView.setLayoutManager(new GridLayoutManager(_mActivity, 2));
        mAdapter = new HorizontalVideoAdapter(new ArrayList<>());
        mAdapter.isHorizontalVideo = false;
        recyclerView.setAdapter(mAdapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                page = 1;
                param = "";
                videoInfo();
            }
        });
        //加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                page++;
                param = Constants.LIMIT_PAGE + page;
                videoInfo();
            }
        });

        //列表点击事件
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The cast holds because the adapter's data only ever comes from videoInfo's
                // parsed HomeBean list.
                HomeBean bean = (HomeBean) mAdapter.getData().get(position);
                Intent intent = new Intent(_mActivity, HorizontalVideoShowActivity.class);
                intent.putExtra("id", bean.info_id);
                startActivityZ(intent);
            }
        });
        //列表子项点击事件
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                HomeBean bean = (HomeBean) mAdapter.getData().get(position);
                if (view.getId() == R.id.userInfoLyt) {
                    // An empty token sends the user to login and skips the profile screen.
                    if (SpUserInfo.getToken().isEmpty()){
                        startLogin();
                        return;
                    }
                    Intent intent = new Intent(_mActivity, AllFriendActivity.class);
                    intent.putExtra("id", bean.user_id);
                    startActivityZ(intent);
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        videoInfo();
    }

    private void videoInfo(){
        Bundle mBundle = getArguments();
        String catId = "";
        if (mBundle != null){
            catId = mBundle.getString("catId", "");
            // The cat_id parameter is appended whenever arguments exist, even when the id is
            // empty.
            catId = "&cat_id=" + catId;
        }
        String url = getArguments().getString("action");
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
                // The no-content layout replaces showContent only when both the new page and the
                // adapter are empty, for example a refresh that returns zero items. An empty
                // load-more leaves the existing cards on screen.
                if (list.size() <= 0 && mAdapter.getData().size() <= 0) {
                    showNoContentLyt();
                }
            }

            @Override
            public void bindPhone(String url) {
                // Undoes the load-more increment. Example: a failed request for page 4 returns
                // page to 3, so the next load-more asks for 4 again. Both indicators are finished
                // because either gesture may have started the call.
                if (!param.isEmpty()) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void login(String url) {
                // Same rollback and indicator cleanup as bindPhone.
                if (!param.isEmpty()) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Throwable e) {
                // Same rollback on failure, keeping page in step with the cards already loaded.
                if (!param.isEmpty()) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }
}
