package cn.prironor.app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.prironor.app.AppTest;
import cn.prironor.app.R;
import cn.prironor.app.activity.MainActivity;
import cn.prironor.app.activity.SplashActivity;
import cn.prironor.app.bace.BaseFragment;
import cn.prironor.app.bean.ElanBean;
import cn.prironor.app.config.Constants;
import cn.prironor.app.dialog.WarningDialog;
import cn.prironor.app.fragment.AllHomeFragment;
import cn.prironor.app.fragment.AllHorizontalVideoFragment;
import cn.prironor.app.fragment.AllVideoFragment;
import cn.prironor.app.fragment.UserFragment;
import cn.prironor.app.fragment.VipFragment;
import cn.prironor.app.utils.SpCategorInfo;
import cn.prironor.app.utils.SpElanInfo;
import cn.prironor.app.utils.SpUserInfo;
import cn.prironor.app.widget.UIToolBarLyt;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.Server;

public class StartTest extends AppTest {

    /** A1: the first launch goes straight to the main screen, whose home tab shows the server's feed. */
    @Test
    public void firstLaunchOpensHomeWithServerFeed() {
        SpElanInfo.saveBeanSp(null, "elans");
        SplashActivity splash = start(SplashActivity.class, null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> {
            RecyclerView list = main.findViewById(R.id.recyclerView);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        waitFor(() -> find(main.getWindow().getDecorView(), "Spring festival in Kashgar") != null);
        for (String tab : new String[]{"Home", "Video", "Shop"}) assertNotNull(tab, find(main.getWindow().getDecorView(), tab));
    }

    /** A5: the main screen keeps the server's ads for the next start and for the lists. */
    @Test
    public void a5_mainSavesAds() {
        ElanBean ads = cacheAds();
        assertEquals(server.baseUrl() + "/img/start1.png", ads.start_ads.get(0).pic);
        assertEquals("10001", ads.article_category_ads.get(0).catid);
    }

    /** A2: a later launch shows one start ad for its load_time, then the main screen; the ad index rotates. */
    @Test
    public void a2_startAdShownForItsTimeAndRotates() {
        cacheAds();
        SpUserInfo.saveInt(0);
        SplashActivity splash = start(SplashActivity.class, null);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btn_action).getVisibility());
        assertEquals(0, splash.findViewById(R.id.btn_action).getTag());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, start(SplashActivity.class, null).findViewById(R.id.btn_action).getTag());
        assertEquals(0, start(SplashActivity.class, null).findViewById(R.id.btn_action).getTag());
    }

    /** A3: the skip button goes to the main screen at once, and the timer does not start it again. */
    @Test
    public void a3_skipStartAd() {
        cacheAds();
        SplashActivity splash = start(SplashActivity.class, null);
        click(splash.getWindow().getDecorView(), R.id.btn_action);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** A4: tapping the start ad opens its target; on return the main screen follows. */
    @Test
    public void a4_openStartAd() {
        ElanBean ads = cacheAds();
        SpUserInfo.saveInt(1);
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        click(c.get().getWindow().getDecorView(), R.id.imgBg);
        Intent ad = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertEquals(ads.start_ads.get(1).url, ad.getDataString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        c.pause().resume();
        assertEquals(MainActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** A6: a server version above the app's 101 shows the update dialog with the server's title. */
    @Test
    public void a6_newVersionShowsUpdateDialog() {
        server.setVerCode(102);
        try {
            start(MainActivity.class, null);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof WarningDialog && ShadowDialog.getLatestDialog().isShowing());
            assertEquals("A new version is ready.", ((WarningDialog) ShadowDialog.getLatestDialog()).content.getText().toString());
        } finally {
            server.setVerCode(100);
        }
    }

    /** A7: the store's category type sets the layout flag: "item" gives false, anything else true. */
    @Test
    public void a7_categoryTypeSetsPhoneType() throws Exception {
        Constants.isPhoneType = true;
        start(MainActivity.class, null);
        waitFor(() -> !Constants.isPhoneType);
        Field f = Server.class.getDeclaredField("api");
        f.setAccessible(true);
        Object api = f.get(server);
        Field seed = api.getClass().getDeclaredField("seed");
        seed.setAccessible(true);
        JsonObject s = (JsonObject) seed.get(api);
        s.addProperty("store_type", "phone");
        try {
            start(SplashActivity.class, null);
            waitFor(() -> Constants.isPhoneType);
        } finally {
            s.addProperty("store_type", "item");
            Constants.isPhoneType = false;
        }
    }

    /** A8: the five bottom tabs each show their own screen and hide the others. */
    @Test
    public void a8_switchMainTabs() {
        MainActivity main = start(MainActivity.class, null);
        waitFor(() -> SpCategorInfo.getBeanSp("category") != null);
        View root = main.getWindow().getDecorView();
        int[] radios = {R.id.videoRadio, R.id.addRadio, R.id.vipRadio, R.id.meRadio, R.id.homeRadio};
        Class<?>[] tabs = {AllVideoFragment.class, AllHorizontalVideoFragment.class, VipFragment.class, UserFragment.class, AllHomeFragment.class};
        for (int i = 0; i < radios.length; i++) {
            click(root, radios[i]);
            assertTrue(root.findViewById(radios[i]).isSelected());
            for (Class<?> tab : tabs) assertEquals(tab.getSimpleName(), tab == tabs[i], !((Fragment) fragment(main.getSupportFragmentManager(), tab)).isHidden());
        }
    }

    /** Before any category list is cached (first start, home request failed) both video tabs open empty. */
    @Test
    public void videoTabsOpenWithoutCategories() {
        server.down(true);
        MainActivity main = start(MainActivity.class, null);
        View root = main.getWindow().getDecorView();
        click(root, R.id.videoRadio);
        click(root, R.id.addRadio);
        assertNull(SpCategorInfo.getBeanSp("category"));
        assertFalse(((Fragment) fragment(main.getSupportFragmentManager(), AllHorizontalVideoFragment.class)).isHidden());
    }

    /** A9: Back once warns, Back again within 2 s leaves. */
    @Test
    public void a9_backTwiceLeaves() {
        MainActivity main = start(MainActivity.class, null);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("يەنە بىر قېتىم چەكسىڭىز چىكىنىدۇ", lastToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    /** A10: with the server out of reach the home tab shows the no-net layer; retry loads it. */
    @Test
    public void a10_retryReloads() {
        int port = server.port();
        server.stop();
        MainActivity main;
        try {
            main = start(MainActivity.class, null);
        } finally {
            server = Server.start(port);
        }
        BaseFragment home = fragment(main.getSupportFragmentManager(), AllHomeFragment.class);
        waitFor(() -> home.state_lyt.getVisibility() == View.VISIBLE
                && main.getString(R.string.state_no_net).equals(home.state_lyt_tv.getText().toString()));
        home.re_load_tv.performClick();
        waitFor(() -> home.state_lyt.getVisibility() == View.GONE);
    }

    /** Fault A (UIToolBarLyt:50): the title size attribute is drawn at its own size, not scaled twice. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void toolbarTitleSizeIsNotScaledTwice() {
        UIToolBarLyt bar = new UIToolBarLyt(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.titleTxtSize, "20sp").build());
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, bar.getResources().getDisplayMetrics());
        assertEquals(px, bar.title.getTextSize(), 1f);
    }

    /** Runs A5: the main screen fetches the ads into the cache, which is emptied first. */
    public static ElanBean cacheAds() {
        SpElanInfo.saveBeanSp(null, "elans");
        start(MainActivity.class, null);
        waitFor(() -> SpElanInfo.getBeanSp("elans") != null);
        return SpElanInfo.getBeanSp("elans");
    }

    /** The first view under root showing this text, or null. */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    public static <T> T fragment(FragmentManager fm, Class<T> cls) {
        return fragment(fm, cls, null);
    }

    /** The first fragment of this class (and category argument, unless null) anywhere under the manager. */
    @SuppressWarnings("unchecked")
    public static <T> T fragment(FragmentManager fm, Class<T> cls, String cat) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f) && (cat == null || f.getArguments() != null && cat.equals(f.getArguments().getString("catId")))) return (T) f;
            T t = fragment(f.getChildFragmentManager(), cls, cat);
            if (t != null) return t;
        }
        return null;
    }
}
