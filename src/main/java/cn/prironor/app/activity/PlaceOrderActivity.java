/*
 * Shows an order preview for one product and places the order with a chosen payment type. On
 * start, orderMallInfo posts the id, total and param intent extras to order_mall_preview, then
 * fills the views, address_id, the unit price and the starting total. The add and remove buttons
 * change buyProductSize and priceTotal locally. Both address screens are started with request code
 * 12 and feed a new address_id back through onActivityResult. Buy opens PayDialog, and either
 * option calls orderBuy, which posts the current count, note and address_id and hands the reply to
 * the matching payment call; onResume closes the screen once the shared IS_PAY flag is set.
 */
package cn.prironor.app.activity;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prironor.app.R;
import cn.prironor.app.bace.BaseActivity;
import cn.prironor.app.bean.GoodsBean;
import cn.prironor.app.bean.PayBean;
import cn.prironor.app.bean.PlaceOrderBean;
import cn.prironor.app.config.Constants;
import cn.prironor.app.dialog.PayDialog;
import cn.prironor.app.interfaces.InputListener;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.utils.GlideUtils;
import cn.prironor.app.utils.GsonUtils;
import cn.prironor.app.utils.ToastUtils;
import cn.prironor.app.widget.InputWindow;
import cn.prironor.app.wxapi.Alipay;
import cn.prironor.app.wxapi.WxPay;

import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class PlaceOrderActivity extends BaseActivity {

    @ViewInject(R.id.productImg)
    QMUIRadiusImageView productImg;//商品图

    @ViewInject(R.id.etbarImg)
    ImageView etbarImg;
    @ViewInject(R.id.titleTv)
    TextView titleTv;
    @ViewInject(R.id.option_paramTv)
    TextView option_paramTv;

    @ViewInject(R.id.numberTv)
    TextView numberTv;// 收货人电话
    @ViewInject(R.id.orgPriceTv)
    TextView orgPriceTv;//单个商品的原价
    @ViewInject(R.id.priceTv)
    TextView priceTv;//单个商品的现价
    @ViewInject(R.id.freightTV)
    TextView freightTV;//运费
    @ViewInject(R.id.moneyTv)
    TextView moneyTv;//小计
    @ViewInject(R.id.buyProductTv)
    TextView buyProductTv;//一共购买的数量
    @ViewInject(R.id.totalMoneyTv)
    TextView totalMoneyTv;// 一共的价格
    @ViewInject(R.id.totalPriceTv)
    TextView totalPriceTv;//底部显示的总价格
    @ViewInject(R.id.nameTv)
    TextView nameTv;//收货人名字
    @ViewInject(R.id.addressTv)
    TextView addressTv;//地址
    @ViewInject(R.id.noteEdt)
    TextView noteEdt;//订单留言
    //    地址的布局
    @ViewInject(R.id.addressLyt)
    LinearLayout addressLyt;
    @ViewInject(R.id.addAddressLyt)
    LinearLayout addAddressLyt;

    /**
     * Count of items to buy. It starts at 1, is replaced by the preview's total, and is sent as
     * total by orderBuy.
     */
    private int buyProductSize = 1;
    /**
     * Address id sent by orderBuy. It is set from the preview reply and replaced when an address
     * comes back in onActivityResult.
     */
    private String address_id = "";

    private float payTotal = 0;//单个商品的价格
    private float priceTotal = 0;//所有商品的总价格


    @Override
    public int initLayout() {
        return R.layout.activity_place_order;
    }

    @Override
    protected void initView() {
        super.initView();
        setBack();
        // The loading state stays until the preview answers with success or an error.
        showLoading();
    }

    @Override
    protected void initData() {
        super.initData();
        orderMallInfo();
    }

    private void orderMallInfo() {
        Map<String, Object> map = new HashMap<>();
        // total and param come from the starting intent, and id goes into the request path's
        // query. The same param and id are sent again by orderBuy.
        map.put("total", getIntent().getStringExtra("total"));
        map.put("param", getIntent().getStringExtra("param"));
        retrofitHelper.post("order_mall_preview&id=" + getIntent().getStringExtra("id"), map,
                new HttpCallback() {
                    @Override
                    public void onSuccess(String body) {
                        GoodsBean goodsBean = GsonUtils.parseJsonWithGson(body, PlaceOrderBean.class).info;
                        address_id = goodsBean.address_id;
                        // An address_id that is null, empty or "0" means there is no saved
                        // address, so the address row is hidden and the add-address row shown. Any
                        // other value leaves both layouts as they are.
                        if (address_id==null||address_id.isEmpty()||address_id.equals("0")){
                            addressLyt.setVisibility(View.GONE);
                            addAddressLyt.setVisibility(View.VISIBLE);
                        }

                        nameTv.setText(goodsBean.author);
                        numberTv.setText(goodsBean.phone);
                        addressTv.setText(goodsBean.address);
                        option_paramTv.setText(goodsBean.option_param);
                        orgPriceTv.setText("¥ " + goodsBean.org_price);
                        priceTv.setText("¥ " + goodsBean.price);
                        freightTV.setText("¥ " + goodsBean.freight);//运费
                        // With discount "0" the etbarImg badge is hidden and the title shown as
                        // is. Any other value shows the badge and pads the title with leading
                        // spaces.
                        if (goodsBean.discount.equals("0")) {
                            etbarImg.setVisibility(View.GONE);
                            titleTv.setText(goodsBean.title);
                        } else {
                            etbarImg.setVisibility(View.VISIBLE);
                            titleTv.setText("               " + goodsBean.title);
                        }
                        // The subtotal field gets one item's price and is not touched by the add
                        // and remove buttons.
                        moneyTv.setText("¥ " + goodsBean.price);//小计
                        // payTotal is the fixed step (one item's price) that each add or remove
                        // tap adds to or subtracts from priceTotal. priceTotal is the running total
                        // shown in both total fields and starts from the preview's pay_total.
                        payTotal = Float.valueOf(goodsBean.price);
                        priceTotal = Float.valueOf(goodsBean.pay_total);
                        totalMoneyTv.setText("¥ " + goodsBean.pay_total);
                        totalPriceTv.setText("¥ " + goodsBean.pay_total);
                        // The preview's total becomes the starting count, so add and remove work
                        // from the quantity the caller asked for. Integer.valueOf throws on a
                        // non-numeric total.
                        buyProductSize = Integer.valueOf(goodsBean.total);
                        buyProductTv.setText(goodsBean.total);
                        GlideUtils.load(productImg, goodsBean.thumb);
                        showContent();
                    }

                    @Override
                    public void onError(Throwable t) {
                        // On error the content is shown without filling any view, and the fields
                        // keep their defaults: count 1, totals 0 and an empty address_id.
                        showContent();
                    }

                    @Override
                    public void bindPhone(String body) {

                    }

                    @Override
                    public void login(String body) {

                    }
                });
    }


    @Event({R.id.addressLyt, R.id.removeProduct, R.id.addProduct, R.id.buyTv, R.id.noteEdt,R.id.addAddressLyt})
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.addAddressLyt:
                // Both address screens use request code 12, which onActivityResult checks before
                // it reads the returned address.
                startActivityForResult(new Intent(PlaceOrderActivity.this, AddAddressActivity.class), 12);
                break;
            case R.id.addressLyt:
                Intent intent = new Intent(PlaceOrderActivity.this, AddressListActivity.class);
                intent.putExtra("type", "goods");
                startActivityForResult(intent, 12);
                break;
            case R.id.removeProduct:
                // The count stops at 1: a tap when the count is 1 changes neither the count nor
                // the total.
                if (buyProductSize == 1) {
                    return;
                }
                buyProductSize--;
                // Each tap moves the total by exactly one unit price. Example: priceTotal 30.0
                // with payTotal 10.0 gives 20.0, which is shown as "20.00".
                priceTotal = priceTotal - payTotal;
                DecimalFormat decimalFormat = new DecimalFormat("#.00");
                String total = decimalFormat.format(priceTotal);//format 返回的是字符串
                totalMoneyTv.setText("¥ " + total);
                totalPriceTv.setText("¥ " + total);
                buyProductTv.setText(String.valueOf(buyProductSize));
                break;
            case R.id.addProduct:
                buyProductSize++;
                // Adding has no upper bound. Example: 20.0 plus 10.0 gives 30.0, which is
                // formatted with two decimals as "30.00".
                priceTotal = priceTotal + payTotal;
                DecimalFormat decimalFormat1 = new DecimalFormat("#.00");
                String total1 = decimalFormat1.format(priceTotal);//format 返回的是字符串
                totalMoneyTv.setText("¥ " + total1);
                totalPriceTv.setText("¥ " + total1);
                buyProductTv.setText(String.valueOf(buyProductSize));
                break;
            case R.id.noteEdt:
                InputWindow inputWindow = InputWindow.getInstance();
                // The window opens pre-filled with the current note, and defEdtTxt is cleared
                // again once showInput returns. The typed text reaches noteEdt only through the
                // str callback.
                inputWindow.defEdtTxt = noteEdt.getText().toString();
                inputWindow.warnigTxt = getString(R.string.input_warnig_txt);
                inputWindow.showInput(PlaceOrderActivity.this, new InputListener() {
                    @Override
                    public void str(String content) {
                        noteEdt.setText(content);
                    }
                });
                inputWindow.defEdtTxt = "";
                break;
            case R.id.buyTv:
                final PayDialog payDialog = new PayDialog(this);
                // Each option passes its type string to orderBuy, which picks the payment path
                // from it, and then closes the dialog.
                payDialog.aliPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        orderBuy("alipay_app");
                        payDialog.dismiss();
                    }
                });
                payDialog.wxPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        orderBuy("wechat_app");
                        payDialog.dismiss();

                    }
                });
                payDialog.show();
                break;
        }
    }


    private void orderBuy(final String type) {
        // Every callback below dismisses loadingDialog, so each outcome ends the loading state.
        loadingDialog.show();
        Map<String, Object> map = new HashMap<>();
        // The sent total is the local count after any add or remove taps, not the preview's value.
        // priceTotal itself is never sent.
        map.put("total", String.valueOf(buyProductSize));
        map.put("param", getIntent().getStringExtra("param"));
        map.put("note", noteEdt.getText().toString());
        map.put("address_id", address_id);
        map.put("type", type);
        retrofitHelper.post("order_mall_buy&id=" + getIntent().getStringExtra("id"), map,
                new HttpCallback() {
                    @Override
                    public void onSuccess(String body) {
                        PayBean payBean = GsonUtils.parseJsonWithGson(body, PayBean.class);
                        // The order id and IS_Vip are stored in the shared Constants before the
                        // payment call, so code that reads them later sees this order.
                        Constants.ORDER_ID = payBean.id;
                        Constants.IS_Vip = true;
                        // Only the exact string "alipay_app" takes the Alipay path, which uses
                        // orderString. Any other type, here "wechat_app", passes the whole PayBean
                        // to WxPay.pay.
                        if (type.contentEquals("alipay_app")) {
                            Alipay.pay(PlaceOrderActivity.this, payBean.orderString);
                        } else {
                            WxPay.pay(payBean);
                        }
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable t) {
                        // The error message is read as JSON, and its title field is shown as a
                        // toast.
                        ToastUtils.showToast((String) GsonUtils.get(t.getMessage(), "title"));
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void bindPhone(String body) {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void login(String body) {
                        loadingDialog.dismiss();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 12 is handled. An intent without an address
        // extra leaves the screen unchanged.
        if (resultCode == RESULT_OK && requestCode == 12) {
            String address = data.getStringExtra("address");
            String id = data.getStringExtra("id");
            String author = data.getStringExtra("author");
            String phone = data.getStringExtra("phone");
            if (address != null) {
                addressLyt.setVisibility(View.VISIBLE);
                addAddressLyt.setVisibility(View.GONE);
                addressTv.setText(address);
                // The returned id replaces address_id, so the next orderBuy sends the newly chosen
                // address.
                address_id = id;
                nameTv.setText(author);
                numberTv.setText(phone);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before finishing, so a later check of IS_PAY, such as one in another
        // PlaceOrderActivity, does not finish that screen too.
        if (Constants.IS_PAY){
            Constants.IS_PAY = false;
            finish();
        }
    }
}
