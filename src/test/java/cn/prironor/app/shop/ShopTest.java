/*
 * Exercises the shop screens under Robolectric against the local test server: mall browsing,
 * product options and prices, favourites, ordering with the pay dialog's aliPay button, purchase
 * and bill lists, problem reports and the address book. Tests set up server data through get and
 * post (both go through AppTest's call), sign in with loginAs, start screens with start, and poll
 * with waitFor, since server answers arrive asynchronously. buy chains loginAs, address, order and
 * pay, and each order test signs in with its own phone number. The static Constants fields
 * ORDER_ID and IS_REFRASH carry state between screens and are set or cleared by tests.
 */
package cn.prironor.app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import cn.prironor.app.AppTest;
import cn.prironor.app.R;
import cn.prironor.app.activity.AddAddressActivity;
import cn.prironor.app.activity.AddressListActivity;
import cn.prironor.app.activity.BillActivity;
import cn.prironor.app.activity.GoodsCommentActivity;
import cn.prironor.app.activity.GoodsInfoActivity;
import cn.prironor.app.activity.MainActivity;
import cn.prironor.app.activity.MyGoodsActivity;
import cn.prironor.app.activity.OptionActivity;
import cn.prironor.app.activity.PaySuccessActivity;
import cn.prironor.app.activity.PlaceOrderActivity;
import cn.prironor.app.activity.ProductShowActivity;
import cn.prironor.app.activity.VipProductActivity;
import cn.prironor.app.bean.ElanBean;
import cn.prironor.app.bean.HomeBean;
import cn.prironor.app.config.Constants;
import cn.prironor.app.dialog.CityDialog;
import cn.prironor.app.dialog.WarningDialog;
import cn.prironor.app.fragment.VipProductFragment;
import cn.prironor.app.utils.GsonUtils;
import cn.prironor.app.utils.SpElanInfo;
import cn.prironor.app.widget.InputWindow;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.Api;
import server.Server;

/** Group E: the mall, products, orders, bills, reports and addresses. */
public class ShopTest extends AppTest {
    /**
     * The exact toast text pay waits for after the aliPay button is tapped; it is compared as a
     * whole string.
     */
    private static final String FAILED = "پۇل تۆلەش مەغلۇپ بولدى";

    // ---- E1-E7 mall and product

    @Test
    public void e1_browseMall() {
        // mall caches the list ads before starting, so the category ad occupies a row.
        Activity a = mall(null);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, a.findViewById(R.id.bannerPager).getVisibility());
        // The tab strip holds two categories; e2 taps the second of them.
        assertEquals(2, count(a.findViewById(R.id.tabRecycler)));
        // the mall category's list ad sits at its place (indeix 2)
        assertEquals("big_pic_ad", item(list, 1).type);
        int big = -1;
        // Keeps the last index whose item type is mall_big. If none matches, big stays -1 and
        // item() fails with an index error instead of a wrong match.
        for (int i = 0; i < count(list); i++) if ("mall_big".equals(item(list, i).type)) big = i;
        assertEquals("52", item(list, big).info_id);
        row(list, big).performClick();
        assertOpened(a, ProductShowActivity.class, "id", "52");
    }

    @Test
    public void e2_openMallCategory() {
        Activity a = mall(null);
        // Tapping the second tab starts another mall screen whose action extra carries that
        // category's id. Starting that screen with the intent lists the category's two products in
        // server order.
        row(a.findViewById(R.id.tabRecycler), 1).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("mall_list&cat_id=602", next.getStringExtra("action"));
        Activity cat = mall(next);
        RecyclerView list = cat.findViewById(R.id.recyclerView);
        assertEquals(2, count(list));
        assertEquals("52", item(list, 0).info_id);
        assertEquals("54", item(list, 1).info_id);
    }

    @Test
    public void e3_viewProduct() {
        ProductShowActivity a = product("51");
        assertEquals("Poetry book", text(a, R.id.titleTv));
        // The original price row is shown, with its own price text, next to the current price.
        assertEquals("¥ 40.00", text(a, R.id.orgPriceTv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.orgPriceLyt).getVisibility());
        assertEquals(2, count(a.findViewById(R.id.serveRec)));
        assertEquals(2, count(a.findViewById(R.id.topParamsRec)));
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.paramsLyt)).getChildCount());
        assertEquals(2, count(a.findViewById(R.id.commentRec)));
        assertEquals(2, count(a.findViewById(R.id.contentRec)));
    }

    @Test
    public void e4_chooseOptionsAndQuantity() {
        ProductShowActivity a = product("51");
        // Hard cover (tapped twice), then the gift edition: params_price "2_4"
        option(a, 0, 1);
        option(a, 0, 1);
        option(a, 1, 1);
        waitFor(() -> text(a, R.id.moneyTv).equals("¥ 65.00"));
        assertEquals("¥ 75.00", text(a, R.id.orgPriceTv));
        tap(a.getWindow().getDecorView(), R.id.addProduct);
        tap(a.getWindow().getDecorView(), R.id.addProduct);
        tap(a.getWindow().getDecorView(), R.id.removeProduct);
        assertEquals("2", text(a, R.id.buyProductTv));
        tap(a.getWindow().getDecorView(), R.id.buyTv);
        Intent next = assertOpened(a, PlaceOrderActivity.class, "id", "51");
        assertEquals("2", next.getStringExtra("total"));
        assertEquals("2,4,", next.getStringExtra("param"));
    }

    @Test
    public void e5_collectProduct() {
        loginAs("13700000005");
        ProductShowActivity a = product("53");
        // icon compares drawable resource ids. The first tap saves the product, both on screen and
        // in the server's collection list; the second tap on the same screen clears it again.
        assertEquals(R.mipmap.ic_fav, icon(a));
        tap(a.getWindow().getDecorView(), R.id.favImg);
        waitFor(() -> icon(a) == R.mipmap.ic_fav_in);
        assertTrue(GsonUtils.get(get("collection_mall_list"), "list").toString().contains("Children's stories"));
        // the icon shows the saved state when the product is opened again
        assertEquals(R.mipmap.ic_fav_in, icon(product("53")));
        tap(a.getWindow().getDecorView(), R.id.favImg);
        waitFor(() -> icon(a) == R.mipmap.ic_fav);
    }

    @Test
    public void e6_callSeller() {
        // Granted beforehand, so the call button starts ACTION_CALL with the seller's number right
        // away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ProductShowActivity a = product("51");
        tap(a.getWindow().getDecorView(), R.id.callImg);
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());
    }

    @Test
    public void e7_readProductComments() {
        ProductShowActivity a = product("51");
        // The comment row opens GoodsCommentActivity for the same product id, and that screen
        // lists the product's two comments.
        tap(a.getWindow().getDecorView(), R.id.commentLyt);
        Intent next = assertOpened(a, GoodsCommentActivity.class, "id", "51");
        GoodsCommentActivity c = start(GoodsCommentActivity.class, next);
        RecyclerView list = c.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 2);
        assertEquals("Good paper and a nice cover.", item(list, 0).title);
    }

    // ---- E8-E12 order and payment

    @Test
    public void e8_startOrder() {
        loginAs("13700000008");
        // Options 1 and 3 price the item at 30.00. Two items plus 5.00 freight give the 65.00
        // total: 2 × 30 + 5 = 65.
        PlaceOrderActivity a = order("51", "2", "1,3,");
        assertEquals("Cover: Paper, Edition: Standard", text(a, R.id.option_paramTv));
        assertEquals("¥ 30.00", text(a, R.id.priceTv));
        assertEquals("¥ 65.00", text(a, R.id.totalPriceTv));
        assertEquals("2", text(a, R.id.buyProductTv));
        // no address yet: the add entry shows
        assertEquals(View.VISIBLE, a.findViewById(R.id.addAddressLyt).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.addressLyt).getVisibility());
    }

    @Test
    public void e9_adjustOrder() {
        loginAs("13700000009");
        PlaceOrderActivity a = order("51", "1", "1,3,");
        View root = a.getWindow().getDecorView();
        tap(root, R.id.addProduct);
        // Quantity 1 plus one add gives 2 × 30 + 5 = 65.00. Two removes then stop at 1, giving 30
        // + 5 = 35.00.
        assertEquals("¥ 65.00", text(a, R.id.totalMoneyTv));
        tap(root, R.id.removeProduct);
        tap(root, R.id.removeProduct);
        assertEquals("¥ 35.00", text(a, R.id.totalPriceTv));
        assertEquals("1", text(a, R.id.buyProductTv));
        // Each note opens the shared InputWindow popup. The second text replaces the first in
        // noteEdt.
        note(a, "Leave at the door");
        note(a, "Ring twice");
        assertEquals("Ring twice", text(a, R.id.noteEdt));
        // the next input elsewhere starts empty
        InputWindow.getInstance().showInput(a, null);
        assertEquals("", popupText());
    }

    @Test
    public void e10_chooseDeliveryAddress() {
        loginAs("13700000010");
        // Aygul is the default address, so the order screen shows her first.
        address("Aygul", "650102", "1");
        address("Tursun", "653101", "0");
        PlaceOrderActivity a = order("51", "1", "1,3,");
        assertEquals("Aygul", text(a, R.id.nameTv));
        tap(a.getWindow().getDecorView(), R.id.addressLyt);
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        // The address row starts the address list for result with request code 12. Picking a row
        // there finishes the list with a result intent.
        assertEquals(12, req.requestCode);
        AddressListActivity list = start(AddressListActivity.class, req.intent);
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        waitFor(() -> count(rv) == 2);
        row(rv, 1).performClick();
        assertTrue(list.isFinishing());
        // Delivers the list's result back to the order screen as the system would, which switches
        // the shown address to the picked one.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("Tursun", text(a, R.id.nameTv));
        assertEquals("新疆维吾尔自治区 喀什地区 喀什市 1 Main St", text(a, R.id.addressTv));
    }

    @Test
    public void e11_payForOrder() throws Exception {
        // buy orders one item with the default address. The order stays unpaid, the account does
        // not become VIP, and the server records 35.00 = 30 + 5 with the aliPay pay type.
        String id = buy("13700000011", "1");
        assertFalse(Constants.IS_Vip);
        JSONObject info = new JSONObject(get("order_read&id=" + id)).getJSONObject("info");
        assertEquals("Unpaid", info.getString("duration"));
        assertEquals("35.00", info.getString("pay_total"));
        assertEquals("alipay_app", info.getString("pay_type"));
        assertEquals("Aygul", info.getString("author"));
    }

    @Test
    public void e12_seePaymentSuccess() {
        String id = buy("13700000012", "1");
        // PaySuccessActivity reads the order from Constants.ORDER_ID, which pay left set.
        PaySuccessActivity a = start(PaySuccessActivity.class, null);
        waitFor(() -> text(a, R.id.malNameTv).equals("Poetry book"));
        assertEquals("¥ 35.00", text(a, R.id.malMoneyTv));
        assertEquals(3, count(a.findViewById(R.id.recyclerView)));
        tap(a.getWindow().getDecorView(), R.id.backHome);
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Going home clears the task, finishes this screen and resets ORDER_ID to "". That is why
        // the test sets the id again before opening the second screen.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(a.isFinishing());
        assertEquals("", Constants.ORDER_ID);
        Constants.ORDER_ID = id;
        PaySuccessActivity b = start(PaySuccessActivity.class, null);
        tap(b.getWindow().getDecorView(), R.id.backOrderInfo);
        assertOpened(b, GoodsInfoActivity.class, "id", id);
    }

    // ---- E13-E16 purchases, details, reports, bills

    @Test
    public void e13_seeMyPurchases() {
        // An order of two shows as one row with "x 2". Tapping the row itself starts nothing; only
        // its buttons navigate.
        buy("13700000013", "2");
        MyGoodsActivity a = start(MyGoodsActivity.class, null);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 1);
        View r = row(list, 0);
        assertEquals("Poetry book", ((TextView) r.findViewById(R.id.titleTv)).getText().toString().trim());
        assertEquals("x 2", ((TextView) r.findViewById(R.id.goodsSizeTv)).getText().toString());
        assertEquals("Unpaid", ((TextView) r.findViewById(R.id.typeTv)).getText().toString());
        r.performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void e14_seeOrderDetails() {
        String id = buy("13700000014", "1");
        MyGoodsActivity a = start(MyGoodsActivity.class, null);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 1);
        // The row's details button opens GoodsInfoActivity with the order id, and the detail
        // screen shows the order's number, state, total, count, pay type and region text.
        row(list, 0).findViewById(R.id.goodsInfoTv).performClick();
        GoodsInfoActivity g = start(GoodsInfoActivity.class, assertOpened(a, GoodsInfoActivity.class, "id", id));
        waitFor(() -> text(g, R.id.orderNumber).equals(id));
        assertEquals("Aygul", text(g, R.id.nameTv));
        assertEquals("Unpaid", text(g, R.id.stateTv));
        assertEquals("¥ 35.00", text(g, R.id.totalMoneyTv));
        assertEquals("x 1", text(g, R.id.goodsSizeTv));
        assertEquals("alipay_app", text(g, R.id.payStatusTv));
        assertEquals("新疆维吾尔自治区 乌鲁木齐市 天山区 1 Main St", text(g, R.id.addressTv));
    }

    @Test
    public void e15_reportProductProblem() throws Exception {
        String id = buy("13700000015", "1");
        MyGoodsActivity a = start(MyGoodsActivity.class, null);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 1);
        row(list, 0).findViewById(R.id.commentTv).performClick();
        // The report button opens OptionActivity with a report action that names the order id. The
        // number field is hidden for this kind of report.
        Intent next = assertOpened(a, OptionActivity.class, "action", "report_post_mall&id=" + id);
        OptionActivity o = start(OptionActivity.class, next);
        assertEquals(View.GONE, o.findViewById(R.id.numberLyt).getVisibility());
        ((TextView) o.findViewById(R.id.titleEdit)).setText("The cover was torn");
        // one holds 10 bytes and two holds none. Both are handed back from the album picker as
        // ClipData items, in that order.
        File one = picture("one", 10), two = picture("two", 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The first image slot opens a dialog, and its album row starts the picker for result.
        row(o.findViewById(R.id.recyclerView), 0).findViewById(R.id.image).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.albomTv);
        ShadowActivity.IntentForResult pick = shadowOf(o).getNextStartedActivityForResult();
        Intent picked = new Intent();
        picked.setClipData(new ClipData("p", new String[]{"image/png"}, new ClipData.Item(Uri.fromFile(one))));
        picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(two)));
        shadowOf(o).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        // the second picture is empty: its upload fails and stops the chain
        tap(o.getWindow().getDecorView(), R.id.adTv);
        waitFor(() -> "No file received".equals(lastToast()));
        assertFalse(o.loadingDialog.isShowing());
        // Rewrites the same file with 20 bytes, so the picked URI now points to a non-empty file
        // and the second submit uploads both pictures.
        picture("two", 20);
        tap(o.getWindow().getDecorView(), R.id.adTv);
        waitFor(() -> o.isFinishing());
        assertEquals("Thank you, we received it", lastToast());
        // The server's last recorded feedback carries the order id, the typed text and two
        // uploaded pictures.
        JsonObject f = lastFeedback();
        assertEquals(id, f.get("id").getAsString());
        assertEquals("The cover was torn", f.get("content").getAsString());
        assertEquals(2, f.getAsJsonArray("thumb_list").size());
    }

    @Test
    public void e16_seeMyBills() {
        buy("13700000016", "1");
        BillActivity a = start(BillActivity.class, null);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // After one purchase the bill list has two rows, and the order is the second. Tapping it
        // opens a dialog of three parameters, and the second parameter row shows the pay method.
        waitFor(() -> count(list) == 2);
        View r = row(list, 1);
        assertEquals("Poetry book", ((TextView) r.findViewById(R.id.titleTv)).getText().toString());
        assertEquals("35.00", ((TextView) r.findViewById(R.id.moneyTv)).getText().toString());
        assertEquals("Unpaid", ((TextView) r.findViewById(R.id.dayNameTv)).getText().toString());
        r.performClick();
        RecyclerView params = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        assertEquals(3, count(params));
        assertEquals("Alipay", ((TextView) row(params, 1).findViewById(R.id.valTv)).getText().toString());
    }

    // ---- E17-E20 addresses

    @Test
    public void e17_manageAddresses() {
        loginAs("13700000017");
        address("Aygul", "650102", "1");
        address("Tursun", "653101", "0");
        // Keeps the controller so the same screen can be paused and resumed later.
        ActivityController<AddressListActivity> c = Robolectric.buildActivity(AddressListActivity.class).setup();
        RecyclerView list = c.get().findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 2);
        View first = row(list, 0), second = row(list, 1);
        assertEquals("Aygul", ((TextView) first.findViewById(R.id.nameTv)).getText().toString());
        assertEquals("13600000000", ((TextView) first.findViewById(R.id.numberTv)).getText().toString());
        assertEquals("新疆维吾尔自治区 喀什地区 喀什市 1 Main St", ((TextView) second.findViewById(R.id.addressTv)).getText().toString());
        // Only the default address (the first row) shows the addressLyt mark.
        assertEquals(View.VISIBLE, first.findViewById(R.id.addressLyt).getVisibility());
        assertTrue(second.findViewById(R.id.addressLyt).getVisibility() != View.VISIBLE);
        // a change elsewhere (E18-E20) sets IS_REFRASH: the list reloads when shown again
        address("Erkin", "110101", "0");
        Constants.IS_REFRASH = true;
        // Pausing and resuming runs onResume again. With IS_REFRASH set, the list reloads to three
        // rows and the flag is cleared.
        c.pause().resume();
        waitFor(() -> count(list) == 3);
        assertFalse(Constants.IS_REFRASH);
    }

    @Test
    public void e18_addAddress() throws Exception {
        loginAs("13700000018");
        AddAddressActivity a = start(AddAddressActivity.class, null);
        // A new address has no delete button.
        assertEquals(View.GONE, a.findViewById(R.id.delTv).getVisibility());
        fill(a, "Aygul", "650102198001010000", "13600000000", "12 Bazaar St");
        // Rows 0, 1, 0 pick the region that the server stores as city id 653101. The screen shows
        // it with " / " between levels, and the result joins it with spaces before the street.
        pickCity(a, 0, 1, 0);
        assertEquals("新疆维吾尔自治区 / 喀什地区 / 喀什市", text(a, R.id.cityTv));
        tap(a.getWindow().getDecorView(), R.id.addTv);
        waitFor(() -> a.isFinishing());
        assertEquals("Saved", lastToast());
        // Saving sets IS_REFRASH, so an address list shown later reloads (see e17).
        assertTrue(Constants.IS_REFRASH);
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("新疆维吾尔自治区 喀什地区 喀什市 12 Bazaar St", result.getStringExtra("address"));
        JSONObject saved = new JSONObject(get("address_view&id=" + result.getStringExtra("id"))).getJSONObject("info");
        assertEquals("653101", saved.getString("city_id"));
        assertEquals("1", saved.getString("defaults"));
    }

    @Test
    public void e19_editAddress() throws Exception {
        loginAs("13700000019");
        String id = address("Aygul", "650102", "1");
        // editor opens the editor through the list's edit button, so the fields load from the
        // server.
        AddAddressActivity a = editor();
        waitFor(() -> text(a, R.id.nameEdt).equals("Aygul"));
        assertEquals("新疆维吾尔自治区 / 乌鲁木齐市 / 天山区", text(a, R.id.cityTv));
        assertEquals("1 Main St", text(a, R.id.cityEdt));
        assertTrue(((Switch) a.findViewById(R.id.defSwitch)).isChecked());
        ((TextView) a.findViewById(R.id.nameEdt)).setText("Aygul Tursun");
        tap(a.getWindow().getDecorView(), R.id.addTv);
        waitFor(() -> a.isFinishing());
        assertEquals("Saved", lastToast());
        // The edit is saved under the same id, and the server returns the new name.
        assertEquals("Aygul Tursun", new JSONObject(get("address_view&id=" + id)).getJSONObject("info").getString("author"));
    }

    @Test
    public void e20_deleteAddress() throws Exception {
        loginAs("13700000020");
        address("Aygul", "650102", "1");
        AddAddressActivity a = editor();
        waitFor(() -> text(a, R.id.nameEdt).equals("Aygul"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.delTv).getVisibility());
        // Delete asks for confirmation first; only the WarningDialog's OK sends it. The account
        // then has no addresses left.
        tap(a.getWindow().getDecorView(), R.id.delTv);
        ((WarningDialog) ShadowDialog.getLatestDialog()).okTv.performClick();
        waitFor(() -> a.isFinishing());
        assertEquals("Deleted", lastToast());
        assertTrue(Constants.IS_REFRASH);
        assertEquals(0, new JSONObject(get("address_list")).getJSONArray("list").length());
    }

    /** Failed loads end the product and order screens' loading; taps there and a failed favourite or order do no harm. */
    @Test
    public void shopScreensSurviveFailures() {
        // Product 53 loads before the server goes down. The later tap on the favourite button then
        // fails.
        ProductShowActivity a = product("53");
        server.down(true);
        // The toast count is read before the tap, so the wait sees any new toast whatever its
        // text.
        int n = org.robolectric.shadows.ShadowToast.shownToastCount();
        tap(a, R.id.favImg);
        waitFor(() -> org.robolectric.shadows.ShadowToast.shownToastCount() > n);
        // Loaded while the server is down: the loading layer must still go away, and share and
        // call taps on the empty screen must not throw.
        ProductShowActivity p = start(ProductShowActivity.class, new Intent().putExtra("id", "51"));
        waitFor(() -> p.state_lyt.getVisibility() == View.GONE);
        tap(p, R.id.shareImg);
        tap(p, R.id.callImg);
        // The same extras the product screen sends. With the server down, buy and the aliPay
        // button must end with the loading dialog closed.
        PlaceOrderActivity o = start(PlaceOrderActivity.class, new Intent().putExtra("id", "51").putExtra("total", "1").putExtra("param", "1,3,"));
        waitFor(() -> o.state_lyt.getVisibility() == View.GONE);
        tap(o, R.id.buyTv);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.aliPay);
        waitFor(() -> !o.loadingDialog.isShowing());
    }

    /** Failed loads end the loading and refresh states of orders, addresses and product comments. */
    @Test
    public void shopListsSurviveFailures() throws Exception {
        // With the server down, the first load and a pull must both leave the refresh layout idle
        // on the purchase, address and comment screens.
        server.down(true);
        MyGoodsActivity g = start(MyGoodsActivity.class, null);
        waitFor(() -> g.state_lyt.getVisibility() == View.GONE);
        g.refreshLayout.autoRefresh();
        waitFor(() -> !busy(g.refreshLayout));
        com.scwang.smartrefresh.layout.SmartRefreshLayout r = start(AddressListActivity.class, null).findViewById(R.id.refreshLayout);
        r.autoRefresh();
        waitFor(() -> !busy(r));
        GoodsCommentActivity c = start(GoodsCommentActivity.class, new Intent().putExtra("id", "51"));
        waitFor(() -> c.state_lyt.getVisibility() == View.GONE);
        server.down(false);
        r.autoRefresh(); // not signed in: a login answer
        waitFor(() -> !busy(r));
        // With the server up again, and still not signed in, the purchase list's refresh must also
        // end.
        g.refreshLayout.autoRefresh();
        waitFor(() -> !busy(g.refreshLayout));
    }

    // ---- rules

    /** A group sent with no preselected value selects on a tap; the price is params_price of the chosen values. */
    @Test
    public void rules_priceFromOptions() {
        // Product 52 has a single option group with nothing preselected, so no option is marked
        // until a tap.
        ProductShowActivity a = product("52");
        RecyclerView grid = ((ViewGroup) a.findViewById(R.id.paramsLyt)).getChildAt(0).findViewById(R.id.paramsRec);
        assertFalse(row(grid, 0).findViewById(R.id.titleTv).isActivated());
        option(a, 0, 1);
        // Position 1 prices at 48.00 and position 0 at 25.00. The buy intent carries only the
        // chosen id, 5, followed by a comma.
        waitFor(() -> text(a, R.id.moneyTv).equals("¥ 48.00"));
        assertTrue(row(grid, 1).findViewById(R.id.titleTv).isActivated());
        option(a, 0, 0);
        waitFor(() -> text(a, R.id.moneyTv).equals("¥ 25.00"));
        tap(a.getWindow().getDecorView(), R.id.buyTv);
        assertEquals("5,", shadowOf(a).getNextStartedActivity().getStringExtra("param"));
    }

    /** Each +/- step is one item's price; the total shown is the one the server charges. */
    @Test
    public void rules_totals() throws Exception {
        loginAs("13700000021");
        address("Aygul", "650102", "1");
        PlaceOrderActivity a = order("51", "1", "2,4,");
        View root = a.getWindow().getDecorView();
        // Options 2 and 4 price the item at 65.00, so one item costs 65 + 5 = 70.00.
        assertEquals("¥ 70.00", text(a, R.id.totalMoneyTv));
        // Remove at quantity 1 keeps 1. Two adds then give 3 × 65 + 5 = 200.00, the same total the
        // server charges.
        tap(root, R.id.removeProduct);
        assertEquals("1", text(a, R.id.buyProductTv));
        tap(root, R.id.addProduct);
        tap(root, R.id.addProduct);
        assertEquals("¥ 200.00", text(a, R.id.totalPriceTv));
        String id = pay(a);
        assertEquals("200.00", new JSONObject(get("order_read&id=" + id)).getJSONObject("info").getString("pay_total"));
    }

    /** Fields are checked in order before sending; the server names the county from the app's region table. */
    @Test
    public void rules_addressFields() throws Exception {
        loginAs("13700000022");
        AddAddressActivity a = start(AddAddressActivity.class, null);
        View root = a.getWindow().getDecorView();
        // Each submit shows a toast for the first missing field. The test only requires each new
        // toast to differ from the one before, which shows the fields are checked in turn.
        tap(root, R.id.addTv);
        String name = lastToast();
        fill(a, "Aygul", "", "", "");
        tap(root, R.id.addTv);
        String card = lastToast();
        assertFalse(card.equals(name));
        fill(a, "Aygul", "650102198001010000", "13600000000", "");
        tap(root, R.id.addTv);
        String region = lastToast();
        // Rows 2, 0, 2 pick a region outside the other tests' region. The street is still empty,
        // so a new toast appears and the screen stays open.
        pickCity(a, 2, 0, 2);
        assertEquals("广东省 / 广州市 / 天河区", text(a, R.id.cityTv));
        tap(root, R.id.addTv);
        assertFalse(lastToast().equals(region));
        assertFalse(a.isFinishing());
        ((TextView) a.findViewById(R.id.cityEdt)).setText("5 Park Rd");
        ((Switch) a.findViewById(R.id.defSwitch)).setChecked(false);
        tap(root, R.id.addTv);
        waitFor(() -> a.isFinishing());
        // The saved address is the account's only one. The server builds full_address and
        // city_title_3 from the region codes.
        JSONObject x = new JSONObject(get("address_list")).getJSONArray("list").getJSONObject(0);
        assertEquals("广东省 广州市 天河区 5 Park Rd", x.getString("full_address"));
        assertEquals("广东省", x.getString("city_title_3"));
        // the only address becomes the default even with the switch off
        assertEquals("1", x.getString("defaults"));
    }

    /** Order and address screens need a login: without one the login layer shows. */
    @Test
    public void rules_loginNeeded() {
        // No loginAs here, so the screen shows its state box with the login warning string.
        MyGoodsActivity a = start(MyGoodsActivity.class, null);
        waitFor(() -> a.findViewById(R.id.state_box).getVisibility() == View.VISIBLE
                && text(a, R.id.state_lyt_tv).equals(a.getString(R.string.login_warnig)));
    }

    /** A mall whose first load fails drops its loading layer, and a pull then loads the list. */
    @Test
    public void mallPullAfterFailedLoad() {
        // ads caches the list ads before the first load is made to fail.
        ads();
        server.down(true);
        VipProductFragment f = start(VipProductActivity.class, null).findFragment(VipProductFragment.class);
        waitFor(() -> f.state_lyt.getVisibility() == View.GONE);
        server.down(false);
        RecyclerView list = f.getView().findViewById(R.id.recyclerView);
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) f.getView().findViewById(R.id.refreshLayout)).onNestedScroll(list, 0, 0, 0, -50);
        waitFor(() -> count(list) > 0);
    }

    /** A recreated mall screen keeps a single list. */
    @Test
    public void rules_mallRecreate() {
        ads();
        // The mall activity adds its fragment itself. After recreate, a second copy would be
        // counted below.
        ActivityController<VipProductActivity> c = Robolectric.buildActivity(VipProductActivity.class).setup();
        ShadowLooper.idleMainLooper();
        c.recreate();
        ShadowLooper.idleMainLooper();
        int n = 0;
        for (Object f : c.get().getSupportFragmentManager().getFragments()) if (f instanceof VipProductFragment) n++;
        assertEquals(1, n);
    }

    // ---- helpers

    private static Activity mall(Intent intent) {
        // Caches the ads first, then waits until the list has at least one row.
        ads();
        Activity a = start(VipProductActivity.class, intent);
        waitFor(() -> count(a.findViewById(R.id.recyclerView)) > 0);
        return a;
    }

    /** What MainActivity.getElan keeps for the list ads. */
    private static void ads() {
        // Parses the server's public_get_ads answer into an ElanBean and saves it under the key
        // elans.
        SpElanInfo.saveBeanSp(GsonUtils.parseJsonWithGson(get("public_get_ads"), ElanBean.class), "elans");
    }

    /**
     * A price starting with ¥ shows that the product details have loaded and been rendered.
     */
    private static ProductShowActivity product(String id) {
        ProductShowActivity a = start(ProductShowActivity.class, new Intent().putExtra("id", id));
        waitFor(() -> text(a, R.id.moneyTv).startsWith("¥"));
        return a;
    }

    /**
     * group is the index of the option group's view inside paramsLyt, and pos is the option's row
     * in that group's grid. The 50 ms idle runs the price update posted after the tap.
     */
    private static void option(Activity a, int group, int pos) {
        row(((ViewGroup) a.findViewById(R.id.paramsLyt)).getChildAt(group).findViewById(R.id.paramsRec), pos).performClick();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns the resource id the favourite button's drawable was created from, to compare with
     * the mipmap ids.
     */
    private static int icon(ProductShowActivity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.favImg)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Starts the order screen with the three extras the product screen's buy button sends, then
     * waits for the total to be shown.
     */
    private static PlaceOrderActivity order(String id, String total, String param) {
        PlaceOrderActivity a = start(PlaceOrderActivity.class,
                new Intent().putExtra("id", id).putExtra("total", total).putExtra("param", param));
        waitFor(() -> text(a, R.id.totalMoneyTv).startsWith("¥"));
        return a;
    }

    /**
     * Tapping the note field opens the InputWindow popup. The text goes into comm_et, and comm_bt
     * sends it back to the order screen.
     */
    private static void note(Activity a, String s) {
        tap(a.getWindow().getDecorView(), R.id.noteEdt);
        View v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) v.findViewById(R.id.comm_et)).setText(s);
        tap(v, R.id.comm_bt);
    }

    private static String popupText() {
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return ((TextView) w.getContentView().findViewById(R.id.comm_et)).getText().toString();
    }

    /** PayDialog's Alipay button; the Alipay stand-in answers unpaid. Returns the order id. */
    private static String pay(PlaceOrderActivity a) {
        // ORDER_ID is cleared first, so the non-empty check below proves this order set it. The
        // dialog must have closed when the failure toast shows.
        Constants.ORDER_ID = "";
        tap(a.getWindow().getDecorView(), R.id.buyTv);
        Dialog d = ShadowDialog.getLatestDialog();
        tap(d.getWindow().getDecorView(), R.id.aliPay);
        waitFor(() -> FAILED.equals(lastToast()));
        assertFalse(d.isShowing());
        assertFalse(Constants.ORDER_ID.isEmpty());
        return Constants.ORDER_ID;
    }

    /** Signs in, saves a default address and buys product 51 (paper, standard: 30.00 + 5.00 freight each order). */
    private static String buy(String phone, String total) {
        // Options 1 and 3 are the paper cover and the standard edition, as e8's option text shows.
        loginAs(phone);
        address("Aygul", "650102", "1");
        return pay(order("51", total, "1,3,"));
    }

    /** address_add as AddAddressActivity sends it; returns the new id. */
    private static String address(String author, String city, String defaults) {
        // Posts address_add directly, with a fixed phone, street and id card. For example, city
        // 650102 shows as the region text checked in e14 and e19.
        Map<String, Object> m = new HashMap<>();
        m.put("author", author);
        m.put("phone", "13600000000");
        m.put("address", "1 Main St");
        m.put("id_card", "650102198001010000");
        m.put("city_id", city);
        m.put("defaults", defaults);
        return GsonUtils.get(post("address_add", m), "id").toString();
    }

    /** The address list's edit button for its first row. */
    private static AddAddressActivity editor() {
        // Expects the account to have exactly one address. Its edit button starts
        // AddAddressActivity with the address_edit action.
        AddressListActivity l = start(AddressListActivity.class, null);
        RecyclerView list = l.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 1);
        row(list, 0).findViewById(R.id.edtTv).performClick();
        Intent next = shadowOf(l).getNextStartedActivity();
        assertEquals("address_edit", next.getStringExtra("action"));
        return start(AddAddressActivity.class, next);
    }

    /**
     * Empty strings leave a field blank, which rules_addressFields uses to reach each validation
     * toast in turn.
     */
    private static void fill(Activity a, String name, String card, String phone, String detail) {
        ((TextView) a.findViewById(R.id.nameEdt)).setText(name);
        ((TextView) a.findViewById(R.id.cardEdt)).setText(card);
        ((TextView) a.findViewById(R.id.numberEdt)).setText(phone);
        ((TextView) a.findViewById(R.id.cityEdt)).setText(detail);
    }

    /** CityDialog: province, city and county rows in turn. */
    private static void pickCity(Activity a, int... rows) {
        // The options list is the second child of the selector's view. Each item click fills one
        // level: province, city, then county. Position and id are both passed as r, and the dialog
        // must close after the last level.
        tap(a.getWindow().getDecorView(), R.id.cityLyt);
        CityDialog d = (CityDialog) ShadowDialog.getLatestDialog();
        ListView lv = (ListView) ((ViewGroup) d.selector.getView()).getChildAt(1);
        for (int r : rows) lv.performItemClick(null, r, r);
        ShadowLooper.idleMainLooper();
        assertFalse(d.isShowing());
    }

    private static File picture(String name, int size) throws Exception {
        // Writes size zero bytes to name.png in the cache directory, replacing any earlier file
        // with that name; size 0 leaves the file empty.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    @SuppressWarnings("unchecked")
    private static JsonObject lastFeedback() throws Exception {
        // Reads the server's private feedback list by reflection and returns its newest entry. An
        // empty list throws at index -1.
        Field api = Server.class.getDeclaredField("api"), list = Api.class.getDeclaredField("feedback");
        api.setAccessible(true);
        list.setAccessible(true);
        List<JsonObject> l = (List<JsonObject>) list.get(api.get(server));
        return l.get(l.size() - 1);
    }

    private static Intent assertOpened(Activity from, Class<?> cls, String key, String value) {
        // Consumes the next started intent, so a second call checks the intent started after it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        assertEquals(value, next.getStringExtra(key));
        return next;
    }

    private static int count(RecyclerView r) {
        // Gives 0 while the list or its adapter is missing, so waitFor can poll before data
        // arrives.
        return r == null || r.getAdapter() == null ? 0 : r.getAdapter().getItemCount();
    }

    private static HomeBean item(RecyclerView r, int i) {
        return (HomeBean) ((com.chad.library.adapter.base.BaseQuickAdapter) r.getAdapter()).getData().get(i);
    }

    private static View row(RecyclerView r, int pos) {
        // Each poll runs 20 ms of the main looper, so layout passes bind rows until a holder
        // exists for pos.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return r.findViewHolderForAdapterPosition(pos) != null;
        });
        return r.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String get(String action) {
        // get sends no form; post sends the map. Both go through call.
        return call(action, null);
    }

    private static String post(String action, Map<String, Object> form) {
        return call(action, form);
    }
}
