/*
 * Checks, under Robolectric and against the local test server from AppTest, what the app does
 * after a push notification is opened, how an article is shared, how an update is downloaded and
 * handed to the installer, and where list ads sit and what a tap on one starts. Tests start
 * screens with start or Robolectric controllers and poll with waitFor until server answers reach
 * the UI. The helpers opened, article, share, list and openAd wrap the repeated steps. opened and
 * openAd take started intents from the application shadow, where getNextStartedActivity removes
 * each intent as it returns it, so tests read them in the order they were started.
 */
package cn.prironor.app.push;

import static cn.prironor.app.start.StartTest.find;
import static cn.prironor.app.start.StartTest.fragment;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.prironor.app.AppTest;
import cn.prironor.app.R;
import cn.prironor.app.activity.ArticleShowActivity;
import cn.prironor.app.activity.HorizontalVideoShowActivity;
import cn.prironor.app.activity.MainActivity;
import cn.prironor.app.activity.ProductShowActivity;
import cn.prironor.app.activity.VideoShowActivity;
import cn.prironor.app.application.App;
import cn.prironor.app.bean.HomeBean;
import cn.prironor.app.dialog.ShareDialog;
import cn.prironor.app.dialog.WarningDialog;
import cn.prironor.app.fragment.AllHomeFragment;
import cn.prironor.app.fragment.HomeFragment;
import cn.prironor.app.fragment.VideoFragment;
import cn.prironor.app.fragment.VipProductFragment;
import cn.prironor.app.start.StartTest;

import cn.jpush.android.api.JPushInterface;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Runs with Robolectric's native graphics, so views and bitmaps are drawn by real rendering code
 * rather than by no-op shadows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest extends AppTest {
    /**
     * Every request the proxied IWXAPI receives through sendReq in i2, in call order. JUnit
     * creates a new instance for each test, so the list starts empty in every test.
     */
    private final List<BaseReq> sent = new ArrayList<>();

    /** I1: an opened push, as JPush broadcasts it to MyReceiver, opens what public_get_info names. */
    @Test
    public void i1_openPushedContent() {
        // Push id 11 must lead to the article screen. Building that screen from the same intent
        // and waiting for its title proves the id extra is enough to load the article.
        Intent article = opened("11", ArticleShowActivity.class);
        ArticleShowActivity a = Robolectric.buildActivity(ArticleShowActivity.class, article).setup().get();
        waitFor(() -> "Spring festival in Kashgar".equals(((TextView) a.findViewById(R.id.titleTv)).getText().toString()));
        // A video push also carries an img extra, and its URL is built from the server's base URL.
        assertEquals(server.baseUrl() + "/img/v21.png", opened("21", VideoShowActivity.class).getStringExtra("img"));
        opened("31", HorizontalVideoShowActivity.class);
        opened("51", ProductShowActivity.class);
        // This id maps to audio, so MainActivity opens with the id under the audio extra instead
        // of id (see opened) and shows its play fragment.
        Intent audio = opened("41", MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, audio).setup().get();
        assertTrue(main.isPlayFragmentShow);
        // Runs main-looper tasks posted with up to 300 ms of delay before polling for the audio
        // title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> find(main.getWindow().getDecorView(), "Tales of Nasreddin") != null);
    }

    /** I2: WeChat chat and Moments shares hand the real SDK a valid web page request (WeChat itself is absent). */
    @Test
    public void i2_shareToWeChat() {
        final IWXAPI real = App.wxApi;
        // The proxy records the argument of every sendReq and then forwards every call to the real
        // API, so the SDK's own handling still runs. App.wxApi is static, so the proxy stays in
        // place for the rest of this test.
        App.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class}, (p, m, args) -> {
            if (m.getName().equals("sendReq")) sent.add((BaseReq) args[0]);
            return m.invoke(real, args);
        });
        ArticleShowActivity a = article();
        // The article page's own WeChat button sends a request directly, without the share dialog;
        // the scenes array below expects a chat (session) share.
        tap(a.getWindow().getDecorView(), R.id.share_wechat);
        waitFor(() -> sent.size() == 1);
        // Through the share dialog, the chat row and then the Moments row each add one request;
        // share reopens the dialog for each tap.
        tap(share(a), R.id.wxLyt);
        waitFor(() -> sent.size() == 2);
        tap(share(a), R.id.circleLyt);
        waitFor(() -> sent.size() == 3);
        // 0x89 is the first byte of the PNG signature, so the thumbnail is encoded PNG data. The
        // loop then requires all three requests to carry these same bytes.
        byte[] thumb = ((SendMessageToWX.Req) sent.get(1)).message.thumbData;
        assertEquals((byte) 0x89, thumb[0]);
        int[] scenes = {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline};
        for (int i = 0; i < 3; i++) {
            SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(i);
            // checkArgs is the SDK's own validation of the request and its message.
            assertTrue(req.checkArgs());
            assertEquals(scenes[i], req.scene);
            assertEquals("Spring festival in Kashgar", req.message.title);
            assertEquals(server.baseUrl() + "/web/article11", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            assertArrayEquals(thumb, req.message.thumbData);
        }
    }

    /** I3-I5: QQ (the stand-in answers that QQ is absent), the system chooser, and the clipboard. */
    @Test
    public void i3_i4_i5_shareToQqOtherAppsAndClipboard() {
        ArticleShowActivity a = article();
        tap(share(a), R.id.qqLyt);
        // The QQ row ends in a toast; only its exact text is compared.
        assertEquals("QQ مەغلۇپ بولدى", lastToast());
        tap(share(a), R.id.moreLyt);
        // The more row starts a chooser that wraps an ACTION_SEND intent.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the title followed directly by the page URL, with no separator
        // between them.
        assertEquals("Spring festival in Kashgar" + server.baseUrl() + "/web/article11", send.getStringExtra(Intent.EXTRA_TEXT));
        // The copy row puts only the page URL on the clipboard and confirms with a toast.
        tap(share(a), R.id.copyLyt);
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(server.baseUrl() + "/web/article11", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("كۆچۈرۈلدى", lastToast());
    }

    /** I6: OK on the update dialog asks for storage first, then downloads down_url and hands it to the installer. */
    @Test
    public void i6_downloadAndInstallUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A server version code of 102 makes MainActivity show the WarningDialog update prompt.
        // The finally block puts 100 back even if the wait times out, so later tests do not get
        // the prompt.
        server.setVerCode(102);
        MainActivity main;
        try {
            main = start(MainActivity.class, null);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof WarningDialog);
        } finally {
            server.setVerCode(100);
        }
        ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // The first OK without storage permission asks for it with request code 11 and enqueues no
        // download.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.submitBuffer);
        assertEquals(11, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(0, dm.getRequestCount());
        // Once the permission is granted, the same OK button enqueues the download and shows a
        // toast.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.submitBuffer);
        assertEquals("ئەپ ئارقا سۇپىدا چۈشىۋاتىدۇ", lastToast());
        ShadowDownloadManager.ShadowRequest req = shadowOf(dm.getRequest(0));
        assertEquals(server.baseUrl() + "/media/app.apk", req.getUri().toString());
        assertTrue(req.getDestination().getPath().endsWith(".apk"));
        // what the system's download service does
        try (InputStream in = new URL(req.getUri().toString()).openStream()) {
            // Writes the APK fetched from the test server to the requested destination, so the
            // file exists when the install intent is built.
            Files.copy(in, new File(req.getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        req.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Download id 0 matches the first request the shadow manager recorded, the one read
        // through getRequest(0).
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // The completion broadcast is handled asynchronously; the peek waits without consuming the
        // install intent.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** I7, I8: ads sit in the home, video and mall lists at their index for their catid; a tap opens url, tel or scheme. */
    @Test
    public void i7_i8_listAdsPlacedAndOpened() {
        // Puts ads in the cache before MainActivity starts, so the lists merge them into their
        // rows.
        StartTest.cacheAds();
        MainActivity main = start(MainActivity.class, null);
        RecyclerView home = list(main, HomeFragment.class, "10001");
        // Category 10001's ad sits at index 1, and a tap opens its web URL as the intent data.
        assertEquals(Uri.parse(server.baseUrl() + "/web/books"), openAd(home, 1, "Books sale").getData());
        ((ViewPager) fragment(main.getSupportFragmentManager(), AllHomeFragment.class).getView().findViewById(R.id.viewpager)).setCurrentItem(0);
        RecyclerView mall = list(main, VipProductFragment.class, null);
        // The mall ad slot shows either of two ads, so the test reads which one is showing and
        // expects that ad's URL: a web page for one, an app scheme URL for the other.
        waitFor(() -> find(mall, "Honey") != null || find(mall, "Our app") != null);
        String shown = find(mall, "Honey") != null ? "Honey" : "Our app";
        String url = shown.equals("Honey") ? server.baseUrl() + "/web/honey" : "app://prironor/vip";
        assertEquals(url, openAd(mall, 1, shown).getDataString());
        // Rebinding the list makes slot 1 show the other ad. Its URL must differ from the first,
        // and it still opens with ACTION_VIEW.
        mall.getAdapter().notifyDataSetChanged();
        Intent next = openAd(mall, 1, shown.equals("Honey") ? "Our app" : "Honey");
        assertNotEquals(url, next.getDataString());
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        click(main.getWindow().getDecorView(), R.id.videoRadio);
        // The video category 301 carries its ad at index 0. A tel link opens the dialer with
        // ACTION_DIAL, not a direct call.
        Intent tel = openAd(list(main, VideoFragment.class, "301"), 0, "Call us");
        assertEquals(Intent.ACTION_DIAL, tel.getAction());
        assertEquals("tel:13900000001", tel.getDataString());
    }

    /**
     * Waits until the title is drawn and checks that the adapter item at index is a big_pic_ad. It
     * then walks up from the title's view to the row that is a direct child of the list, taps that
     * row's imgPic, and returns and consumes the next intent started on the application.
     */
    private Intent openAd(RecyclerView list, int index, String title) {
        waitFor(() -> find(list, title) != null);
        assertEquals("big_pic_ad", ((HomeBean) ((BaseQuickAdapter) list.getAdapter()).getData().get(index)).type);
        View row = find(list, title);
        while (row.getParent() != list) row = (View) row.getParent();
        row.findViewById(R.id.imgPic).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Waits for the fragment that StartTest.fragment matches by class and category to have a view,
     * then returns its recyclerView; the mall passes null as the category.
     */
    private static RecyclerView list(FragmentActivity a, Class<? extends Fragment> cls, String cat) {
        waitFor(() -> fragment(a.getSupportFragmentManager(), cls, cat).getView() != null);
        return fragment(a.getSupportFragmentManager(), cls, cat).getView().findViewById(R.id.recyclerView);
    }

    /**
     * Builds the broadcast JPush sends when a notification is opened, sends it to the app and
     * waits for the activity it starts. The screen class and the id extra must match; MainActivity
     * carries the id under audio instead of id.
     */
    private Intent opened(String id, Class<?> screen) {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        // For id "41" the extra is {"id":"41"}.
        push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"id\":\"" + id + "\"}");
        app.sendBroadcast(push);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        assertEquals(id, i.getStringExtra(screen == MainActivity.class ? "audio" : "id"));
        return i;
    }

    /**
     * Starts the article screen with id 11 and waits for its title, so share taps act on loaded
     * article data.
     */
    private static ArticleShowActivity article() {
        ArticleShowActivity a = start(ArticleShowActivity.class, new Intent().putExtra("id", "11"));
        waitFor(() -> "Spring festival in Kashgar".equals(((TextView) a.findViewById(R.id.titleTv)).getText().toString()));
        return a;
    }

    /** Opens the share dialog from the article's share button. */
    private static View share(ArticleShowActivity a) {
        // Each call taps the share button again and checks that the newest dialog is a ShareDialog
        // that is showing. It returns that dialog's decor view so taps find its rows.
        tap(a.getWindow().getDecorView(), R.id.shareImg);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ShareDialog && d.isShowing());
        return d.getWindow().getDecorView();
    }
}
