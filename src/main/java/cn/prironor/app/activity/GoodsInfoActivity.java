/*
 * Shows the details of one order, identified by the "id" extra of the launching intent. initData
 * sends a single "order_read" request. On success, the "info" object is parsed into a GoodsBean
 * and its fields are written into the injected views, including the product thumbnail loaded
 * through GlideUtils. The views are filled only from that callback, so they keep their layout
 * defaults until a successful response arrives.
 */
package cn.prironor.app.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.prironor.app.R;
import cn.prironor.app.bace.BaseActivity;
import cn.prironor.app.bean.GoodsBean;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.utils.GlideUtils;
import cn.prironor.app.utils.GsonUtils;

import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

import org.xutils.view.annotation.ViewInject;

public class GoodsInfoActivity extends BaseActivity {

    @ViewInject(R.id.nameTv)
    TextView nameTv;
    @ViewInject(R.id.numberTv)
    TextView numberTv;
    @ViewInject(R.id.addressTv)
    TextView addressTv;
    @ViewInject(R.id.stateTv)
    TextView stateTv;
    @ViewInject(R.id.expressTypeTv)
    TextView expressTypeTv;
    @ViewInject(R.id.expressNumberTv)
    TextView expressNumberTv;
    @ViewInject(R.id.productImg)
    QMUIRadiusImageView productImg;
    @ViewInject(R.id.titleTv)
    TextView titleTv;
    @ViewInject(R.id.moneyTv)
    TextView moneyTv;
    @ViewInject(R.id.orgPriceTv)
    TextView orgPriceTv;
    @ViewInject(R.id.priceTv)
    TextView priceTv;
    @ViewInject(R.id.freightTV)
    TextView freightTV;
    @ViewInject(R.id.noteTv)
    TextView noteTv;
    @ViewInject(R.id.orderNumber)
    TextView orderNumber;
    @ViewInject(R.id.orderTime)
    TextView orderTime;
    @ViewInject(R.id.payTime)
    TextView payTime;
    @ViewInject(R.id.payStatusTv)
    TextView payStatusTv;
    @ViewInject(R.id.totalMoneyTv)
    TextView totalMoneyTv;
    @ViewInject(R.id.goodsSizeTv)
    TextView goodsSizeTv;
    /**
     * Badge image whose visibility follows the order's discount value.
     */
    @ViewInject(R.id.etbarImg)
    ImageView etbarImg;




    @Override
    protected void initView() {
        super.initView();
        setBack();
    }

    @Override
    protected void initData() {
        super.initData();
        goodsInfo();
    }

    private void goodsInfo(){
        retrofitHelper.getRequest("order_read&id=" + getIntent().getStringExtra("id"), new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                GoodsBean goodsBean=GsonUtils.parseJsonWithGson(GsonUtils.get(data,"info").toString(),GoodsBean.class);
                // Several views show fields under different names: nameTv gets author, numberTv
                // the phone, stateTv the duration, orderNumber the info_id, payTime the
                // update_time and payStatusTv the pay_type.
                nameTv.setText(goodsBean.author);
                numberTv.setText(goodsBean.phone);
                addressTv.setText(goodsBean.address);
                stateTv.setText(goodsBean.duration);
                expressTypeTv.setText(goodsBean.express_type);
                expressNumberTv.setText(goodsBean.express_id);
                orgPriceTv.setText(goodsBean.org_price);
                priceTv.setText(goodsBean.price);
                freightTV.setText(goodsBean.freight);
                noteTv.setText(goodsBean.note);
                orderNumber.setText(goodsBean.info_id);
                orderTime.setText(goodsBean.input_time);
                payTime.setText(goodsBean.update_time);
                payStatusTv.setText(goodsBean.pay_type);
                // The total gets a currency sign and the quantity an "x " prefix, while
                // orgPriceTv, priceTv and freightTV show the raw strings.
                totalMoneyTv.setText("¥ " + goodsBean.pay_total);
                goodsSizeTv.setText("x " + goodsBean.total);

                // A discount of exactly "0" hides the badge and shows the plain title. Any other
                // value shows the badge and pads the title with leading spaces, shifting its text
                // to the right.
                if(goodsBean.discount.equals("0")){
                    etbarImg.setVisibility(View.GONE);
                    titleTv.setText(goodsBean.title);
                }else {
                    etbarImg.setVisibility(View.VISIBLE);
                    titleTv.setText("               "+goodsBean.title);
                }
                // moneyTv repeats the price already shown in priceTv, this time with the currency
                // sign.
                moneyTv.setText("¥ " + goodsBean.price);
                GlideUtils.load(productImg, goodsBean.thumb);
            }

            @Override
            public void bindPhone(String code) {
            }

            @Override
            public void login(String code) {
            }

            @Override
            public void onError(Throwable ex) {
            }
        });

    }

    @Override
    public int initLayout() {
        return R.layout.activity_goods;
    }
}
