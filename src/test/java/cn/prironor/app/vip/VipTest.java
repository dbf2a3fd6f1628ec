/*
 * Robolectric tests of the VIP flows: the VIP home screen and its preview lists, buying a plan
 * through the plan dialog, the Alipay and WeChat payment requests, the VIP article, video and
 * product lists, and an article locked for non-members. Small helpers press controls, read which
 * screen an activity asked to start, find a category tab's list and open the buy dialog, and the
 * tests chain them with the logins and screens from AppTest and AudioTest. Payment flags and the
 * order id sit in static Constants fields, and App.wxApi is a static shared by every test, so f8
 * swaps it only inside a try block and puts the real one back in finally. markPaid edits the test
 * server's private user table directly to turn a user into a member.
 */
package cn.prironor.app.vip;

import static cn.prironor.app.audio.AudioTest.cacheCategories;
import static cn.prironor.app.audio.AudioTest.tapRow;
import static cn.prironor.app.audio.AudioTest.texts;
import static cn.prironor.app.audio.AudioTest.vipHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.prironor.app.AppTest;
import cn.prironor.app.R;
import cn.prironor.app.activity.ArticleShowActivity;
import cn.prironor.app.activity.BillActivity;
import cn.prironor.app.activity.VipActivity;
import cn.prironor.app.activity.VipArticleActivity;
import cn.prironor.app.activity.VipProductActivity;
import cn.prironor.app.activity.VipVideoActivity;
import cn.prironor.app.application.App;
import cn.prironor.app.bace.BaseActivity;
import cn.prironor.app.bean.ParamsBean;
import cn.prironor.app.config.Constants;
import cn.prironor.app.dialog.VipDialog;
import cn.prironor.app.fragment.VipFragment;
import cn.prironor.app.utils.SpUserInfo;
import cn.prironor.app.wxapi.Alipay;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.Server;

/** F: the VIP home, buying a plan (order stays unpaid), Alipay/WeChat pay, the VIP lists, locked content. */
public class VipTest extends AppTest {
    /**
     * Toast text the tests wait for after a payment attempt ends unpaid; Alipay's PayTask here
     * always answers 6001.
     */
    static final String PAY_FAILED = "پۇل تۆلەش مەغلۇپ بولدى";

    /** Taps an @Event control and lets 100 ms of the looper run. */
    static void press(View root, int id) {
        tap(root, id);
        idle(100);
    }

    /**
     * Takes the next intent the activity started and renders it as its short class name, a colon
     * and its "id" extra, e.g. ".activity.ArticleShowActivity:12". Robolectric removes the intent
     * it returns, so each start is seen once, and null comes back when nothing was started.
     */
    static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getShortClassName() + ":" + i.getStringExtra("id");
    }

    /** Makes a user paid in the server's memory: only tests do this, no app path can. */
    @SuppressWarnings("unchecked")
    public static void markPaid(String userId) throws Exception {
        // Reflection reads the server's private api field and then that object's users map, keyed
        // by user id; if either field name stops matching the server classes, getDeclaredField
        // throws NoSuchFieldException.
        Field f = Server.class.getDeclaredField("api");
        f.setAccessible(true);
        Object api = f.get(server);
        Field u = api.getClass().getDeclaredField("users");
        u.setAccessible(true);
        // The record is changed while holding the api object's monitor. An id that is not in the
        // map gives a null user and a NullPointerException on the next line.
        synchronized (api) {
            JsonObject user = ((Map<String, JsonObject>) u.get(api)).get(userId);
            user.addProperty("is_vip", "1");
            user.addProperty("vip_start_time", "2024-01-01");
            // f1 expects the start and end values written here, joined by " ~ ".
            user.addProperty("vip_end_time", "2025-01-01");
        }
    }

    /** The list of the tab (fragment) showing this category. */
    static RecyclerView tab(BaseActivity a, String catId) {
        // Tabs are matched by the catId argument each fragment was created with, and fragments
        // without arguments are skipped. Null comes back when no tab matches yet, so callers look
        // a tab up again inside waitFor.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f.getArguments() != null && catId.equals(f.getArguments().getString("catId")))
                return f.getView().findViewById(R.id.recyclerView);
        return null;
    }

    /**
     * Opens the plan dialog from the VIP home's buy control and returns the latest dialog
     * Robolectric saw shown, cast to VipDialog.
     */
    static VipDialog buyDialog(VipActivity vip) throws InterruptedException {
        press(vip.getWindow().getDecorView(), R.id.vipBuyTv);
        return (VipDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void f1_vipHomeAndPreviews() throws Exception {
        ActivityController<VipActivity> c = open(VipActivity.class, null);
        VipActivity vip = c.get();
        // The audio preview list fills after a load, so the test goes on only once it holds 2
        // rows.
        waitFor(() -> ((RecyclerView) vip.findViewById(R.id.audioRecyclerView)).getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, vip.findViewById(R.id.backIv).getVisibility());
        // The user is not a member here, so the membership period row stays hidden.
        assertEquals(View.GONE, vip.findViewById(R.id.vipInfTv).getVisibility());
        assertTrue(((TextView) vip.findViewById(R.id.justText)).getText().toString().contains("VIP members read every article"));
        RecyclerView perms = vip.findViewById(R.id.vipRecyclerView);
        // findViewHolderForAdapterPosition gives null for rows that are not laid out yet, so the
        // looper runs first.
        idle(10);
        assertEquals(4, perms.getAdapter().getItemCount());
        View first = perms.findViewHolderForAdapterPosition(0).itemView;
        // The first permission row must show the tick image, checked through the resource its
        // drawable was created from.
        assertEquals(R.mipmap.ic_vip_ok, shadowOf(((ImageView) first.findViewById(R.id.keyImg)).getDrawable()).getCreatedFromResId());
        tapRow(vip.findViewById(R.id.newsRecyclerView), 0);
        assertEquals(".activity.ArticleShowActivity:12", started(vip));
        RecyclerView videos = vip.findViewById(R.id.videoRecyclerView);
        tapRow(videos, 0);
        assertEquals(".activity.VideoShowActivity:22", started(vip));
        tapRow(videos, 2);
        assertEquals(".activity.HorizontalVideoShowActivity:31", started(vip));
        // recreated, the screen keeps a single VIP page
        c.recreate();
        // Counting VipFragment instances after recreation catches a second page added on top of
        // the restored one.
        int pages = 0;
        for (Fragment f : c.get().getSupportFragmentManager().getFragments())
            if (f instanceof VipFragment) pages++;
        assertEquals(1, pages);
        // a paid user (set by the test in the server) sees the membership period
        loginAs("13900000601");
        // The user id is read from SpUserInfo after loginAs.
        markPaid(SpUserInfo.getUserInfo("userId"));
        VipActivity paid = vipHome();
        waitFor(() -> paid.findViewById(R.id.vipInfTv).getVisibility() == View.VISIBLE);
        assertEquals("2024-01-01 ~ 2025-01-01", ((TextView) paid.findViewById(R.id.vipTimeTv)).getText().toString());
    }

    @Test
    public void f2_buyPlan() throws Exception {
        loginAs("13900000602");
        VipActivity vip = vipHome();
        VipDialog d = buyDialog(vip);
        RecyclerView plans = d.findViewById(R.id.recyclerView);
        idle(10);
        // Before any tap, the second plan row (position 1) is the chosen one.
        assertTrue(plans.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.itemBox).isActivated());
        tapRow(plans, 0);
        // Tapping row 0 moves the activated state, so exactly one of the two rows is chosen.
        assertTrue(plans.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemBox).isActivated());
        assertFalse(plans.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.itemBox).isActivated());
        // Clearing the order id first lets the later non-empty check prove that this press created
        // the order.
        Constants.ORDER_ID = "";
        // The button lives in the dialog's window, so press is given the dialog's root view to
        // find the id in.
        press(d.findViewById(R.id.aliPayBtn).getRootView(), R.id.aliPayBtn);
        // Alipay answers unpaid here, so the failure toast marks the end of the attempt, after the
        // order was made.
        waitFor(() -> PAY_FAILED.equals(lastToast()));
        assertFalse(Constants.ORDER_ID.isEmpty());
        // the order is on the server, unpaid, among the user's bills
        BillActivity bills = open(BillActivity.class, null).get();
        // The bill rows come from the server, so the test waits for the plan title before checking
        // the payment status.
        waitFor(() -> texts(bills.findViewById(R.id.recyclerView)).contains("VIP 1 month"));
        assertTrue(texts(bills.findViewById(R.id.recyclerView)).contains("Unpaid"));
    }

    @Test
    public void f3_vipArticles() throws Exception {
        cacheCategories();
        VipActivity vip = vipHome();
        press(vip.getWindow().getDecorView(), R.id.articleMore);
        // The list screen is built from the intent the VIP home started, so it receives the same
        // extras.
        VipArticleActivity a = open(VipArticleActivity.class, shadowOf(vip).getNextStartedActivity()).get();
        // The indicator's tab titles, each followed by ';'.
        assertEquals("VIP essays;VIP reading;", texts(a.findViewById(R.id.indicatorView)));
        waitFor(() -> tab(a, "701").getAdapter().getItemCount() == 3);
        assertTrue(texts(tab(a, "701")).contains("Members only: the silk road story"));
        tapRow(tab(a, "701"), 1);
        assertEquals(".activity.ArticleShowActivity:12", started(a));
    }

    @Test
    public void f4_vipVideos() throws Exception {
        cacheCategories();
        VipActivity vip = vipHome();
        press(vip.getWindow().getDecorView(), R.id.videoMore);
        VipVideoActivity a = open(VipVideoActivity.class, shadowOf(vip).getNextStartedActivity()).get();
        assertEquals("VIP shows;VIP films;", texts(a.findViewById(R.id.indicatorView)));
        // Tab 901 must show both member videos once its list has loaded.
        waitFor(() -> tab(a, "901").getAdapter().getItemCount() == 2);
        String rows = texts(tab(a, "901"));
        assertTrue(rows.contains("Members only: the long river") && rows.contains("Members only: concert night"));
    }

    @Test
    public void f5_vipProducts() throws Exception {
        VipActivity vip = vipHome();
        press(vip.getWindow().getDecorView(), R.id.productLyt);
        VipProductActivity a = open(VipProductActivity.class, shadowOf(vip).getNextStartedActivity()).get();
        // Passes once any text on the screen contains the product name.
        waitFor(() -> texts(a.getWindow().getDecorView()).contains("Poetry book"));
    }

    @Test
    public void f6_lockedArticleSendsToVip() throws Exception {
        loginAs("13900000606");
        Intent i = new Intent(App.mContext, ArticleShowActivity.class).putExtra("id", "12");
        ArticleShowActivity a = open(ArticleShowActivity.class, i).get();
        // A logged-in user who is not a member sees the lock layer over article 12.
        waitFor(() -> a.findViewById(R.id.vipLokLyt).getVisibility() == View.VISIBLE);
        press(a.getWindow().getDecorView(), R.id.vipLokLyt);
        Intent next = shadowOf(a).getNextStartedActivity();
        // Only the target class is checked; the same intent then opens the VIP page itself.
        assertEquals(VipActivity.class.getName(), next.getComponent().getClassName());
        VipActivity vip = open(VipActivity.class, next).get();
        press(vip.getWindow().getDecorView(), R.id.backIv);
        // The back control finishes the VIP page instead of starting another screen.
        assertTrue(vip.isFinishing());
    }

    @Test
    public void f7_alipayAnswersUnpaid() throws Exception {
        loginAs("13900000607");
        VipActivity vip = vipHome();
        press(buyDialog(vip).findViewById(R.id.aliPayBtn).getRootView(), R.id.aliPayBtn);
        waitFor(() -> PAY_FAILED.equals(lastToast()));
        // An unpaid answer sets neither pay flag.
        assertFalse(Constants.IS_PAY || Constants.IS_ARTICLE_PAY);
        // nothing unlocked: the VIP page, loaded again, shows no membership
        VipActivity again = vipHome();
        assertEquals(View.GONE, again.findViewById(R.id.vipInfTv).getVisibility());
    }

    @Test
    public void f8_wechatPayRequest() throws Exception {
        loginAs("13900000608");
        // no WeChat here: the real SDK would refuse, so the request is caught at the SDK boundary
        assertFalse(App.wxApi.isWXAppInstalled());
        // The real API is kept so that the finally block can restore it for later tests.
        IWXAPI real = App.wxApi;
        List<BaseReq> sent = new ArrayList<>();
        // The proxy records each sendReq argument; methods returning boolean answer false and
        // every other method answers null.
        App.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class}, (p, m, args) -> {
            if (m.getName().equals("sendReq")) sent.add((BaseReq) args[0]);
            return m.getReturnType() == boolean.class ? false : null;
        });
        try {
            VipActivity vip = vipHome();
            press(buyDialog(vip).findViewById(R.id.wxPay).getRootView(), R.id.wxPay);
            // Exactly one request has to reach the proxy before the checks below.
            waitFor(() -> sent.size() == 1);
        } finally {
            App.wxApi = real;
        }
        PayReq r = (PayReq) sent.get(0);
        assertEquals(Constants.WX_APP_ID, r.appId);
        // The prepay id is expected to be "wx" followed by the order id the buy step stored, e.g.
        // order 57 gives "wx57".
        assertEquals("wx" + Constants.ORDER_ID, r.prepayId);
        assertEquals("Sign=WXPay", r.packageValue);
        assertFalse(r.sign.isEmpty() || r.nonceStr.isEmpty() || r.timeStamp.isEmpty());
    }

    /** The unpaid answer parsed from PayTask: a goods payment (IS_Vip) opens no success page and nothing is flagged paid. */
    @Test
    public void unpaidAnswerFlagsNothing() {
        VipActivity vip = vipHome();
        Constants.IS_Vip = true;
        Alipay.pay(vip, "out_trade_no=1");
        waitFor(() -> PAY_FAILED.equals(lastToast()));
        // The unpaid answer clears IS_Vip as well and sets neither of the other flags.
        assertFalse(Constants.IS_Vip || Constants.IS_PAY || Constants.IS_ARTICLE_PAY);
        assertNull(shadowOf(vip).getNextStartedActivity());
    }

    /** With more plans than the dialog shows, choosing one highlights just that row. */
    @Test
    public void planChoiceAmongManyPlans() {
        VipActivity vip = vipHome();
        List<ParamsBean> list = new ArrayList<>();
        // Twelve plans with ids 1 to 12; each price is the count followed by "0.00", so plan 3
        // costs "30.00".
        for (int i = 1; i <= 12; i++) {
            ParamsBean b = new ParamsBean();
            b.id = String.valueOf(i);
            b.title = i + " months";
            b.price = i + "0.00";
            // No plan is marked recommended.
            b.is_recommand = "0";
            list.add(b);
        }
        // The dialog is built directly from this list instead of through the buy control, so no
        // server plans are involved.
        VipDialog d = new VipDialog(vip, list);
        d.show();
        RecyclerView plans = d.findViewById(R.id.recyclerView);
        idle(10);
        // Position 11 is the last of the twelve plans.
        tapRow(plans, 11);
        assertTrue(plans.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.itemBox).isActivated());
        tapRow(plans, 0);
        int on = 0;
        // Only attached child views are counted, so rows scrolled off screen do not affect the
        // total.
        for (int i = 0; i < plans.getChildCount(); i++)
            if (plans.getChildAt(i).findViewById(R.id.itemBox).isActivated()) on++;
        assertEquals(1, on);
    }
}
