/*
 * Shows the user's saved addresses in a paged, pull-to-refresh list. When opened with a "type"
 * extra of "goods", it returns the tapped address to the caller as a result. initData loads the
 * first page, a refresh resets to page 1 and a load-more moves to the next page; all three go
 * through addressLitInfo, which shares the page and param fields with the listeners. Whether param
 * is empty decides if a response replaces the list or is appended to it, and which refresh
 * animation is finished. Tapping a child view of an item opens the edit screen, and onResume
 * triggers a reload when the shared refresh flag is set.
 */
package cn.prironor.app.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.prironor.app.R;
import cn.prironor.app.adapter.AddressListAdapter;
import cn.prironor.app.bace.BaseActivity;
import cn.prironor.app.bean.AddressBean;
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

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class AddressListActivity extends BaseActivity {
    @ViewInject(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Starts with an empty list; addressLitInfo fills it with AddressBean items, which both click
     * listeners read back by position.
     */
    private AddressListAdapter mAdapter;

    @Override
    protected void initView() {
        super.initView();
         setBack();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Setting param back to empty is what makes addressLitInfo replace the list
                // instead of appending to it.
                page = 1;
                param = "";
                addressLitInfo();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // page is raised before the request, and every failure callback lowers it again,
                // so a failed load-more retries the same page. Example: page 1 becomes 2 and param
                // becomes LIMIT_PAGE + "2"; if the request fails, page returns to 1.
                page++;
                param = Constants.LIMIT_PAGE + page;
                addressLitInfo();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AddressListAdapter(new ArrayList<>());
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
               // Unless the type extra is "goods", tapping a row does nothing.
               String action =  getIntent().getStringExtra("type");
                if(action!=null&&action.equals("goods")){
                    AddressBean bean = (AddressBean) mAdapter.getData().get(position);
                    Intent intent = new Intent();
                    // The result carries the full address, id, author and phone under these keys
                    // for the calling screen to read.
                    intent.putExtra("address",bean.full_address);
                    intent.putExtra("id",bean.id);
                    intent.putExtra("author",bean.author);
                    intent.putExtra("phone",bean.phone);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
               // A click on a child view opens AddAddressActivity in edit mode for this address's
               // id.
               AddressBean bean =  (AddressBean) mAdapter.getData().get(position);
                Intent intent = new Intent(AddressListActivity.this, AddAddressActivity.class);
                intent.putExtra("id", bean.id);
                intent.putExtra("action", "address_edit");
                startActivityForResult(intent, RESULT_OK);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        addressLitInfo();
    }

    /**
     * param is the query suffix appended to "address_list", and an empty value means the first
     * page; page counts pages starting at 1.
     */
    private String param = "";
    private int page = 1;

    private void addressLitInfo() {
        retrofitHelper.getRequest("address_list" + param, new HttpCallback() {
            @Override
            public void onSuccess(String o) {
                // The response's "list" array is parsed into AddressBean objects.
                List<AddressBean> list = GsonUtils.parseJsonArrayWithGson(GsonUtils.get(o, "list").toString(), AddressBean.class);
                if (param.isEmpty()) {
                    mAdapter.setNewData(list);
                    refreshLayout.finishRefresh();
                } else {
                    mAdapter.addData(list);
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void bindPhone(String o) {
                // Only a load-more request (non-empty param) moved page forward, so only that case
                // is undone. Both animations are finished because either one may be running.
                if (!param.isEmpty()) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void login(String o) {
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

    @Event(value = R.id.addAddressLyt)
    private void onclick(View v) {
        if (v.getId() == R.id.addAddressLyt) {
            // Opens the add screen without an id or action extra, unlike the edit path.
            startActivityFor(new Intent(AddressListActivity.this, AddAddressActivity.class), RESULT_OK);
        }
    }

    @Override
    public int initLayout() {
        return R.layout.activity_address_list;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is static and shared across screens. Clearing it after autoRefresh stops a
        // reload on every later resume, and autoRefresh fires the refresh listener, so the list
        // restarts at page 1.
        if(Constants.IS_REFRASH){
            refreshLayout.autoRefresh();
            Constants.IS_REFRASH = false;
        }  }
}
