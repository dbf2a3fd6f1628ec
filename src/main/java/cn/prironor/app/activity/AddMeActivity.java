/*
 * Shows a paged list of users from the follow_list endpoint with their count in the title, opens a
 * user's screen on tap, and unfollows after a confirmation. page and param are shared state: param
 * is empty for the first page and holds Constants.LIMIT_PAGE plus the page number afterwards.
 * followInfo uses param both as the request suffix and to choose between replacing and appending
 * the adapter data. Unfollowing marks a row through the item's selectPosition field, and the
 * dialog handlers clear that mark.
 */
package cn.prironor.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.prironor.app.R;
import cn.prironor.app.adapter.AddMeAdapter;
import cn.prironor.app.bace.BaseActivity;
import cn.prironor.app.bean.FollowBean;
import cn.prironor.app.config.Constants;
import cn.prironor.app.dialog.WarningDialog;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.utils.GsonUtils;
import cn.prironor.app.utils.ToastUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class AddMeActivity extends BaseActivity{

    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;

    @ViewInject(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    private AddMeAdapter mAdapter;
    /**
     * Current page number; 1 stands for the first load, which sends no page parameter.
     */
    private int page = 1;
    /**
     * Suffix appended to "follow_list"; empty means first page, and then onSuccess replaces the
     * data instead of appending it.
     */
    private String param = "";

    @Override
    protected void initView() {
        super.initView();
        setBack();

        //设置列表相关
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AddMeAdapter(new ArrayList<>());
        recyclerView.setAdapter(mAdapter);

        // Refresh is enabled but the header height is zero, and only a load-more listener is set,
        // so paging is driven from the bottom of the list.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setHeaderHeight(0);

        //加载下一页
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is increased before the request; error and login callbacks take it back.
                page ++;
                // For example, a second load-more raises page from 1 to 2 and sets param to
                // LIMIT_PAGE followed by "2".
                param = Constants.LIMIT_PAGE + page;
                followInfo();
            }
        });

        //列表点击
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes the adapter's current data, so the tapped item's user_id
                // becomes the "id" extra.
                FollowBean addMeBean = (FollowBean) mAdapter.getData().get(position);
                Intent intent = new Intent(AddMeActivity.this, AllFriendActivity.class);
                intent.putExtra("id", addMeBean.user_id);
                startActivityZ(intent);
            }
        });
        //列表子项点击
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int selectPosition) {
                FollowBean addMeBean = (FollowBean) mAdapter.getData().get(selectPosition);
                switch (view.getId()){
                    case R.id.addImg:
                        // Marks the row by storing its own position and redraws; both dialog
                        // handlers below set it back to -1.
                        addMeBean.selectPosition = selectPosition;
                        adapter.notifyDataSetChanged();
                        break;

                    case R.id.deleteTv:
                        WarningDialog warningDialog = new WarningDialog(AddMeActivity.this);
                        warningDialog.content.setText("\u0645\u06d5\u0632\u0643\u06c7\u0631 \u0626\u06c7\u0686\u06c7\u0631\u0646\u0649 \u0631\u0627\u0633\u062a\u0649\u0646\u0644\u0627 \u0626\u06c6\u0686\u06c8\u0631\u06d5\u0645\u0633\u0649\u0632\u061f");
                        warningDialog.okTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A successful unfollow reloads the list from the first page.
                                followAddInfo(addMeBean.user_id);
                                addMeBean.selectPosition = -1;
                                adapter.notifyDataSetChanged();
                                warningDialog.dismiss();
                            }
                        });
                        // Any dismissal clears the row's mark, so a cancelled delete does not
                        // leave the row marked.
                        warningDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                addMeBean.selectPosition = -1;
                                adapter.notifyDataSetChanged();
                            }
                        });
                        warningDialog.show();
                        break;
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // The first load shows the loading state; param is still empty, so the result replaces the
        // adapter data.
        showLoading();
        followInfo();
    }
    //获取信息
    private void followInfo() {
        retrofitHelper.getRequest("follow_list" + param, new HttpCallback() {
            @Override
            public void onSuccess(String vx) {
                // The "list" array is turned back into JSON text and parsed into FollowBean items.
                List<FollowBean> addMeBeans = GsonUtils.parseJsonArrayWithGson(GsonUtils.get(vx, "list").toString(), FollowBean.class);
                if (param.isEmpty()){
                    mAdapter.setNewData(addMeBeans);
                }else{
                    mAdapter.addData(addMeBeans);
                }
                // The count in the title is the total number of rows loaded so far, so it grows as
                // pages are appended.
                uiTollBar.title.setText("\u0626\u06d5\u06af\u06d5\u0634\u0643\u06d5\u0646\u0644\u0649\u0631\u0649\u0645 (" + mAdapter.getData().size() + ") ");
                refreshLayout.finishLoadMore();
                showContent();
                // The empty view shows only when both this response and the whole list are empty,
                // so an empty later page keeps the loaded rows on screen.
                if (addMeBeans.size() <= 0 && mAdapter.getData().size() <= 0){
                    showNoContentLyt();
                }
            }
            @Override
            public void login(String vx) {
                // page is lowered only when param is set, because only load-more raised it; the
                // first load keeps page at 1.
                if (!param.isEmpty()) page--;
                refreshLayout.finishLoadMore();
            }
            @Override
            public void bindPhone(String vx) {
                if (!param.isEmpty()) page--;
                refreshLayout.finishLoadMore();
            }
            @Override
            public void onError(Throwable e) {
                if (!param.isEmpty()) page--;
                refreshLayout.finishLoadMore();
                showContent();
            }
        });
    }
    //取消关注
    private void followAddInfo(String id) {
        // Login, bind-phone and error outcomes are ignored here, so the list and its marks stay as
        // they were.
        retrofitHelper.getRequest("follow_dell&user_id=" + id, new HttpCallback() {
            @Override
            public void onSuccess(String vx) {
                page = 1;
                param = "";
                followInfo();
                ToastUtils.showToast(GsonUtils.get(vx, "title").toString());
            }
            @Override
            public void login(String vx) {}
            @Override
            public void bindPhone(String vx) {}
            @Override
            public void onError(Throwable e) {}
        });
    }

    @Override
    public int initLayout() {
        return R.layout.activity_add_me;
    }
}
