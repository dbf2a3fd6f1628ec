/*
 * A bottom sheet for buying a VIP plan. It lists the plans passed in, lets the user pick one and
 * starts an Alipay or WeChat Pay order for it. The field id holds the chosen plan: rows flagged
 * recommended set it when bound, and a tap replaces it. orderBuy sends id and the pay type to the
 * server through the host BaseActivity's retrofit helper. On success it stores the order id in
 * Constants and hands the response to the matching pay SDK. Closing runs a fade animation on the
 * diamond images first and then dismisses.
 */
package cn.prironor.app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prironor.app.R;
import cn.prironor.app.bace.BaseActivity;
import cn.prironor.app.bace.BaseDialog;
import cn.prironor.app.bean.ParamsBean;
import cn.prironor.app.bean.PayBean;
import cn.prironor.app.config.Constants;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.utils.GsonUtils;
import cn.prironor.app.utils.ToastUtils;
import cn.prironor.app.wxapi.Alipay;
import cn.prironor.app.wxapi.WxPay;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.florent37.viewanimator.ViewAnimator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class VipDialog extends BaseDialog {

    @ViewInject(R.id.diamondImgLi)
    ImageView diamondImgLi;
    @ViewInject(R.id.diamondImg)
    ImageView diamondImg;
    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;

    private final List<ParamsBean> vipList;
    private final Context context;

    /**
     * Starts empty, so ordering before any recommended row is bound or any row is tapped sends an
     * empty id.
     */
    private String id = "";

    public VipDialog(Context context, List<ParamsBean> list) {
        super(context);
        vipList = list;
        this.context = context;
        // The animation is set in the constructor, before initView, unlike the other dialogs here.
        dialogAnim(R.style.appBtmDialogAnim, Gravity.BOTTOM);
    }

    @Override
    protected void initView() {
        super.initView();
        diamondImg.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.diamond_anim));
        diamondImg.setVisibility(View.VISIBLE);

        diamondImgLi.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.diamond_light_anim));
        diamondImgLi.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        super.initData();

        initAdapter();
    }

    private void initAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        BaseQuickAdapter mAdapter;
        // convert runs each time a row is bound. It sets the plan title and price and marks
        // recommended rows as active with white text.
        mAdapter = new BaseQuickAdapter(R.layout.vip_select_item) {
            @Override
            protected void convert(BaseViewHolder helper, Object item) {
                ParamsBean bean = (ParamsBean) item;
                LinearLayout mLit = helper.getView(R.id.itemBox);

                helper.setText(R.id.timeTv, bean.title);
                helper.setText(R.id.moneyTv, "¥ " + bean.price);

                // the recommended plan is highlighted and preselected
                if (bean.is_recommand.equals("1")) {
                    mLit.setActivated(true);
                    helper.setTextColor(R.id.moneyTv, Color.WHITE);
                    helper.setTextColor(R.id.timeTv, Color.WHITE);

                    id = bean.id;
                }
            }
        };

        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped row's parent is the RecyclerView itself, so the loop below reaches
                // only the rows currently attached as children.
                RecyclerView par = (RecyclerView) view.getParent();
                ParamsBean bean = (ParamsBean) mAdapter.getData().get(position);
                id = bean.id;

                // Clear the highlight on every shown row before marking the tapped one.
                for (int x = 0; x < par.getChildCount(); x++) {
                    View v = par.getChildAt(x);
                    LinearLayout lit = v.findViewById(R.id.itemBox);
                    lit.setActivated(false);
                    TextView tv = v.findViewById(R.id.moneyTv);
                    TextView timeTv = v.findViewById(R.id.timeTv);
                    tv.setTextColor(ContextCompat.getColor(getContext(), R.color.color_e3a));
                    timeTv.setTextColor(ContextCompat.getColor(getContext(), R.color.color_e3a));
                }

                View view1 = view;
                LinearLayout lit = view1.findViewById(R.id.itemBox);
                lit.setActivated(true);
                TextView tv = view1.findViewById(R.id.moneyTv);
                tv.setTextColor(Color.WHITE);
                TextView timeTv = view1.findViewById(R.id.timeTv);
                timeTv.setTextColor(Color.WHITE);
            }
        });

        // Setting the data triggers binding, and binding runs convert, which gives the recommended
        // plan's id to the field.
        mAdapter.setNewData(vipList);
    }


    @Event(value = {R.id.cancelTv, R.id.wxPay, R.id.aliPayBtn})
    private void onclcik(View v) {
        // This local id shadows the field. The field still holds the selected plan for orderBuy.
        int id = v.getId();
        if (id == R.id.cancelTv) {
            animDismiss();
        } else if (id == R.id.wxPay) {
            orderBuy("wechat_app");
        } else if (id == R.id.aliPayBtn) {
            orderBuy("alipay_app");
        }
    }

    /**
     * Both images fade out and the dialog is dismissed after 280 ms, which matches the longer of
     * the two animations so they finish before it closes.
     */
    private void animDismiss() {
        ViewAnimator.animate(diamondImgLi).alpha(1f, 0f)
                .duration(270).start();
        ViewAnimator.animate(diamondImg).translationY(-30).alpha(1f, 0f)
                .duration(280).start();

        diamondImg.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 280);
    }

    /**
     * The context must be a BaseActivity with its loadingDialog and retrofitHelper ready, or the
     * cast or the calls fail. The plan id goes in the request path and the pay type in the body.
     */
    private void orderBuy(final String payType) {
        final BaseActivity activity = (BaseActivity) context;
        activity.loadingDialog.show();

        Map<String, Object> map = new HashMap<>();
        map.put("type", payType);

        activity.retrofitHelper.post("vip_add_info&id=" + id, map, new HttpCallback() {
            @Override
            public void onSuccess(String t) {
                PayBean bean = GsonUtils.parseJsonWithGson(t, PayBean.class);
                // Kept in a global so later code can find the order after the pay SDK returns.
                Constants.ORDER_ID = bean.id;

                // Only "alipay_app" goes to Alipay. Any other type, here "wechat_app", goes to
                // WxPay.
                if (payType.contentEquals("alipay_app")) {
                    Alipay.pay(activity, bean.orderString);
                } else {
                    WxPay.pay(bean);
                }

                animDismiss();
                activity.loadingDialog.dismiss();
            }

            @Override
            public void login(String t) {

            }

            @Override
            public void bindPhone(String t) {
                activity.loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex) {
                // The error message is read as JSON, and its "title" field is what the user sees.
                ToastUtils.showToast((String) GsonUtils.get(ex.getMessage(), "title"));
                activity.loadingDialog.dismiss();
            }
        });
    }

    @Override
    protected int setLayout() {
        return R.layout.vip_dialog;
    }
}
