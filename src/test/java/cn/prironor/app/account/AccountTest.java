package cn.prironor.app.account;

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
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import cn.prironor.app.AppTest;
import cn.prironor.app.R;
import cn.prironor.app.activity.AppAboutActivity;
import cn.prironor.app.activity.LoginActivity;
import cn.prironor.app.activity.MainActivity;
import cn.prironor.app.activity.OptionActivity;
import cn.prironor.app.activity.ProtocolActivity;
import cn.prironor.app.activity.SettingsActivity;
import cn.prironor.app.activity.UserInfoActivity;
import cn.prironor.app.config.Constants;
import cn.prironor.app.dialog.BindPhoneDialog;
import cn.prironor.app.dialog.CityDialog;
import cn.prironor.app.dialog.WarningDialog;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.network.RetrofitHelper;
import cn.prironor.app.utils.GsonUtils;
import cn.prironor.app.utils.SpFontSize;
import cn.prironor.app.utils.SpUserInfo;
import cn.prironor.app.widget.InputWindow;
import cn.prironor.app.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** G: sign-in, profile and settings, from their screens to the replacement server. */
public class AccountTest extends AppTest {
    private static final String GUEST = "كىرىش / تىزىملىتىش";

    /** No login flags left over. */
    @Before
    public void fresh() {
        Constants.IS_LOGIN = false;
        Constants.isBIndWX = false;
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** WeChat's answer to a SendAuth request, sent to WXEntryActivity the way WeChat sends it (SDK message extras and checksum). */
    private static WXEntryActivity wechat(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp", pkg = "com.tencent.mm";
        Intent i = new Intent().putExtras(b).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, pkg));
        return open(WXEntryActivity.class, i).get();
    }

    /** Types into the shared InputWindow popup and sends. */
    private static void input(String s) throws Exception {
        Field f = InputWindow.class.getDeclaredField("mPopupWindow");
        f.setAccessible(true);
        View v = ((PopupWindow) f.get(InputWindow.getInstance())).getContentView();
        ((EditText) v.findViewById(R.id.comm_et)).setText(s);
        tap(v, R.id.comm_bt);
    }

    /** Answers the picture picker the app opened (request 188) with these files. */
    private static void pick(Activity a, File... files) {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(188, r.requestCode);
        ClipData c = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) c.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        Intent data = new Intent();
        data.setClipData(c);
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, data);
    }

    private static File file(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(f.toPath(), ("picture " + name).getBytes());
        return f;
    }

    /** The signed-in user's user_info field, read through the app's RetrofitHelper. */
    private static String info(String key) {
        final String[] r = new String[1];
        RetrofitHelper.getInstance().getRequest("user_info", new HttpCallback() {
            public void onSuccess(String json) {
                r[0] = GsonUtils.get(GsonUtils.get(json, "info").toString(), key).toString();
            }
            public void onError(Throwable e) {}
            public void login(String json) {}
            public void bindPhone(String json) {}
        });
        waitFor(() -> r[0] != null);
        return r[0];
    }

    private static UserInfoActivity profile(String phone) {
        loginAs(phone);
        UserInfoActivity u = open(UserInfoActivity.class, null).get();
        waitFor(() -> !text(u, R.id.phoneTv).isEmpty());
        return u;
    }

    /** G1: the code is sent and counted down, the server's code logs in, and the Me tab names the user. */
    @Test
    public void g1_loginByPhone() {
        ActivityController<MainActivity> mc = open(MainActivity.class, null);
        MainActivity main = mc.get();
        tap(main, R.id.meRadio);
        tap(main, R.id.avatarIv);
        mc.pause();
        LoginActivity login = open(LoginActivity.class, shadowOf(main).getNextStartedActivity()).get();
        type(login, R.id.numberEdt, "13760000001");
        tap(login, R.id.codeTvBtn);
        waitFor(() -> "The code was sent".equals(lastToast()));
        TextView btn = login.findViewById(R.id.codeTvBtn);
        assertTrue(btn.getText().toString().matches("\\d+ s"));
        assertFalse(btn.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(btn.isClickable());
        type(login, R.id.codeEdt, server.lastCode("13760000001"));
        tap(login, R.id.loginTv);
        waitFor(login::isFinishing);
        assertEquals("Signed in", lastToast());
        assertEquals("User 0001", SpUserInfo.getUserInfo("name"));
        mc.resume();
        waitFor(() -> "User 0001".equals(text(main, R.id.userNameTv)));
    }

    /** G2: WeChat's answer for an account with WeChat bound signs in and closes the login screen. */
    @Test
    public void g2_loginWithWechat() {
        loginAs("13760000002");
        Constants.isBIndWX = true;
        waitFor(wechat("wx-g2")::isFinishing);
        Constants.isBIndWX = false;
        SpUserInfo.clearUserInfo();
        ActivityController<LoginActivity> lc = open(LoginActivity.class, null);
        tap(lc.get(), R.id.loginWechat);
        assertNull(shadowOf(lc.get()).getNextStartedActivity());
        lc.pause();
        WXEntryActivity wx = wechat("wx-g2");
        waitFor(wx::isFinishing);
        assertEquals("Signed in", lastToast());
        assertEquals("User 0002", SpUserInfo.getUserInfo("name"));
        lc.resume();
        assertTrue(lc.get().isFinishing());
    }

    /** G3: QQ (not installed here) answers with an error, shown as a toast; nobody is signed in. */
    @Test
    public void g3_loginWithQq() {
        LoginActivity login = open(LoginActivity.class, null).get();
        tap(login, R.id.qqImg);
        assertEquals("QQ مەغلۇپ بولدى", lastToast());
        assertTrue(SpUserInfo.getToken().isEmpty());
        assertFalse(login.isFinishing());
    }

    /** G4: Alipay (not installed here) answers not authorised; nothing is posted and the login screen stays. */
    @Test
    public void g4_loginWithAlipay() {
        LoginActivity login = open(LoginActivity.class, null).get();
        tap(login, R.id.alipayImg);
        assertFalse(login.loadingDialog.isShowing());
        assertTrue(SpUserInfo.getToken().isEmpty());
        assertFalse(login.isFinishing());
    }

    /** G5: the agreement link loads protocol_list and shows its text. */
    @Test
    public void g5_readAgreement() {
        LoginActivity login = open(LoginActivity.class, null).get();
        tap(login, R.id.elanNum);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        ProtocolActivity p = open(ProtocolActivity.class, shadowOf(login).getNextStartedActivity()).get();
        assertTrue(p.getIntent().getStringExtra("txt").startsWith("User agreement"));
        assertEquals(View.VISIBLE, row(p.findViewById(R.id.recyclerView), 0).findViewById(R.id.justText).getVisibility());
    }

    /** G6: a "login" answer shows the login layer and StartLoginDialog, whose OK opens LoginActivity; closeImg closes it. */
    @Test
    public void g6_askedToLogIn() {
        UserInfoActivity u = open(UserInfoActivity.class, null).get();
        waitFor(() -> u.getString(R.string.login_warnig).equals(text(u, R.id.state_lyt_tv)));
        assertEquals(View.VISIBLE, u.findViewById(R.id.state_lyt).getVisibility());
        WarningDialog d = (WarningDialog) dialog();
        assertEquals(u.getString(R.string.show_login), d.content.getText().toString());
        tap(d.getWindow().getDecorView(), R.id.submitBuffer);
        ShadowActivity.IntentForResult r = shadowOf(u).getNextStartedActivityForResult();
        assertEquals(1, r.requestCode);
        LoginActivity login = open(LoginActivity.class, r.intent).get();
        tap(login, R.id.closeImg);
        assertTrue(login.isFinishing());
    }

    /** G7: a WeChat sign-in the server answers with bind_phone opens BindPhoneDialog, which outlives resumes and binds. */
    @Test
    public void g7_bindPhoneWhenAsked() {
        ActivityController<LoginActivity> lc = open(LoginActivity.class, null);
        lc.pause();
        waitFor(wechat("wx-g7")::isFinishing);
        assertEquals("Bind your phone number to finish signing in", lastToast());
        BindPhoneDialog d = (BindPhoneDialog) dialog();
        lc.resume();
        d.numberEdt.setText("13760000007");
        tap(d.getWindow().getDecorView(), R.id.codeTvBtn);
        waitFor(() -> "The code was sent".equals(lastToast()));
        assertTrue(d.codeTvBtn.getText().toString().matches("\\d+ s"));
        lc.pause();
        lc.resume();
        assertTrue(d.isShowing());
        d.codeEdt.setText(server.lastCode("13760000007"));
        tap(d.getWindow().getDecorView(), R.id.loginTv);
        waitFor(() -> !d.isShowing());
        assertEquals("Phone number bound", lastToast());
        assertEquals("User 0007", SpUserInfo.getUserInfo("name"));
    }

    /** G8: the Me tab shows the signed-in user's name and no VIP badge. */
    @Test
    public void g8_accountOnMeTab() {
        loginAs("13760000008");
        MainActivity main = open(MainActivity.class, null).get();
        tap(main, R.id.meRadio);
        waitFor(() -> "User 0008".equals(text(main, R.id.userNameTv)));
        assertEquals(View.GONE, main.findViewById(R.id.vipIv).getVisibility());
    }

    /** G9: the profile shows every field of user_info. */
    @Test
    public void g9_seeProfile() {
        UserInfoActivity u = profile("13900000002");
        assertEquals("Gulnar", text(u, R.id.userName));
        assertEquals("Female", text(u, R.id.genderTv));
        assertEquals("新疆维吾尔自治区 乌鲁木齐市 天山区", text(u, R.id.city_tv));
        assertEquals("Films and music.", text(u, R.id.signTv));
        assertEquals("13900000002", text(u, R.id.phoneTv));
        assertEquals("Not bound", text(u, R.id.wichaTv));
        assertEquals(View.GONE, u.findViewById(R.id.state_lyt).getVisibility());
    }

    /** G10: a picture picked from the album is uploaded and becomes the avatar. */
    @Test
    public void g10_changeAvatar() throws Exception {
        UserInfoActivity u = profile("13760000010");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(u, R.id.userPic);
        tap(dialog().getWindow().getDecorView(), R.id.albomTv);
        pick(u, file("avatar.png"));
        waitFor(() -> "Avatar changed".equals(lastToast()));
        assertTrue(info("thumb").contains("/files/"));
    }

    /** G11: a new nickname typed in the InputWindow is saved and shown. */
    @Test
    public void g11_changeNickname() throws Exception {
        UserInfoActivity u = profile("13760000011");
        tap(u, R.id.userNameLyt);
        input("Nurgul");
        waitFor(() -> "Nurgul".equals(text(u, R.id.userName)));
        assertEquals("Saved", lastToast());
    }

    /** G12: a new signature is saved and shown. */
    @Test
    public void g12_changeSignature() throws Exception {
        UserInfoActivity u = profile("13760000012");
        tap(u, R.id.emzaLyt);
        input("Reading every day");
        waitFor(() -> "Reading every day".equals(text(u, R.id.signTv)));
    }

    /** G13: picking female in GenderDialog saves sex 2. */
    @Test
    public void g13_changeGender() {
        UserInfoActivity u = profile("13760000013");
        tap(u, R.id.genderLyt);
        tap(dialog().getWindow().getDecorView(), R.id.femaleTv);
        waitFor(() -> "Female".equals(text(u, R.id.genderTv)));
    }

    /** G14: province, city and county picked in CityDialog; the county id is saved. */
    @Test
    public void g14_changeCity() {
        UserInfoActivity u = profile("13760000014");
        tap(u, R.id.cityLyt);
        CityDialog d = (CityDialog) dialog();
        ListView list = (ListView) ((ViewGroup) d.selector.getView()).getChildAt(1);
        for (int i = 0; i < 3; i++) list.performItemClick(null, 0, 0);
        waitFor(() -> "新疆维吾尔自治区 乌鲁木齐市 天山区".equals(text(u, R.id.city_tv)));
        assertFalse(d.isShowing());
    }

    /** G15: BindPhoneDialog on the profile binds another phone number with its code. */
    @Test
    public void g15_bindPhone() {
        UserInfoActivity u = profile("13760000015");
        tap(u, R.id.mobileLayout);
        BindPhoneDialog d = (BindPhoneDialog) dialog();
        d.numberEdt.setText("13760000115");
        tap(d.getWindow().getDecorView(), R.id.codeTvBtn);
        waitFor(() -> "The code was sent".equals(lastToast()));
        d.codeEdt.setText(server.lastCode("13760000115"));
        tap(d.getWindow().getDecorView(), R.id.loginTv);
        waitFor(() -> "13760000115".equals(text(u, R.id.phoneTv)));
        assertEquals("Phone number bound", lastToast());
    }

    /** G16: the WeChat row sets the bind flag, WeChat's answer goes to bind_wechat, and the profile reloads on resume. */
    @Test
    public void g16_bindWechat() {
        loginAs("13760000016");
        ActivityController<UserInfoActivity> uc = open(UserInfoActivity.class, null);
        UserInfoActivity u = uc.get();
        waitFor(() -> "Not bound".equals(text(u, R.id.wichaTv)));
        tap(u, R.id.wichatLyt);
        uc.pause();
        waitFor(wechat("wx-g16")::isFinishing);
        assertEquals("Bound", lastToast());
        uc.resume();
        waitFor(() -> "Bound".equals(text(u, R.id.wichaTv)));
    }

    /** G17: binding QQ (not installed here) ends in the error toast; the row stays unbound. */
    @Test
    public void g17_bindQq() {
        UserInfoActivity u = profile("13760000017");
        tap(u, R.id.qqLyt);
        assertEquals("QQ مەغلۇپ بولدى", lastToast());
        assertEquals("Not bound", text(u, R.id.qqTv));
    }

    /** G18: binding Alipay (not installed here) is not authorised; nothing is posted. */
    @Test
    public void g18_bindAlipay() {
        UserInfoActivity u = profile("13760000018");
        tap(u, R.id.alipayLyt);
        assertFalse(u.loadingDialog.isShowing());
        assertEquals("Not bound", info("bind_alipay"));
    }

    /** G19: the small text size is saved, MainActivity restarts, and it starts with scale 0.88. */
    @Test
    public void g19_changeTextSize() {
        try {
            SettingsActivity s = open(SettingsActivity.class, null).get();
            tap(s, R.id.sizeLyt);
            Dialog d = dialog();
            ((android.widget.SeekBar) d.findViewById(R.id.seekBarTvSize)).setProgress(0);
            tap(d.getWindow().getDecorView(), R.id.submitBuffer);
            assertEquals(0, SpFontSize.getTvSize(s));
            Intent next = shadowOf(s).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            MainActivity main = open(MainActivity.class, next).get();
            assertEquals(0.88f, main.getResources().getConfiguration().fontScale, 0.001f);
        } finally {
            SpFontSize.saveTvSize(RuntimeEnvironment.getApplication(), 50);
        }
    }

    /** G20: the cache size is measured, and clearing leaves 0.0KB. */
    @Test
    public void g20_clearCache() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "old.bin");
        Files.write(f.toPath(), new byte[4096]);
        SettingsActivity s = open(SettingsActivity.class, null).get();
        assertFalse("0.0KB".equals(text(s, R.id.bufferTv)));
        tap(s, R.id.bufferLyt);
        tap(dialog().getWindow().getDecorView(), R.id.submitBuffer);
        assertEquals("0.0KB", text(s, R.id.bufferTv));
        assertFalse(f.exists());
    }

    /** G21: the mobile-data switch is saved and shown on the next visit. */
    @Test
    public void g21_allowMobileData() {
        SettingsActivity s = open(SettingsActivity.class, null).get();
        tap(s, R.id.netSwitch);
        assertTrue(SpUserInfo.getNet());
        assertTrue(((Switch) open(SettingsActivity.class, null).get().findViewById(R.id.netSwitch)).isChecked());
    }

    /** G22: the about screen shows the version name. */
    @Test
    public void g22_seeVersion() {
        AppAboutActivity a = open(AppAboutActivity.class, null).get();
        assertEquals("v 1.0.1", text(a, R.id.verTv));
    }

    /** G23: logout clears the user and the Me tab goes back to the guest label. */
    @Test
    public void g23_logOut() {
        loginAs("13760000023");
        ActivityController<MainActivity> mc = open(MainActivity.class, null);
        MainActivity main = mc.get();
        tap(main, R.id.meRadio);
        waitFor(() -> "User 0023".equals(text(main, R.id.userNameTv)));
        tap(main, R.id.settingLyt);
        mc.pause();
        SettingsActivity s = open(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).get();
        tap(s, R.id.logoutTv);
        assertTrue(s.isFinishing());
        assertTrue(SpUserInfo.getToken().isEmpty());
        mc.resume();
        assertEquals(GUEST, text(main, R.id.userNameTv));
        assertEquals(View.GONE, main.findViewById(R.id.vipIv).getVisibility());
    }

    /** G24: feedback with text, phone and a picture (another one picked and removed) is uploaded and sent. */
    @Test
    public void g24_sendFeedback() throws Exception {
        loginAs("13760000024");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OptionActivity o = open(OptionActivity.class, null).get();
        RecyclerView rv = o.findViewById(R.id.recyclerView);
        tap(row(rv, 0), R.id.image);
        tap(dialog().getWindow().getDecorView(), R.id.albomTv);
        pick(o, file("a.png"), file("b.png"));
        assertEquals(3, rv.getAdapter().getItemCount());
        tap(row(rv, 0), R.id.delIv);
        assertEquals(2, rv.getAdapter().getItemCount());
        type(o, R.id.titleEdit, "The app is very useful");
        type(o, R.id.numberEdt, "13760000024");
        tap(o, R.id.adTv);
        waitFor(o::isFinishing);
        assertEquals("Thank you, we received it", lastToast());
    }

    private static View row(RecyclerView rv, int pos) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** A refused avatar upload and a failed reload after a saved edit close the loading dialog. */
    @Test
    public void profileFailuresCloseLoading() throws Exception {
        UserInfoActivity u = profile("13760000031");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(u, R.id.userPic);
        tap(dialog().getWindow().getDecorView(), R.id.albomTv);
        File empty = file("empty.png");
        Files.write(empty.toPath(), new byte[0]);
        pick(u, empty);
        waitFor(() -> !u.loadingDialog.isShowing());
        tap(u, R.id.userNameLyt);
        View v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) v.findViewById(R.id.comm_et)).setText("Nurgul");
        v.findViewById(R.id.comm_bt).performClick(); // no idling: the answer waits in the queue
        String url = server.baseUrl() + Constants.BASE_ACTION + "user_info&access_token=" + SpUserInfo.getToken();
        for (int i = 0; i < 500 && !new java.util.Scanner(new java.net.URL(url).openStream()).useDelimiter("\\A").next().contains("Nurgul"); i++)
            Thread.sleep(20);
        server.down(true); // the edit is saved; the reload that follows fails
        waitFor(() -> "Saved".equals(lastToast()) && !u.loadingDialog.isShowing());
    }

    /** Feedback sent signed out, a failed post and a failed picture upload close the loading dialog (the post with a toast). */
    @Test
    public void feedbackFailuresCloseLoading() throws Exception {
        OptionActivity s = open(OptionActivity.class, null).get();
        type(s, R.id.titleEdit, "The app is very useful");
        tap(s, R.id.adTv); // signed out: a login answer
        waitFor(() -> !s.loadingDialog.isShowing());
        loginAs("13760000032");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OptionActivity o = open(OptionActivity.class, null).get();
        type(o, R.id.titleEdit, "The app is very useful");
        server.down(true);
        int n = org.robolectric.shadows.ShadowToast.shownToastCount();
        tap(o, R.id.adTv);
        waitFor(() -> org.robolectric.shadows.ShadowToast.shownToastCount() > n);
        tap(row(o.findViewById(R.id.recyclerView), 0), R.id.image);
        tap(dialog().getWindow().getDecorView(), R.id.albomTv);
        pick(o, file("c.png"));
        tap(o, R.id.adTv);
        waitFor(() -> !o.loadingDialog.isShowing());
        assertFalse(o.isFinishing());
    }

    /** Empty phone or code is refused before anything is sent; a wrong code is refused by the server and nothing is saved. */
    @Test
    public void emptyPhoneOrCodeRefused() {
        LoginActivity login = open(LoginActivity.class, null).get();
        tap(login, R.id.codeTvBtn);
        assertEquals("يانفون نومۇرىڭىزنى كىرگۈزۈڭ", lastToast());
        type(login, R.id.numberEdt, "13760000099");
        tap(login, R.id.loginTv);
        assertEquals("تەستىق كودنى كىرگۈزۈڭ", lastToast());
        assertNull(server.lastCode("13760000099"));
        type(login, R.id.codeEdt, "1");
        tap(login, R.id.loginTv);
        waitFor(() -> !login.loadingDialog.isShowing());
        assertTrue(SpUserInfo.getToken().isEmpty());
        assertFalse(login.isFinishing());
    }

    /** SpUserInfo keeps the token and account of a login answer, ignores an answer without token, and clear drops all. */
    @Test
    public void spUserInfoSaveAndClear() throws Exception {
        loginAs("13900000001");
        assertEquals("1", SpUserInfo.getUserInfo("userId"));
        assertEquals("Male", SpUserInfo.getUserInfo("gender"));
        SpUserInfo.saveUserInfo(new JSONObject("{\"account\":{\"nickname\":\"X\"}}"));
        assertEquals("Aziz", SpUserInfo.getUserInfo("name"));
        SpUserInfo.clearUserInfo();
        assertTrue(SpUserInfo.getToken().isEmpty());
        assertEquals("", SpUserInfo.getUserInfo("name"));
    }

    /** Text size saved before the language: in a later process the language reads back too. */
    @Test
    public void textSizeAndLanguageKeptAcrossProcesses() throws Exception {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        try {
            newProcess();
            SpFontSize.saveTvSize(ctx, 100);
            SpFontSize.saveLang(ctx, "ug");
            newProcess();
            assertEquals("ug", SpFontSize.getLang(ctx));
            assertEquals(100, SpFontSize.getTvSize(ctx));
        } finally {
            SpFontSize.saveTvSize(ctx, 50);
        }
    }

    /** Drops the files SpFontSize has cached, as a new process starts without them. */
    private static void newProcess() throws Exception {
        for (Field f : SpFontSize.class.getDeclaredFields())
            if (f.getType() == android.content.SharedPreferences.class) {
                f.setAccessible(true);
                f.set(null, null);
            }
    }

    /** The keyboard closed with Back stays closed when Back then closes the input popup. */
    @Test
    public void keyboardStaysClosedAfterInputPopup() {
        UserInfoActivity u = profile("13822000003");
        tap(u, R.id.userNameLyt);
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) u.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        imm.hideSoftInputFromWindow(u.getWindow().getDecorView().getWindowToken(), 0);
        InputWindow.getInstance().close();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    /** Stored text size 0, 50 and 100 start screens with font scale 0.88, 0.99 and 1.14. */
    @Test
    public void fontScaleMapping() {
        int[] sizes = {0, 50, 100};
        float[] scales = {0.88f, 0.99f, 1.14f};
        try {
            for (int i = 0; i < 3; i++) {
                SpFontSize.saveTvSize(RuntimeEnvironment.getApplication(), sizes[i]);
                AppAboutActivity a = open(AppAboutActivity.class, null).get();
                assertEquals(scales[i], a.getResources().getConfiguration().fontScale, 0.001f);
            }
        } finally {
            SpFontSize.saveTvSize(RuntimeEnvironment.getApplication(), 50);
        }
    }
}
