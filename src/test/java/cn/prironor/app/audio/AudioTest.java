/*
 * Robolectric tests of the VIP audio screens and the player built on PlayFragment and the shared
 * AudioPlayer, run against the test server from AppTest. Each test opens a screen, usually reaches
 * the three-part audio 41 through the tales helper, drives controls through tap and tapRow, and
 * checks the player's views, its queue, dialogs and the notification. ShadowMediaPlayer is primed
 * with every part before each test, and the AudioPlayer instance is released after each test, so
 * playback state does not carry from one test to the next.
 */
package cn.prironor.app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.prironor.app.AppTest;
import cn.prironor.app.R;
import cn.prironor.app.activity.AudioNotifiActivity;
import cn.prironor.app.activity.MainActivity;
import cn.prironor.app.activity.VipActivity;
import cn.prironor.app.activity.VipAudioActivity;
import cn.prironor.app.adapter.CommentAdapter;
import cn.prironor.app.audio.player.AudioPlayer;
import cn.prironor.app.audio.player.MessageEvent;
import cn.prironor.app.audio.player.PlayerService;
import cn.prironor.app.bace.BaseActivity;
import cn.prironor.app.bean.HomeBean;
import cn.prironor.app.dialog.MusicListDialog;
import cn.prironor.app.dialog.WarningDialog;
import cn.prironor.app.fragment.PlayFragment;
import cn.prironor.app.utils.SpCategorInfo;
import cn.prironor.app.utils.SpUserInfo;
import cn.prironor.app.vip.VipTest;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.xutils.common.util.DensityUtil;

/** D: VIP audio grid, the player (PlayFragment over any BaseActivity), its queue, and the notification. */
public class AudioTest extends AppTest {
    /** The server's audio parts, 83 s each, as the media player will find them. */
    @Before
    public void media() {
        // Each URL gets MediaInfo(83000, 100): an 83000 ms duration with a 100 ms preparation
        // delay. 83000 ms shows as "01:23" in d3, and queueOrderAndDuring idles 84000 ms to pass
        // the end of a part.
        for (String t : new String[]{"411", "412", "413", "421", "431", "432"})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "/media/t" + t + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(83000, 100));
    }

    /**
     * AudioPlayer.getInstance() returns one instance for every test.
     */
    @After
    public void close() {
        // Releasing it here keeps a queue or playing state from reaching the next test.
        AudioPlayer.getInstance().release();
    }

    /**
     * Tests that call this start their screens only after MainActivity has stored the "category"
     * entry in SpCategorInfo.
     */
    public static void cacheCategories() {
        open(MainActivity.class, null);
        waitFor(() -> SpCategorInfo.getBeanSp("category") != null);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out. Scrolling
     * first and idling lets the row bind before the click.
     */
    public static void tapRow(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        idle(20);
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
        idle(10);
    }

    /** Texts of all TextViews under a view, in order. */
    public static String texts(View v) {
        // A TextView returns only its own text plus ";". Two TextViews "VIP" and "A" under one
        // group give "VIP;A;". The d1 assertions compare against this form.
        if (v instanceof TextView) return ((TextView) v).getText() + ";";
        StringBuilder b = new StringBuilder();
        // Other views add nothing. A ViewGroup adds its children depth-first, in child order.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /**
     * The activity must be a BaseActivity or the cast throws. This returns null when no
     * PlayFragment is attached, and callers then fail at the first v() call.
     */
    static PlayFragment player(Activity a) {
        for (Fragment f : ((BaseActivity) a).getSupportFragmentManager().getFragments())
            if (f instanceof PlayFragment) return (PlayFragment) f;
        return null;
    }

    /**
     * The fragment's view must already exist, or getView() is null.
     */
    static View v(PlayFragment f, int id) {
        return f.getView().findViewById(id);
    }

    static String text(PlayFragment f, int id) {
        return ((TextView) v(f, id)).getText().toString();
    }

    static int icon(PlayFragment f, int id) {
        // Returns the resource id that the Robolectric shadow recorded for the drawable, so tests
        // can compare it with R.mipmap ids.
        return shadowOf(((ImageView) v(f, id)).getDrawable()).getCreatedFromResId();
    }

    /** VipActivity with its audio previews (42, 41) loaded. */
    public static VipActivity vipHome() {
        VipActivity vip = open(VipActivity.class, null).get();
        // Two preview rows are expected, as the doc comment above lists them.
        waitFor(() -> ((RecyclerView) vip.findViewById(R.id.audioRecyclerView)).getAdapter().getItemCount() == 2);
        return vip;
    }

    /** The player for audio 41 (3 parts, the third VIP), opened from VipFragment's preview row. */
    static PlayFragment tales(VipActivity vip) {
        // Row 1 is audio 41 in the (42, 41) preview order.
        tapRow(vip.findViewById(R.id.audioRecyclerView), 1);
        // The pause gives the fragment transaction and the first load time to run before the title
        // is polled.
        idle(400);
        PlayFragment f = player(vip);
        waitFor(() -> text(f, R.id.titleTv).equals("Tales of Nasreddin"));
        return f;
    }

    /** Clicks a player control; xUtils drops an @Event click within 300 ms (wall clock) of the last. */
    static void tap(PlayFragment f, int id) {
        // The idle(400) after each tap is longer than the 300 ms window, so the next call to this
        // helper is spaced past it.
        tap(f.getView(), id);
        idle(400);
    }

    @Test
    public void d1_browseVipAudio() {
        cacheCategories();
        VipActivity vip = vipHome();
        // The start is only recorded, so the test takes the intent and opens VipAudioActivity
        // itself with it.
        click(vip.getWindow().getDecorView(), R.id.audioMore);
        Intent next = shadowOf(vip).getNextStartedActivity();
        assertEquals(VipAudioActivity.class.getName(), next.getComponent().getClassName());
        VipAudioActivity a = open(VipAudioActivity.class, next).get();
        // The indicator holds a single TextView, so the whole string is one label followed by ";".
        assertEquals("VIP audio;", texts(a.findViewById(R.id.indicatorView)));
        RecyclerView grid = a.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getAdapter().getItemCount() > 0);
        idle(10);
        View tile = grid.findViewHolderForAdapterPosition(0).itemView;
        // startsWith leaves out the tile's remaining TextViews.
        assertTrue(texts(tile).startsWith("VIP;Members only: the night story;1 قىسىم"));
        assertEquals(View.VISIBLE, tile.findViewById(R.id.vipIv).getVisibility());
    }

    @Test
    public void d2_openPlayer() throws Exception {
        VipActivity vip = vipHome();
        PlayFragment f = tales(vip);
        assertEquals("Aziz", text(f, R.id.authorTv));
        // The count of parts matches the queue size checked two lines below.
        assertEquals("3", text(f, R.id.sizeTv));
        // Opening the player queues the first part without playing it.
        assertEquals("The donkey", AudioPlayer.getInstance().getNowPlaying().title);
        assertEquals(3, AudioPlayer.getInstance().getQueue().size());
        // The part list is filled from the same load that set the queue.
        assertTrue(((RecyclerView) v(f, R.id.contentRec)).getAdapter().getItemCount() > 0);
        waitFor(() -> ((RecyclerView) v(f, R.id.commentRecycler)).getAdapter().getItemCount() == 1);
        // related: 42 (VIP) then 43; tapping 43 reloads the player, whose first related tile is the free 41
        RecyclerView related = (RecyclerView) v(f, R.id.recyclerView);
        related(f, 1, "Folk songs");
        // Audio 43 has two parts, so its queue replaces the three of 41.
        assertEquals(2, AudioPlayer.getInstance().getQueue().size());
        idle(10);
        // An INVISIBLE vipIv on the first related tile (41) marks it as free.
        assertEquals(View.INVISIBLE, related.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vipIv).getVisibility());
    }

    @Test
    public void d3_playPauseSeek() throws Exception {
        // Each test logs in with its own account number.
        loginAs("13900000401");
        PlayFragment f = tales(vipHome());
        tap(f, R.id.playIv);
        AudioPlayer p = AudioPlayer.getInstance();
        assertTrue(p.isPlay());
        assertEquals("01:23", text(f, R.id.tvMaxPrTv));
        assertEquals(R.mipmap.ic_music_pause, icon(f, R.id.playIv));
        SeekBar bar = (SeekBar) v(f, R.id.sekPr);
        // setProgress alone does not seek. The seek happens when the shadow's listener gets
        // onStopTrackingTouch.
        bar.setProgress(40000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle(1000);
        // About 1 s after a seek to 40000 ms, the position reads somewhere from 00:40 to 00:49.
        assertTrue(text(f, R.id.correntPrTv).startsWith("00:4"));
        // tabPlayIv pauses playback, and the large playIv icon follows, showing that both controls
        // reflect one player state.
        tap(f, R.id.tabPlayIv);
        assertFalse(p.isPlay());
        assertEquals(R.mipmap.ic_music_play, icon(f, R.id.playIv));
        tap(f, R.id.playIv);
        assertTrue(p.isPlay());
    }

    @Test
    public void d4_previousNext() throws Exception {
        loginAs("13900000402");
        PlayFragment f = tales(vipHome());
        tap(f, R.id.playIv);
        tap(f, R.id.nextIv);
        AudioPlayer p = AudioPlayer.getInstance();
        assertEquals("The pot", p.getNowPlaying().title);
        assertTrue(p.isPlay());
        // lastIv steps back to the first part and keeps playing.
        tap(f, R.id.lastIv);
        assertEquals("The donkey", p.getNowPlaying().title);
        assertTrue(p.isPlay());
    }

    @Test
    public void d5_pickFromQueue() throws Exception {
        loginAs("13900000403");
        PlayFragment f = tales(vipHome());
        tap(f, R.id.playIv);
        tap(f, R.id.listIv);
        MusicListDialog d = (MusicListDialog) ShadowDialog.getLatestDialog();
        RecyclerView rows = d.findViewById(R.id.recyclerView);
        idle(10);
        // Row 0 is the playing part (isPlayIv shown, not locked). Row 2, "The judge", is the VIP
        // part and shows lockIv.
        View first = rows.findViewHolderForAdapterPosition(0).itemView, third = rows.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(View.VISIBLE, first.findViewById(R.id.isPlayIv).getVisibility());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.lockIv).getVisibility());
        assertTrue(texts(third).contains("The judge"));
        assertEquals(View.VISIBLE, third.findViewById(R.id.lockIv).getVisibility());
        // Tapping row 1 switches playback to "The pot", and the row's isPlayIv follows.
        tapRow(rows, 1);
        idle(200);
        assertEquals("The pot", AudioPlayer.getInstance().getNowPlaying().title);
        assertTrue(AudioPlayer.getInstance().isPlay());
        assertEquals(View.VISIBLE, rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.isPlayIv).getVisibility());
        tap(d.getWindow().getDecorView(), R.id.closeIv);
        assertFalse(d.isShowing());
    }

    @Test
    public void d6_likeAudio() throws Exception {
        loginAs("13900000404");
        PlayFragment f = tales(vipHome());
        // handIv shows the like count as text, so it is parsed as an int.
        int hand = Integer.parseInt(text(f, R.id.handIv));
        tap(f, R.id.zanLyt);
        waitFor(() -> "Liked".equals(lastToast()));
        assertEquals(String.valueOf(hand + 1), text(f, R.id.handIv));
        assertEquals(R.mipmap.ic_is_hand, icon(f, R.id.likeIv));
        // Leaving 41 and returning reloads it from the server, so the count and icon checked next
        // come from the server, not from local view state.
        reopen(f);
        assertEquals(String.valueOf(hand + 1), text(f, R.id.handIv));
        assertEquals(R.mipmap.ic_is_hand, icon(f, R.id.likeIv));
    }

    /** Taps a related tile and waits for that audio's page. */
    static void related(PlayFragment f, int pos, String title) {
        tapRow((RecyclerView) v(f, R.id.recyclerView), pos);
        idle(400);
        waitFor(() -> text(f, R.id.titleTv).equals(title));
    }

    /** Opens the related 43, then its related 41 again, reloading 41 from the server. */
    static void reopen(PlayFragment f) {
        related(f, 1, "Folk songs");
        related(f, 0, "Tales of Nasreddin");
    }

    @Test
    public void d7_collectAudio() throws Exception {
        loginAs("13900000405");
        PlayFragment f = tales(vipHome());
        tap(f, R.id.favImg);
        waitFor(() -> "Added to your collection".equals(lastToast()));
        assertEquals(R.mipmap.ic_fav_in, icon(f, R.id.favImg));
        related(f, 1, "Folk songs");
        // 43 was not collected, so its icon shows the plain state. This shows the icon is reset
        // for each audio.
        assertEquals(R.mipmap.ic_fav, icon(f, R.id.favImg));
        related(f, 0, "Tales of Nasreddin");
        assertEquals(R.mipmap.ic_fav_in, icon(f, R.id.favImg));
    }

    @Test
    public void d8_comments() throws Exception {
        loginAs("13900000406");
        VipActivity vip = vipHome();
        PlayFragment f = tales(vip);
        RecyclerView list = (RecyclerView) v(f, R.id.commentRecycler);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // load more (page 2 is empty), then the related 43, which has no comments
        ((SmartRefreshLayout) v(f, R.id.refreshLayout)).onNestedScroll(list, 0, 0, 0, 10);
        idle(500);
        related(f, 1, "Folk songs");
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        tap(f, R.id.commentEdtTv);
        // The comment editor opens as a PopupWindow, read from the application shadow.
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((TextView) w.getContentView().findViewById(R.id.comm_et)).setText("Lovely songs");
        w.getContentView().findViewById(R.id.comm_bt).performClick();
        waitFor(() -> "Comment posted".equals(lastToast()));
        // Going to 41 and back reloads 43's comments, and the new comment must come back from the
        // server as the first row.
        related(f, 0, "Tales of Nasreddin");
        related(f, 1, "Folk songs");
        waitFor(() -> ((HomeBean) ((CommentAdapter) list.getAdapter()).getData().get(0)).content.equals("Lovely songs"));
    }

    @Test
    public void d9_hidePlayerKeepListening() throws Exception {
        loginAs("13900000407");
        VipActivity vip = vipHome();
        PlayFragment f = tales(vip);
        tap(f, R.id.playIv);
        // backIv only hides the fragment. Playback keeps running, and the activity is not
        // finished.
        tap(f, R.id.backIv);
        assertTrue(f.isHidden());
        idle(3000);
        assertTrue(AudioPlayer.getInstance().isPlay());
        // 3000 ms of idle time must move the position by at least 3000 ms.
        assertTrue(AudioPlayer.getInstance().getCurrentPosition() >= 3000);
        assertFalse(vip.isFinishing());
    }

    @Test
    public void d10_notification() throws Exception {
        loginAs("13900000408");
        ActivityController<VipActivity> c = open(VipActivity.class, null);
        waitFor(() -> ((RecyclerView) c.get().findViewById(R.id.audioRecyclerView)).getAdapter().getItemCount() == 2);
        PlayFragment f = tales(c.get());
        tap(f, R.id.playIv);
        // Robolectric records the service start but does not run it, so the test builds
        // PlayerService from that intent and calls startCommand (flags 0, startId 1).
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayerService.class.getName(), start.getComponent().getClassName());
        PlayerService s = Robolectric.buildService(PlayerService.class, start).create().startCommand(0, 1).get();
        Notification n = shadowOf(s).getLastForegroundNotification();
        // Applying the RemoteViews inflates the notification layout into real views whose buttons
        // can be clicked.
        View bar = n.contentView.apply(s, new FrameLayout(s));
        AudioPlayer p = AudioPlayer.getInstance();
        bar.findViewById(R.id.btnPlay).performClick();
        idle(200);
        assertFalse(p.isPlay());
        bar.findViewById(R.id.btnNext).performClick();
        idle(200);
        assertEquals("The pot", p.getNowPlaying().title);
        assertTrue(p.isPlay());
        bar.findViewById(R.id.btn_prev).performClick();
        idle(200);
        assertEquals("The donkey", p.getNowPlaying().title);
        // hide the player, leave the app, then tap the notification
        tap(f, R.id.backIv);
        // The activity is stopped before the notification tap, so resuming it later shows the
        // player again.
        c.pause().stop();
        Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AudioNotifiActivity.class.getName(), tapped.getComponent().getClassName());
        ActivityController<AudioNotifiActivity> nc = Robolectric.buildActivity(AudioNotifiActivity.class, tapped).setup();
        // AudioNotifiActivity finishes during its own setup.
        assertTrue(nc.get().isFinishing());
        c.restart().resume();
        nc.pause().stop().destroy();
        idle(400);
        // After the restart, the hidden player is shown again on the same audio.
        assertFalse(f.isHidden());
        waitFor(() -> text(f, R.id.titleTv).equals("Tales of Nasreddin"));
    }

    /** Leaving the screen ends the player's once-a-second progress loop. */
    @Test
    public void progressLoopEndsWithScreen() throws Exception {
        loginAs("13900000421");
        ActivityController<VipActivity> c = open(VipActivity.class, null);
        waitFor(() -> ((RecyclerView) c.get().findViewById(R.id.audioRecyclerView)).getAdapter().getItemCount() == 2);
        PlayFragment f = tales(c.get());
        tap(f, R.id.playIv);
        // Message 123 is the player's once-a-second progress tick.
        assertTrue(f.mHandler.hasMessages(123));
        // Destroying the activity must remove every pending 123 message.
        c.pause().stop().destroy();
        assertFalse(f.mHandler.hasMessages(123));
    }

    /** Parts follow each other; a VIP part is not played; next wraps round to the first. */
    @Test
    public void queueOrderAndDuring() throws Exception {
        loginAs("13900000411");
        PlayFragment f = tales(vipHome());
        tap(f, R.id.playIv);
        AudioPlayer p = AudioPlayer.getInstance();
        // 84000 ms covers the 83000 ms part plus its 100 ms preparation, so completion moves to
        // the next part.
        idle(84000);
        assertEquals("The pot", p.getNowPlaying().title);
        assertTrue(p.isPlay());
        idle(84000);
        assertEquals("The judge", p.getNowPlaying().title);
        // "The judge" becomes current but does not play, because it is a VIP part.
        assertFalse(p.isPlay());
        // next() from the last of the three parts goes back to the first.
        p.next();
        idle(200);
        assertEquals("The donkey", p.getNowPlaying().title);
        // 3723000 ms is 62 min 3 s. It formats as "62:03", with minutes not folded into hours.
        assertEquals("00:00 01:23 62:03", AudioPlayer.formatDuring(0) + " " + AudioPlayer.formatDuring(83000) + " " + AudioPlayer.formatDuring(3723000));
    }

    /** Play asks for a login; a VIP part stops at FreeWarnigDialog (OK opens VipActivity); once paid it plays. */
    @Test
    public void freePartRule() throws Exception {
        cacheCategories();
        ActivityController<VipAudioActivity> c = open(VipAudioActivity.class, null);
        RecyclerView grid = c.get().findViewById(R.id.recyclerView);
        // This account's grid holds one audio, the members-only one.
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        tapRow(grid, 0);
        idle(400);
        PlayFragment f = player(c.get());
        waitFor(() -> text(f, R.id.titleTv).equals("Members only: the night story"));
        tap(f, R.id.playIv);
        // Before login, play only shows the login warning.
        assertEquals(c.get().getString(R.string.show_login), ((WarningDialog) ShadowDialog.getLatestDialog()).content.getText().toString());
        loginAs("13900000412");
        tap(f, R.id.playIv);
        WarningDialog w = (WarningDialog) ShadowDialog.getLatestDialog();
        assertEquals(c.get().getString(R.string.audio_free_warnig), w.content.getText().toString());
        // The VIP warning blocks playback until the user pays.
        assertFalse(AudioPlayer.getInstance().isPlay());
        w.okTv.performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        // Coming back from VipActivity leaves the player visible.
        c.pause().stop().restart().resume();
        assertFalse(f.isHidden());
        VipTest.markPaid(SpUserInfo.getUserInfo("userId"));
        MessageEvent paid = new MessageEvent();
        paid.setMessage("pay");
        // A MessageEvent with "pay", posted on the default EventBus, makes the player reload the
        // audio after payment.
        EventBus.getDefault().post(paid);
        idle(400);
        waitFor(() -> "0".equals(AudioPlayer.getInstance().getNowPlaying().is_free));
        tap(f, R.id.playIv);
        assertTrue(AudioPlayer.getInstance().isPlay());
    }

    /** On a dense screen (xUtils' cached density set to 3 as on such a device) the toolbar shows fully past "about". */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void toolbarShownPastAbout() throws Exception {
        // The static field is set through reflection with a null target because it belongs to the
        // class.
        Field d = DensityUtil.class.getDeclaredField("density");
        d.setAccessible(true);
        d.set(null, 3f);
        try {
            PlayFragment f = tales(vipHome());
            // The comment row makes the page long enough to scroll past "about".
            waitFor(() -> ((RecyclerView) v(f, R.id.commentRecycler)).getAdapter().getItemCount() == 1);
            idle(400);
            ((NestedScrollView) v(f, R.id.scrollView)).scrollTo(0, v(f, R.id.aboutLyt).getTop() - 120);
            assertEquals(View.VISIBLE, v(f, R.id.toolbarBox).getVisibility());
            assertEquals(1f, v(f, R.id.toolbarBox).getAlpha(), 0.01f);
        } finally {
            // Resetting the field to 0f keeps the forced density from reaching later tests.
            d.set(null, 0f);
        }
    }
}
