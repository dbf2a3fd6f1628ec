/*
 * Shows one product fetched by the "id" intent extra: initView sets up a transparent status bar
 * and empty lists, then initData sends the product request, and its callback fills the banner,
 * service grid, parameter tables, option sections, comments and content. Choosing an option looks
 * up the displayed price in paramsPrice. On buy, the values in paramsList and the quantity in
 * buyProductSize are sent to PlaceOrderActivity. Scrolling fades the toolbar in and swaps the
 * status bar and toolbar colors past 340dp. Every click goes through one annotated handler, whose
 * share, favorite and call branches do nothing until info is set.
 */
package cn.prironor.app.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prironor.app.R;
import cn.prironor.app.adapter.HomeAdapter;
import cn.prironor.app.adapter.NewsContentAdapter;
import cn.prironor.app.adapter.ParamsSectionAdapter;
import cn.prironor.app.adapter.UltraPicAdapter;
import cn.prironor.app.bace.BaseActivity;
import cn.prironor.app.bean.HomeBean;
import cn.prironor.app.bean.ParamsBean;
import cn.prironor.app.bean.ProductContentBean;
import cn.prironor.app.bean.SliderBean;
import cn.prironor.app.dialog.ShareDialog;
import cn.prironor.app.interfaces.InputListener;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.utils.GsonUtils;
import cn.prironor.app.utils.PermissionUtils;
import cn.prironor.app.utils.ToastUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.tmall.ultraviewpager.UltraViewPager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class ProductShowActivity extends BaseActivity {

    @ViewInject(R.id.ultraViewpager)
    UltraViewPager bannerPager;
    @ViewInject(R.id.toolBarView)
    View toolBarView;
    @ViewInject(R.id.favImg)
    ImageView favImg;
    @ViewInject(R.id.nestedScrollView)
    NestedScrollView scrollView;
    @ViewInject(R.id.titleTv)
    TextView titleTv;
    @ViewInject(R.id.moneyTv)
    TextView moneyTv;
    @ViewInject(R.id.orgPriceTv)
    TextView orgPriceTv;
    @ViewInject(R.id.orgPriceLyt)
    FrameLayout orgPriceLyt;
    @ViewInject(R.id.topParamsRec)
    RecyclerView topParamsRec;
    @ViewInject(R.id.serveRec)
    RecyclerView serveRec;
    @ViewInject(R.id.commentRec)
    RecyclerView commentRec;
    @ViewInject(R.id.commentLyt)
    LinearLayout commentLyt;
    @ViewInject(R.id.contentRec)
    RecyclerView contentRec;
    @ViewInject(R.id.paramsLyt)
    LinearLayout paramsLyt;
    @ViewInject(R.id.buyProductTv)
    TextView buyProductTv;

    /**
     * Product from the last successful request; it stays null until then, and the click handlers
     * check it before use.
     */
    private ProductContentBean info;
    /**
     * Price rows matched by option value when an option is picked; null until loaded, which the
     * listener checks.
     */
    private List<ParamsBean> paramsPrice;

    /**
     * Records which status bar style is applied, so the scroll listener re-inits ImmersionBar only
     * when the 340dp line is crossed, not on every scroll event.
     */
    private boolean isDarkStatus = false;
    private HomeAdapter commentAdapter;
    private NewsContentAdapter contentAdapter;

    /**
     * Order quantity; it starts at 1 and the minus button never takes it below 1.
     */
    private int buyProductSize = 1;
    /**
     * One list instance handed to every ParamsSectionAdapter and read on buy; this activity never
     * adds to it itself, so its contents come only from the adapters it is given to.
     */
    private List<ParamsBean> paramsList = new ArrayList<>();

    @Override
    public int initLayout() {
        return R.layout.activity_product_show;
    }

    @Override
    protected void initView() {
        super.initView();
        // Loading stays up until the product request ends in showContent, from either onSuccess or
        // onError.
        showLoading();
        // The layout draws behind a transparent status bar with light icons, matching the white
        // back arrow set in initStatusBar; the scroll listener later switches the font to dark.
        ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .statusBarDarkFont(false, 0.2f)
                .statusBarColor(android.R.color.transparent)
                .keyboardEnable(true)
                .init();

        setBack();

        // Services lay out three per row; the other lists are vertical.
        serveRec.setLayoutManager(new GridLayoutManager(this, 3));
        commentRec.setLayoutManager(new LinearLayoutManager(this));
        topParamsRec.setLayoutManager(new LinearLayoutManager(this));
        contentRec.setLayoutManager(new LinearLayoutManager(this));

        // The comment and content adapters start empty and are kept in fields so the request
        // callback can swap data in with setNewData.
        commentAdapter = new HomeAdapter(new ArrayList<>());
        commentRec.setAdapter(commentAdapter);
        contentAdapter = new NewsContentAdapter(new ArrayList<>());
        // Set before any data reaches the adapter.
        contentAdapter.isGoods = true;
        contentRec.setAdapter(contentAdapter);
    }

    @Override
    protected void initData() {
        super.initData();
        productInfo();
        // Called right after the request is sent, not when it returns, so the scroll effect works
        // on the still-empty layout.
        initStatusBar();
    }

    private void productInfo() {
        // The id extra is appended as a query parameter; by string concatenation, a missing extra
        // gives "id=null".
        retrofitHelper.getRequest("mall_show&id=" + getIntent().getStringExtra("id"), new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                ProductContentBean bean = GsonUtils.parseJsonWithGson(result, ProductContentBean.class);
                info = bean.info;

                titleTv.setText(info.title);
                // A collection_status of "1" shows the filled icon; any other value shows the
                // empty one.
                favImg.setImageResource(info.collection_status.equals("1") ? R.mipmap.ic_fav_in : R.mipmap.ic_fav);
                moneyTv.setText("¥ " + info.price);
                orgPriceTv.setText("¥ " + info.org_price);
                // The original-price row is made visible only when discount is "1"; otherwise it
                // keeps its layout visibility.
                if (info.discount.equals("1")) orgPriceLyt.setVisibility(View.VISIBLE);
                // 顶部轮播
                topSlider(info.thumb_list);
                // 服务列表
                serverInfo(info.serve_list);
                // 顶部参数列表
                topParamsInfo(info.content_top_params);
                // 底部参数列表
                List<ParamsBean> params_list = info.params_list;
                // paramsInfo appends views to paramsLyt without removing earlier ones.
                paramsInfo(params_list);
                // 底部价格列表
                paramsPrice = info.params_price;
                // 评论列表
                List<HomeBean> commentBean = bean.comment_list;
                // An empty comment list hides the whole section, including the tap target that
                // opens GoodsCommentActivity; the adapter still receives the empty list.
                if (commentBean.size() <= 0) {
                    commentLyt.setVisibility(View.GONE);
                }
                commentAdapter.setNewData(commentBean);

                // 商品内容
                contentAdapter.setNewData(info.content_list);

                // The loading state ends here, after every list has been filled, or on an error.
                showContent();
            }

            @Override
            public void login(String msg) {
                // Only redirects to login; showContent is not called in this branch.
                startLogin();
            }

            @Override
            public void bindPhone(String msg) {

            }

            @Override
            public void onError(Throwable ex) {
                // Errors only end the loading state; the views stay empty.
                showContent();
            }
        });
    }

    // 参数列表
    private void paramsInfo(List<ParamsBean> params_list) {
        // Each group becomes one inflated block with its title and a three-column grid of choices,
        // appended to paramsLyt in list order.
        for (int i = 0; i < params_list.size(); i++) {
            View view = getLayoutInflater().inflate(R.layout.goods_params_item, null);
            TextView title = view.findViewById(R.id.titleTv);
            title.setText(params_list.get(i).title);
            RecyclerView recyclerView = view.findViewById(R.id.paramsRec);
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            List<ParamsBean> paramsList = params_list.get(i).list;
            // Each section adapter gets its own group's choices plus the shared selection list.
            ParamsSectionAdapter adapter = new ParamsSectionAdapter(paramsList, this.paramsList);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter baseQuickAdapter, View itemView, int position) {
                    // changeState runs first, and then a new InputListener replaces any earlier
                    // one on this adapter, so price lookups are wired only once an item in that
                    // group has been clicked.
                    adapter.changeState(position);
                    adapter.setInputListener(new InputListener() {
                        @Override
                        public void str(String str) {
                            // The string is compared with every price row's value, and each match
                            // rewrites both prices, so with duplicate values the last row wins.
                            // For example, "L" matching a row with value "L" and price 99 shows "¥
                            // 99". With no match, the prices stay as they were.
                            if (paramsPrice!=null){
                                for (int j = 0; j < paramsPrice.size(); j++) {
                                    ParamsBean priceBean = paramsPrice.get(j);
                                    if (priceBean.value.equals(str)){
                                        moneyTv.setText("¥ " + priceBean.price);
                                        orgPriceTv.setText("¥ " + priceBean.org_price);
                                    }
                                }
                            }
                        }
                    });
                }
            });
            paramsLyt.addView(view);
        }
    }

    private void topSlider(List<String> list) {
        ArrayList<SliderBean> data = new ArrayList<>();
        // Each image URL is wrapped, in order, in a SliderBean for UltraPicAdapter.
        for (int i = 0; i < list.size(); i++) {
            SliderBean bn = new SliderBean();
            bn.thumb = list.get(i);
            data.add(bn);
        }

        bannerPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
        UltraPicAdapter adapter = new UltraPicAdapter(data);
        bannerPager.setAdapter(adapter);
        // With looping off, the banner stops at the first and last images.
        bannerPager.setInfiniteLoop(false);
    }

    // 顶部服务列表
    private void serverInfo(List<ProductContentBean> list) {
        // An anonymous adapter that shows only each service's title, built anew on each load.
        BaseQuickAdapter adapter = new BaseQuickAdapter<ProductContentBean, BaseViewHolder>(R.layout.server_item) {
            @Override
            protected void convert(BaseViewHolder helper, ProductContentBean item) {
                helper.setText(R.id.titleTv, item.title);
            }
        };
        serveRec.setAdapter(adapter);
        adapter.setNewData(list);
    }

    // 顶部参数列表
    private void topParamsInfo(List<ParamsBean> list) {
        // Each top parameter row shows its title and value side by side.
        BaseQuickAdapter adapter = new BaseQuickAdapter<ParamsBean, BaseViewHolder>(R.layout.top_params_item) {
            @Override
            protected void convert(BaseViewHolder helper, ParamsBean item) {
                helper.setText(R.id.titleTv, item.title);
                helper.setText(R.id.valueTv, item.value);
            }
        };
        topParamsRec.setAdapter(adapter);
        adapter.setNewData(list);
    }

    private void initStatusBar() {
        // The toolbar starts see-through over the banner, with an invisible title and a white back
        // arrow.
        uiTollBar.title.setTextColor(Color.TRANSPARENT);
        uiTollBar.back.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Opacity is the scroll offset divided by 340dp in pixels. For example, where
                // 340dp is 1020 px, a scrollY of 510 gives 0.5, and 1020 or more is clamped to 1.
                // The String.valueOf and parseFloat round trip yields the same float as a cast.
                float percent = Float.parseFloat(String.valueOf(scrollY)) / Float.parseFloat(String.valueOf((DensityUtil.dip2px(340))));
                if (percent <= 1) {
                    toolBarView.setAlpha(percent);
                } else {
                    toolBarView.setAlpha(1);
                }

                // 修改状态栏
                if (scrollY >= DensityUtil.dip2px(340)) { // 黑色状态
                    // The guard makes the switch run once per downward crossing.
                    if (!isDarkStatus) {
                        ImmersionBar.with(ProductShowActivity.this)
                                .statusBarDarkFont(true, 0.2f)
                                .init();
                        uiTollBar.title.setTextColor(Color.BLACK);
                        uiTollBar.back.setColorFilter(ContextCompat.getColor(ProductShowActivity.this, R.color.black), PorterDuff.Mode.SRC_IN);
                        isDarkStatus = true;
                    }

                } else {
                    // Reverts to light icons and a white arrow only when scrolling back above the
                    // threshold.
                    if (isDarkStatus) {
                        ImmersionBar.with(ProductShowActivity.this)
                                .statusBarDarkFont(false, 0.2f)
                                .init();
                        uiTollBar.title.setTextColor(Color.TRANSPARENT);
                        uiTollBar.back.setColorFilter(ContextCompat.getColor(ProductShowActivity.this, R.color.white), PorterDuff.Mode.SRC_IN);
                        isDarkStatus = false;
                    }
                }
            }
        });
    }

    /**
     * xUtils routes clicks on these seven view ids here; the intent variable declared in the
     * commentLyt case is reused by the call case.
     */
    @Event({R.id.removeProduct, R.id.addProduct, R.id.favImg, R.id.shareImg, R.id.commentLyt, R.id.callImg, R.id.buyTv})
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.removeProduct:
                if (buyProductSize == 1) return;
                buyProductSize--;
                buyProductTv.setText(String.valueOf(buyProductSize));
                break;

            case R.id.addProduct:
                // No upper limit is applied to the quantity.
                buyProductSize++;
                buyProductTv.setText(String.valueOf(buyProductSize));
                break;

            case R.id.favImg:
                collectionInfo();
                break;

            case R.id.shareImg:
                if (info == null) return;
                // The dialog gets the loaded product's share thumbnail, title and share URL.
                new ShareDialog(this, info.share_thumb, info.title, info.share_url).show();
                break;

            case R.id.commentLyt:
                Intent intent = new Intent(this, GoodsCommentActivity.class);
                // The comment screen receives the same product id this screen was opened with.
                intent.putExtra("id", getIntent().getStringExtra("id"));
                startActivityZ(intent);
                break;

            case R.id.callImg:
                // No product or an empty phone number does nothing. Without CALL_PHONE, this click
                // only requests the permission, with request code 12.
                if (info == null || info.phone.isEmpty()) return;
                if (!PermissionUtils.getCheck(this, Manifest.permission.CALL_PHONE)) {
                    PermissionUtils.getRequest(this, Manifest.permission.CALL_PHONE, 12);
                } else {
                    // ACTION_CALL dials directly, which is why CALL_PHONE is checked first; once
                    // the permission is granted, a later tap places the call.
                    intent = new Intent(Intent.ACTION_CALL);
                    Uri data = Uri.parse("tel:" + info.phone);
                    intent.setData(data);
                    startActivityZ(intent);
                }
                break;

            case R.id.buyTv:
                StringBuilder builder = new StringBuilder();
                // Each option value is followed by a comma, so "red" and "L" give "red,L,"; with
                // nothing chosen, param is "".
                for (int i = 0; i < paramsList.size(); i++) {
                    ParamsBean bean = paramsList.get(i);
                    builder.append(bean.value).append(",");
                }
                Intent i = new Intent(this, PlaceOrderActivity.class);
                // Quantity and id are passed as string extras.
                i.putExtra("total",String.valueOf(buyProductSize));
                i.putExtra("param",builder.toString());
                i.putExtra("id",getIntent().getStringExtra("id"));
                startActivityZ(i);
                break;
        }
    }

    private void collectionInfo() {
        if (info == null) return;
        final String action;
        // A status of "0" sends an add; any other value sends a delete. The action is final so the
        // callback can tell which one was sent.
        if (info.collection_status.equals("0")) {
            action = "collection_mall_add";
        } else {
            action = "collection_mall_dell";
        }
        retrofitHelper.getRequest(action + "&id=" + getIntent().getStringExtra("id"), new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                if (action.equals("collection_mall_add")) {
                    // Local status and icon change only after the server replies with success, so
                    // the next tap sends the opposite action.
                    info.collection_status = "1";
                    favImg.setImageResource(R.mipmap.ic_fav_in);
                } else {
                    info.collection_status = "0";
                    favImg.setImageResource(R.mipmap.ic_fav);
                }
                // Shows the "title" field of the reply JSON as a toast.
                ToastUtils.showToast(GsonUtils.get(result, "title").toString());
            }

            @Override
            public void login(String msg) {

            }

            @Override
            public void bindPhone(String msg) {

            }

            @Override
            public void onError(Throwable ex) {
                // The error message is read as JSON and its "title" field is shown; a plain
                // message gives an empty toast.
                ToastUtils.showToast((String) GsonUtils.get(ex.getMessage(), "title"));
            }
        });
    }

}
