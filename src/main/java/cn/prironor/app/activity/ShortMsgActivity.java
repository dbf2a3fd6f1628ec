/*
 * Shows a paged list of messages fetched with the "message_list" request, with pull-to-refresh,
 * load-more, and an edit mode for selecting and deleting messages. The refresh and load-more
 * listeners set the shared page and param fields before calling msgInfo, which uses param both to
 * build the request and to decide whether results replace or extend the list. The toolbar's left
 * button switches edit mode on and off, changing the adapter type and sliding the delete bar in or
 * out. Deleting sends the selected ids and then triggers a refresh, and onResume also refreshes
 * once whenever the static Ref flag is set.
 */
package cn.prironor.app.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prironor.app.R;
import cn.prironor.app.adapter.ShortMsgAdapter;
import cn.prironor.app.bace.BaseActivity;
import cn.prironor.app.bean.MsgBean;
import cn.prironor.app.config.Constants;
import cn.prironor.app.interfaces.SelectListener;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.utils.GsonUtils;
import cn.prironor.app.utils.ToastUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.florent37.viewanimator.ViewAnimator;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class ShortMsgActivity extends BaseActivity {
    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;
    @ViewInject(R.id.checkTv)
    TextView checkTv;
    @ViewInject(R.id.delLyt)
    LinearLayout delLyt;
    @ViewInject(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.deleteTv)
    TextView deleteTv;

    /**
     * Created in initView before tabInfo runs, because tabInfo registers its listeners on this
     * adapter.
     */
    private ShortMsgAdapter mAdapter;
    /**
     * True while edit mode is on; only the toolbar button's listener flips it.
     */
    private boolean isDel = false;
    /**
     * Tracks the select-all toggle so each tap on checkTv does the opposite of the previous one.
     */
    private boolean isSelectAll = false;
    /**
     * Request suffix; empty means a first load or refresh that replaces the list, non-empty means
     * a load-more page that is appended. For example, after two load-mores page is 3 and param is
     * Constants.LIMIT_PAGE + 3.
     */
    private String param = "";
    private int page = 1;
    /**
     * Checked in onResume: when set, the list refreshes once and the flag is cleared.
     */
    public static boolean Ref = false;

    @Override
    public int initLayout() {
        return R.layout.activity_short_msg;
    }

    @Override
    protected void initView() {
        super.initView();
        setBack();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ShortMsgAdapter(new ArrayList<>());
        recyclerView.setAdapter(mAdapter);
        //刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting both fields sends msgInfo down the replace branch for page one.
                page = 1;
                param = "";
                msgInfo();
            }
        });
        //加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page number is raised before the request; the failure callbacks lower it
                // again, so a failed page 2 leaves page at 1.
                page = page + 1;
                param = Constants.LIMIT_PAGE + page;
                msgInfo();
            }
        });
        // Must follow the adapter's creation, since it attaches listeners to mAdapter.
        tabInfo();
    }

    @Override
    protected void initData() {
        super.initData();
        showLoading();
        // param is still empty here, so this first load replaces the data and ends the refresh
        // state.
        msgInfo();
    }

    private void msgInfo() {
        retrofitHelper.getRequest("message_list" + param, new HttpCallback() {

            @Override
            public void onSuccess(String data) {
                // Reads the "list" field of the response and parses it into MsgBean objects.
                List<MsgBean> list = GsonUtils.parseJsonArrayWithGson(GsonUtils.get(data, "list").toString(), MsgBean.class);
                // Uses the same param that built the request, so a refresh replaces the list and a
                // load-more appends to it.
                if (param.isEmpty()) {
                    mAdapter.setNewData(list);
                    refreshLayout.finishRefresh();
                } else {
                    mAdapter.addData(list);
                    refreshLayout.finishLoadMore();
                }
                // Content is shown first; the empty view replaces it only when this page and the
                // whole adapter are both empty, so an empty load-more page keeps the existing
                // items visible.
                showContent();
                if (list.size() <= 0 && mAdapter.getData().size() <= 0) {
                    showNoContentLyt();
                }
            }

            @Override
            public void bindPhone(String msg) {
                // Failures end both the refresh and the load-more state, and take back a page that
                // did not arrive.
                if (!param.isEmpty()) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Throwable e) {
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
            }
        });
    }

    @Event({R.id.checkTv, R.id.deleteTv})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.checkTv:
                // Flips the label, the selected state and every adapter item's selection together,
                // then records the new state.
                if (isSelectAll) {
                    checkTv.setText("ھەممىنى تاللاي");
                    checkTv.setSelected(false);
                    mAdapter.isSelect(false);
                    isSelectAll = false;
                } else {
                    checkTv.setText("ھەممىنى تاللىماي");
                    checkTv.setSelected(true);
                    mAdapter.isSelect(true);
                    isSelectAll = true;
                }
                break;
            case R.id.deleteTv:
                // Nothing happens with no selection; otherwise the delete request is sent and the
                // toolbar click is simulated, which, with isDel true, sets the adapter back to
                // type 0, collapses the bar and restores the label.
                if (mAdapter.getSelectedItem().size() > 0) {
                    delInfo();
                    uiTollBar.leftTollBar_Tv.callOnClick();
                }
                break;
        }
    }

    private void tabInfo() {
        uiTollBar.leftTollBar_Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDel) {
                    uiTollBar.leftTollBar_Tv.setText("تەھرىرلەش");
                    mAdapter.setType(0);
                    // Animates the bar's height from 50dp to 0 over 200 ms; the branch below runs
                    // the same animation the other way.
                    ViewAnimator.animate(delLyt).height(DensityUtil.dip2px(50), 0).duration(200).start();
                    isDel = false;
                } else {
                    mAdapter.setType(1);
                    ViewAnimator.animate(delLyt).height(0, DensityUtil.dip2px(50)).duration(200).start();
                    uiTollBar.leftTollBar_Tv.setText("تامام");
                    isDel = true;
                }
            }
        });
        mAdapter.setSelect(new SelectListener() {
            @Override
            public void onSelect(int count) {
                // The adapter reports the current selection count, which is shown inside the
                // delete label.
                deleteTv.setText("تاللىغاننى ئۆچۈرەي ( " + count + " )");
            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(ShortMsgActivity.this, MsgShowActivity.class);
                // Looks up the clicked item's id by adapter position and passes it as the "id"
                // extra.
                intent.putExtra("id", ((MsgBean) mAdapter.getData().get(position)).id);
                startActivityZ(intent);
            }
        });
    }

    private void delInfo() {//删除
        loadingDialog.show();
        // The selected ids are appended to the request as the id parameter, in the format that
        // selectedId returns.
        retrofitHelper.getRequest("message_dell&id=" + mAdapter.selectedId(), new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                loadingDialog.dismiss();
                // autoRefresh runs the refresh listener, which resets page and param and reloads
                // the list without the deleted items.
                refreshLayout.autoRefresh();
                ToastUtils.showToast(GsonUtils.get(data, "title").toString());
            }

            @Override
            public void bindPhone(String msg) {
                loadingDialog.dismiss();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void login(String msg) {
                loadingDialog.dismiss();
                refreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Ref) {
            // Clearing Ref after the refresh makes each setting of the flag cause only one reload.
            refreshLayout.autoRefresh();
            Ref = false;
        }
    }
}
