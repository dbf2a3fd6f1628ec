/*
 * Shows one category's audio items in a three-column grid, with pull-to-refresh and paged
 * load-more. It builds the request path the same way as the article list: the arguments "action"
 * and "catId", plus a page suffix held in param. A tap plays nothing here; it hands the item to
 * EventBus subscribers through a MessageEvent. When the first answer is empty and the list holds
 * nothing, the content view gives way to the empty layout.
 */
package cn.prironor.app.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.prironor.app.R;
import cn.prironor.app.adapter.AudioAdapter;
import cn.prironor.app.audio.player.MessageEvent;
import cn.prironor.app.bace.BaseFragment;
import cn.prironor.app.bean.AudioBean;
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

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;

public class AudioFragment extends BaseFragment {
    /**
     * The adapter and the refresh layout are public, so code outside this class can reach the list
     * and its refresh state.
     */
    public  AudioAdapter mAdapter;
    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;
    @ViewInject(R.id.refreshLayout)
    public SmartRefreshLayout refreshLayout;
    private int page = 1;
    private String param = "";

    @Override
    protected void initView() {
        super.initView();
        // 16 dp of side padding, converted to pixels for the current screen density.
        int padd = DensityUtil.dip2px(16);
        recyclerView.setPadding(padd,0,padd,0);
        recyclerView.setLayoutManager(new GridLayoutManager(_mActivity,3,GridLayoutManager.VERTICAL,false));
        // Right-to-left direction makes the grid fill each row from the right, so the first item
        // sits in the right-hand column.
        recyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        mAdapter = new AudioAdapter(new ArrayList<AudioBean>());
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AudioBean bean = (AudioBean) mAdapter.getData().get(position);
                // Posts an "audio" MessageEvent carrying the item's info_id to the default EventBus.
                MessageEvent messageEvent=new MessageEvent();
                messageEvent.setMessage("audio");
                messageEvent.id=bean.info_id;
                EventBus.getDefault().post(messageEvent);

            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                page=1;
                param="";
                audioInfo();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // page goes from 1 to 2 before the first load-more request is built.
                param = Constants.LIMIT_PAGE + ++page;
                audioInfo();
            }
        });

    }

    @Override
    protected void initData() {
        super.initData();
        audioInfo();
    }

    private void audioInfo() {
        Bundle bundle = getArguments();
        String catId = "";
        if (bundle != null) {
            catId = "&cat_id=" + bundle.getString("catId", "");
        }
        retrofitHelper.getRequest(bundle.getString("action", "") + catId + param, new HttpCallback() {
            @Override
            public void onSuccess(String json) {
                List<AudioBean> list = GsonUtils.parseJsonArrayWithGson(GsonUtils.get(json, "list").toString(), AudioBean.class);
                // An empty param means a first or refreshed page, which replaces the data;
                // otherwise the new items are appended.
                if (param.isEmpty()) {
                    mAdapter.setNewData(list);
                    refreshLayout.finishRefresh();
                } else {
                    mAdapter.addData(list);
                    refreshLayout.finishLoadMore();
                }
                showContent();
                // This runs after setNewData or addData, so the empty layout shows only when the
                // adapter holds nothing at all, such as a first page with zero items. An empty
                // later page keeps the existing list on screen.
                if (list.size() <= 0 && mAdapter.getData().size() <= 0) {
                    showNoContentLyt();
                }
            }

            @Override
            public void bindPhone(String msg) {
                // On any failure, a load-more gives its page number back so that a retry asks for
                // the same page. Both finish calls are made because either gesture may be running.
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
            public void onError(Throwable throwable) {
                if (!param.isEmpty()) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    protected int initLayout() {
        return R.layout.fragment_home;
    }
}
