/*
 * Shows the order named by Constants.ORDER_ID after payment, with its title and amount on top and
 * a paged product list below. initData fetches the first page. Load-more increments page, builds
 * the param suffix and fetches again, and the reply either replaces or appends the list depending
 * on whether param is empty. A scroll listener fades in the toolbar and swaps the status bar and
 * toolbar colours between light and dark. finish clears the shared order id and VIP flag.
 */
package cn.prironor.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.prironor.app.R;
import cn.prironor.app.adapter.ProductAdapter;
import cn.prironor.app.bace.BaseActivity;
import cn.prironor.app.bean.GoodsBean;
import cn.prironor.app.bean.HomeBean;
import cn.prironor.app.config.Constants;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.utils.GsonUtils;
import cn.prironor.app.utils.ToastUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class PaySuccessActivity extends BaseActivity {

    @ViewInject(R.id.toolbarView)
    View toolbarView;
    @ViewInject(R.id.scrollView)
    NestedScrollView scrollView;
    @ViewInject(R.id.malNameTv)
    TextView malNameTv;
    @ViewInject(R.id.malMoneyTv)
    TextView malMoneyTv;
    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;
    @ViewInject(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    /**
     * Records which status bar style is applied, so ImmersionBar is set up again only when the
     * scroll crosses the threshold and not on every scroll event.
     */
    private boolean isDarkStatus = false;
    private ProductAdapter mAdapter;

    @Override
    public int initLayout() {
        // Runs before the layout is returned, so the page starts with a transparent status bar and
        // light status icons over the header.
        ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .statusBarDarkFont(false,0.2f)
                .statusBarColor(android.R.color.transparent)
                .keyboardEnable(true)
                .init();
        return R.layout.activity_pay_success;
    }

    @Override
    protected void initView() {
        super.initView();
        setBack();
        initStatusBar();
        uiTollBar.back.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);
        uiTollBar.title.setTextColor(Color.WHITE);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ProductAdapter(new ArrayList());
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter holds HomeBean items, and the product page opens with the item's
                // info_id passed as "id".
                HomeBean homeBean = (HomeBean) mAdapter.getData().get(position);
                Intent intent = new Intent(PaySuccessActivity.this, ProductShowActivity.class);
                intent.putExtra("id", homeBean.info_id);
                startActivityZ(intent);
            }
        });
        recyclerView.setAdapter(mAdapter);
        // A zero-height header with refresh enabled; only load-more has a listener here.
        refreshLayout.setHeaderHeight(0);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // page starts at 1, so the first load-more asks for page 2 and param becomes
                // Constants.LIMIT_PAGE followed by "2", which is appended to the order_read
                // request.
                page++;
                param = Constants.LIMIT_PAGE + page;
                orderInfo();
            }
        });
        showLoading();
    }

    private int page = 1;
    /**
     * Empty means the first load, where the reply's "info" fills the header and the list is
     * replaced; any later value appends to the list.
     */
    private String param = "";

    @Override
    protected void initData() {
        super.initData();
        orderInfo();
    }

    private void orderInfo() {
        // The order id is read from Constants at call time, so it must be set before this activity
        // starts and stays in place until finish clears it.
        retrofitHelper.getRequest("order_read&id=" + Constants.ORDER_ID + param, new HttpCallback() {
            @Override
            public void onError(Throwable throwable) {
                ToastUtils.showToast((String) GsonUtils.get(throwable.getMessage(), "title"));
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(String o) {
                List<HomeBean> list = GsonUtils.parseJsonArrayWithGson(GsonUtils.get(o, "list").toString(),
                        HomeBean.class);
                if (param.isEmpty()) {
                    GoodsBean bean = GsonUtils.parseJsonWithGson(GsonUtils.get(o, "info").toString(), GoodsBean.class);
                    malNameTv.setText(bean.title);
                    malMoneyTv.setText("¥ " + bean.pay_total);

                    mAdapter.setNewData(list);
                } else {
                    mAdapter.addData(list);
                }
                showContent();
                // Each callback ends the load-more animation, whatever the outcome.
                refreshLayout.finishLoadMore();
            }

            @Override
            public void login(String s) {
                refreshLayout.finishLoadMore();
            }

            @Override
            public void bindPhone(String s) {
                refreshLayout.finishLoadMore();
            }
        });
    }

    private void initStatusBar() {
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Alpha grows linearly with scroll over 233 dp: at density 3, 233 dp is 699 px, so
                // scrollY 350 gives about 0.5, and anything past 699 px is held at 1.
                float percent = Float.parseFloat(String.valueOf(scrollY)) / Float.parseFloat(String.valueOf(DensityUtil.dip2px(233)));
                if (percent <= 1f) {
                    toolbarView.setAlpha(percent);
                } else {
                    toolbarView.setAlpha(1f);
                }
                // Past 220 dp the status bar gets a dark font and the back icon and title take the
                // color_333 tint, a little before the toolbar is fully opaque at 233 dp.
                if (scrollY >= DensityUtil.dip2px(220)) {
                    if (!isDarkStatus) {
                        ImmersionBar.with(PaySuccessActivity.this)
                                .fitsSystemWindows(false)
                                .statusBarDarkFont(true,0.2f)
                                .statusBarColor(android.R.color.transparent)
                                .keyboardEnable(true)
                                .init();
                        uiTollBar.back.setColorFilter(ContextCompat.getColor(PaySuccessActivity.this, R.color.color_333), PorterDuff.Mode.SRC_IN);
                        uiTollBar.title.setTextColor(getResources().getColor(R.color.color_333));
                        isDarkStatus = true;
                    }
                } else {
                    if (isDarkStatus) {
                        ImmersionBar.with(PaySuccessActivity.this)
                                .fitsSystemWindows(false)
                                .statusBarDarkFont(false,0.2f)
                                .statusBarColor(android.R.color.transparent)
                                .keyboardEnable(true)
                                .init();
                        uiTollBar.back.setColorFilter(ContextCompat.getColor(PaySuccessActivity.this, R.color.white), PorterDuff.Mode.SRC_IN);
                        uiTollBar.title.setTextColor(Color.WHITE);
                        isDarkStatus = false;
                    }
                }
            }
        });
    }

    @Event({R.id.backOrderInfo, R.id.backHome})
    private void oncilck(View view) {
        switch (view.getId()) {
            case R.id.backOrderInfo:
                // The order id is copied into the intent before finish resets Constants.ORDER_ID.
                Intent intent = new Intent(this, GoodsInfoActivity.class);
                intent.putExtra("id", Constants.ORDER_ID);
                startActivityZ(intent);
                finish();
                break;
            case R.id.backHome:
                intent = new Intent(this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK removes the activities already in the task, so
                // MainActivity becomes its only screen and back does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivityZ(intent);
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs whenever finish is called, including from both buttons above, so a later screen
        // does not see this order's id or VIP flag.
        Constants.ORDER_ID = "";
        Constants.IS_Vip = false;
    }
}
