/*
 * Robolectric tests for the long-video screens: the category list with paging and failure
 * recovery, playing inside the list behind a network warning, the members-only preview lock, the
 * watch page with its details, related rows and comments, fullscreen and Back, and likes,
 * favourites and comments. Helpers drive the shadow media player through the static JZ managers,
 * locate the video tab's fragment, and put extra items into the test server's memory by reflection
 * so lists run past one page. Each test that adds such copies removes them in a finally block,
 * because the server and its item map are shared with later tests.
 */
package cn.prironor.app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.prironor.app.AppTest;
import cn.prironor.app.R;
import cn.prironor.app.activity.MainActivity;
import cn.prironor.app.activity.VideoShowActivity;
import cn.prironor.app.activity.VipActivity;
import cn.prironor.app.bean.HomeBean;
import cn.prironor.app.dialog.WarningDialog;
import cn.prironor.app.fragment.VideoFragment;
import cn.prironor.app.jzVideo.MyJZVideoPlayerNew;
import cn.prironor.app.utils.SpCategorInfo;
import cn.prironor.app.utils.SpElanInfo;
import cn.prironor.app.utils.SpUserInfo;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JZMediaSystem;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Group C: long videos (C1-C8). */
public class VideoTest extends AppTest {

    /**
     * Depth-first search over a fragment tree for the first fragment of type c whose argument arg
     * equals value; it descends only into added fragments, whose child managers are usable. value
     * must be non-null, and a fragment lacking the argument simply fails the match.
     */
    static <T extends Fragment> T find(FragmentManager fm, Class<T> c, String arg, String value) {
        for (Fragment f : fm.getFragments()) {
            if (c.isInstance(f) && f.getArguments() != null && value.equals(f.getArguments().getString(arg))) return c.cast(f);
            T t = f.isAdded() ? find(f.getChildFragmentManager(), c, arg, value) : null;
            if (t != null) return t;
        }
        return null;
    }

    /** The system's part of playback: the surface arrives and the 60 s media renders its first frame. */
    static void play(JZVideoPlayer p) {
        // Robolectric's MediaInfo takes a duration and a preparation delay, so this is 60 000 ms
        // of media with no delay.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
        // Fires the rendering-start info 1 ms into playback, which lets the player reach PLAYING.
        info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        // Registered under the player's current data source before the surface call below, so the
        // info is in place when playback begins there.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(String.valueOf(JZMediaManager.getCurrentDataSource())), info);
        JZMediaManager.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        // Each poll advances the clock 10 ms, giving the scheduled rendering-start event time to
        // fire.
        waitFor(() -> {
            idle(10);
            return p.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING;
        });
    }

    static boolean mediaPlaying() {
        // The cast holds only while JZ uses its MediaPlayer-backed JZMediaSystem; it reads the
        // shadowed player's own playing flag.
        return ((JZMediaSystem) JZMediaManager.instance().jzMediaInterface).mediaPlayer.isPlaying();
    }

    /**
     * True when the icon carries exactly an SRC_IN filter of that colour resource; any other
     * colour, mode or no filter gives false.
     */
    static boolean red(ImageView iv) {
        return new PorterDuffColorFilter(ContextCompat.getColor(iv.getContext(), R.color.color_ff4d44), PorterDuff.Mode.SRC_IN)
                .equals(iv.getColorFilter());
    }

    /** Types into the open InputWindow and sends it. */
    static void input(String s) {
        // Takes the most recently shown popup, so the input window must be the last one opened.
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((TextView) w.getContentView().findViewById(R.id.comm_et)).setText(s);
        w.getContentView().findViewById(R.id.comm_bt).performClick();
    }

    /** Test-only copies of a seed item in the server's memory, so lists run longer; n < 0 removes them. */
    @SuppressWarnings("unchecked")
    static void copies(String id, int n) throws Exception {
        // Reflection reaches the server's api object and then its items map, keyed by item id.
        Field a = server.getClass().getDeclaredField("api");
        a.setAccessible(true);
        Object api = a.get(server);
        Field f = api.getClass().getDeclaredField("items");
        f.setAccessible(true);
        Map<String, JsonObject> items = (Map<String, JsonObject>) f.get(api);
        // Edits hold the api object's monitor so they don't interleave with other code
        // synchronizing on it.
        synchronized (api) {
            // Removal matches by prefix, so every copy of this seed goes at once, e.g. for "21"
            // the keys from "9210" to "92119".
            if (n < 0) items.keySet().removeIf(k -> k.startsWith("9" + id));
            for (int i = 0; i < n; i++) {
                // The seed id must already be present, or get returns null and this throws;
                // calling twice with the same id rewrites the same keys instead of adding more.
                JsonObject c = items.get(id).deepCopy();
                c.addProperty("info_id", "9" + id + i);
                c.addProperty("title", "Copy " + i);
                c.addProperty("play_url", "{base}/media/9" + id + i + ".mp4");
                items.put("9" + id + i, c);
            }
        }
    }

    /**
     * The id extra picks the item; the img extra points at that item's cover on the test server.
     */
    static Intent show(Class<? extends Activity> c, String id) {
        return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("id", id).putExtra("img", server.baseUrl() + "/img/v" + id + ".png");
    }

    static VideoShowActivity page(String id) {
        // Setting the network flag first means the playback warning does not appear; c2 sees the
        // warning before this flag is set, and c3 expects no dialog after this helper.
        SpUserInfo.saveNet(true);
        VideoShowActivity a = start(VideoShowActivity.class, show(VideoShowActivity.class, id));
        MyJZVideoPlayerNew p = a.findViewById(R.id.comment_videoPlayer);
        // Returns only once the details have loaded (author name filled) and the player has
        // started preparing.
        waitFor(() -> !text(a.getWindow().getDecorView(), R.id.commenActtUserName).isEmpty()
                && p.currentState == JZVideoPlayer.CURRENT_STATE_PREPARING);
        return a;
    }

    static VideoFragment videoTab(MainActivity main) {
        // The video tab is clicked only after the category and banner data have been cached.
        waitFor(() -> SpCategorInfo.getBeanSp("category") != null && SpElanInfo.getBeanSp("elans") != null);
        click(main.getWindow().getDecorView(), R.id.videoRadio);
        waitFor(() -> {
            // Waits for the fragment with catId 301 to exist and hold at least one row.
            VideoFragment f = find(main.getSupportFragmentManager(), VideoFragment.class, "catId", "301");
            return f != null && f.mAdapter != null && f.mAdapter.getItemCount() > 0;
        });
        return find(main.getSupportFragmentManager(), VideoFragment.class, "catId", "301");
    }

    @Test
    public void c1_browseVideosByCategoryPageByPage() throws Exception {
        // Twenty copies make the list longer than its first page of 21 rows.
        copies("21", 20);
        try {
            VideoFragment vf = videoTab(start(MainActivity.class, null));
            List<String> titles = new ArrayList<>();
            for (Object o : vf.mAdapter.getData()) titles.add(((HomeBean) o).title);
            assertTrue(titles.toString(), titles.contains("Mountain road") && titles.contains("Members only: the long river"));
            assertEquals(21, titles.size());
            RecyclerView list = vf.getView().findViewById(R.id.recyclerView);
            // The first visible row is expected to read "Call us" rather than a seed title.
            assertEquals("Call us", text(list.getChildAt(0), R.id.titleTv));
            // A large scroll reaches the end and triggers load-more, which adds the last 2 rows:
            // 21 + 2 = 23, ending with "Copy 19".
            list.scrollBy(0, 100000);
            waitFor(() -> vf.mAdapter.getItemCount() == 23);
            assertEquals("Copy 19", ((HomeBean) vf.mAdapter.getData().get(22)).title);
        } finally {
            // Runs even when an assertion fails, so the copies never leak into later tests.
            copies("21", -1);
        }
    }

    /** After a failed pull and load-more both work again and the missed page comes next; a sign-in reloads from page 1. */
    @Test
    public void videoListAfterFailuresAndSignIn() throws Exception {
        copies("21", 20);
        try {
            ActivityController<MainActivity> c = open(MainActivity.class, null);
            VideoFragment vf = videoTab(c.get());
            RecyclerView list = vf.getView().findViewById(R.id.recyclerView);
            com.scwang.smartrefresh.layout.SmartRefreshLayout refresh = vf.getView().findViewById(R.id.refreshLayout);
            // While the server is down, a pull (dy -50) and a load-more (dy 50) each fail; each
            // waits until the layout is no longer busy.
            server.down(true);
            for (int dy : new int[]{-50, 50}) {
                refresh.onNestedScroll(list, 0, 0, 0, dy);
                waitFor(() -> !busy(refresh));
            }
            server.down(false);
            // The first load-more after recovery must bring the missed second page, taking 21 rows
            // to 23.
            refresh.onNestedScroll(list, 0, 0, 0, 50);
            waitFor(() -> vf.mAdapter.getItemCount() == 23);
            // A pull reloads from page 1 and drops back to 21 rows, and the next load-more brings
            // 23 again.
            refresh.onNestedScroll(list, 0, 0, 0, -50);
            waitFor(() -> vf.mAdapter.getItemCount() == 21);
            refresh.onNestedScroll(list, 0, 0, 0, 50);
            waitFor(() -> vf.mAdapter.getItemCount() == 23);
            // Pause then resume with the login flag set is how a return from sign-in is simulated.
            c.pause();
            cn.prironor.app.config.Constants.IS_LOGIN = true; // as LoginActivity leaves it
            c.resume();
            // Waiting for any change first, then asserting 21, shows the list reloaded from page 1
            // rather than just staying put.
            waitFor(() -> vf.mAdapter.getItemCount() != 23);
            assertEquals(21, vf.mAdapter.getItemCount());
        } finally {
            copies("21", -1);
        }
    }

    @Test
    public void c2_c4_playInListWarnThenLockPreview() throws Exception {
        // Four copies give enough rows to scroll to position 6, past the playing row.
        copies("21", 4);
        try {
            VideoFragment vf = videoTab(start(MainActivity.class, null));
            RecyclerView list = vf.getView().findViewById(R.id.recyclerView);
            list.scrollToPosition(2);
            idle(100);
            View row = list.findViewHolderForAdapterPosition(2).itemView;
            assertEquals("Members only: the long river", text(row, R.id.titleTv));
            // Tapping the cover must raise the warning dialog first; its OK starts preparation and
            // sets the network flag.
            row.findViewById(R.id.videoImageBox).performClick();
            idle(10);
            WarningDialog d = (WarningDialog) ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            d.okTv.performClick();
            MyJZVideoPlayerNew p = row.findViewById(R.id.videoPlayer);
            waitFor(() -> p.currentState == JZVideoPlayer.CURRENT_STATE_PREPARING);
            assertTrue(SpUserInfo.getNet());
            assertEquals(server.baseUrl() + "/media/v22.mp4", JZMediaManager.getCurrentDataSource());
            // The cover is hidden (INVISIBLE, not GONE) once the player takes over the row.
            assertEquals(View.INVISIBLE, row.findViewById(R.id.videoImageBox).getVisibility());
            play(p);
            // After 16 s of playback the members-only item locks and media stops.
            idle(16000);
            waitFor(() -> row.findViewById(R.id.lockLyt).getVisibility() == View.VISIBLE);
            assertFalse(mediaPlaying());
            // Scrolling the playing row far off screen releases the player, so JZ has no current
            // player left.
            list.scrollToPosition(6);
            idle(100);
            assertNull(JZVideoPlayerManager.getCurrentJzvd());
        } finally {
            copies("21", -1);
        }
    }

    @Test
    public void c3_watchVideoPage() {
        // Item 21 is free, so no dialog appears and playback prepares from v21.mp4.
        VideoShowActivity a = page("21");
        View v = a.getWindow().getDecorView();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Mountain road", text(v, R.id.commentTitle_Video));
        assertEquals("Gulnar", text(v, R.id.commenActtUserName));
        assertEquals(server.baseUrl() + "/media/v21.mp4", JZMediaManager.getCurrentDataSource());
        waitFor(() -> ((RecyclerView) a.findViewById(R.id.commentRecycler)).getChildCount() > 0);
        RecyclerView related = a.findViewById(R.id.videoRecycler);
        assertEquals(3, related.getAdapter().getItemCount());
        assertEquals("Beautiful road.", text(((RecyclerView) a.findViewById(R.id.commentRecycler)).getChildAt(0), R.id.titleTv));
        // The counter label must equal the comment adapter's item count.
        assertEquals(String.valueOf(((RecyclerView) a.findViewById(R.id.commentRecycler)).getAdapter().getItemCount()),
                text(a.getWindow().getDecorView(), R.id.commentSizeTv));
        // A related row opens another watch page for that item.
        related.getChildAt(0).performClick();
        assertEquals(VideoShowActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void c4_vipPreviewLocksOnVideoPage() {
        // Item 22 is members-only; page() returns once it is preparing.
        VideoShowActivity a = page("22");
        MyJZVideoPlayerNew p = a.findViewById(R.id.comment_videoPlayer);
        play(p);
        idle(10000);
        // At about 10 s into playback the countdown still reads 00:14 and media keeps playing.
        waitFor(() -> text(p, R.id.freeTimeTV).equals("00:14"));
        assertTrue(mediaPlaying());
        // Six more seconds pass the preview limit: the lock shows and media stops.
        idle(6000);
        waitFor(() -> p.findViewById(R.id.lockLyt).getVisibility() == View.VISIBLE);
        assertFalse(mediaPlaying());
        // Retry hides the lock and starts preparing again, while the lock's own button leads to
        // VipActivity.
        p.findViewById(R.id.retryTv).performClick();
        assertEquals(View.GONE, p.findViewById(R.id.lockLyt).getVisibility());
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, p.currentState);
        p.lock.performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void c4_vipPreviewLocksInFullscreenToo() {
        VideoShowActivity a = page("22");
        MyJZVideoPlayerNew p = a.findViewById(R.id.comment_videoPlayer);
        play(p);
        p.findViewById(R.id.fullscreen).performClick();
        // The fullscreen player is JZ's second floor; the preview lock must also appear there, not
        // only in the page's player.
        JZVideoPlayer full = JZVideoPlayerManager.getSecondFloor();
        idle(16000);
        waitFor(() -> full.findViewById(R.id.lockLyt).getVisibility() == View.VISIBLE);
        assertFalse(mediaPlaying());
    }

    @Test
    public void c5_fullscreenAndBack() throws Exception {
        SpUserInfo.saveNet(true);
        // A controller is kept so the test can pause and resume the activity later.
        ActivityController<VideoShowActivity> c = Robolectric.buildActivity(VideoShowActivity.class, show(VideoShowActivity.class, "21")).setup();
        MyJZVideoPlayerNew p = c.get().findViewById(R.id.comment_videoPlayer);
        waitFor(() -> p.currentState == JZVideoPlayer.CURRENT_STATE_PREPARING);
        play(p);
        p.findViewById(R.id.fullscreen).performClick();
        JZVideoPlayer full = JZVideoPlayerManager.getSecondFloor();
        assertEquals(JZVideoPlayer.SCREEN_WINDOW_FULLSCREEN, full.currentScreen);
        // Waits past the 300 ms window noted in backFromFullscreen before pressing the fullscreen
        // control again to leave.
        Thread.sleep(400);
        full.findViewById(R.id.fullscreen).performClick();
        idle(100);
        assertNull(JZVideoPlayerManager.getSecondFloor());
        // Leaving fullscreen must not finish the page.
        assertFalse(c.get().isFinishing());
        // Pausing the activity must pause media, and resuming must restart it.
        c.pause();
        assertFalse(mediaPlaying());
        c.resume();
        assertTrue(mediaPlaying());
    }

    @Test
    public void c5_backFromFullscreenKeepsPage() throws Exception {
        VideoShowActivity a = page("21");
        backFromFullscreen(a, a.findViewById(R.id.comment_videoPlayer));
        // The same Back check is repeated on a short-video page.
        Activity b = ShortVideoTest.shorts("31");
        backFromFullscreen(b, ShortVideoTest.player(b));
        // in the main screen's list, the first Back leaves fullscreen instead of warning of the exit
        SpUserInfo.saveNet(true);
        MainActivity m = start(MainActivity.class, null);
        RecyclerView list = videoTab(m).getView().findViewById(R.id.recyclerView);
        idle(100);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Some rows have no cover box; this steps forward to the first row that has one, as only
        // those can play.
        for (int i = 1; row.findViewById(R.id.videoImageBox) == null; i++) row = list.findViewHolderForAdapterPosition(i).itemView;
        row.findViewById(R.id.videoImageBox).performClick();
        MyJZVideoPlayerNew p = row.findViewById(R.id.videoPlayer);
        waitFor(() -> p.currentState == JZVideoPlayer.CURRENT_STATE_PREPARING);
        play(p);
        p.findViewById(R.id.fullscreen).performClick();
        Thread.sleep(350);
        // Back reaches the main activity through onKeyDown; closing fullscreen must not show the
        // exit toast, so the toast count stays 0.
        m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(JZVideoPlayerManager.getSecondFloor());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** Plays, goes fullscreen by the player's control, then system Back: fullscreen closes, the page stays. */
    static void backFromFullscreen(Activity a, JZVideoPlayer p) throws Exception {
        play(p);
        p.findViewById(R.id.fullscreen).performClick();
        Thread.sleep(350); // JZ ignores a Back within 300 ms of the last fullscreen exit
        a.onBackPressed();
        assertNull(JZVideoPlayerManager.getSecondFloor());
        assertFalse(a.isFinishing());
    }

    @Test
    public void c6_c7_likeAndCollectVideo() {
        loginAs("13900000001");
        VideoShowActivity a = page("24");
        View v = a.getWindow().getDecorView();
        // n is the like count before tapping; a like must raise it by exactly 1.
        int n = Integer.parseInt(text(v, R.id.handTv));
        tap(v, R.id.handLyt);
        waitFor(() -> text(v, R.id.handTv).equals(String.valueOf(n + 1)));
        tap(v, R.id.favImg);
        waitFor(() -> shadowOf(((ImageView) v.findViewById(R.id.favImg)).getDrawable()).getCreatedFromResId() == R.mipmap.ic_fav_in);
        // Reopening the page checks that the like (red icon, n + 1) and the favourite were kept.
        View again = page("24").getWindow().getDecorView();
        assertEquals(String.valueOf(n + 1), text(again, R.id.handTv));
        assertTrue(red(again.findViewById(R.id.handIv)));
        assertEquals(R.mipmap.ic_fav_in, shadowOf(((ImageView) again.findViewById(R.id.favImg)).getDrawable()).getCreatedFromResId());
        // Tapping both again undoes them: the count returns to n and the plain icon comes back.
        tap(again, R.id.handLyt);
        waitFor(() -> text(again, R.id.handTv).equals(String.valueOf(n)));
        tap(again, R.id.favImg);
        waitFor(() -> shadowOf(((ImageView) again.findViewById(R.id.favImg)).getDrawable()).getCreatedFromResId() == R.mipmap.ic_fav);
    }

    @Test
    public void c8_writeAndReadVideoComments() {
        loginAs("13900000772");
        VideoShowActivity a = page("24");
        // The nanoTime suffix makes the text unique, so an earlier run's comment can't satisfy the
        // check.
        String s = "Nice lesson " + System.nanoTime();
        tap(a.getWindow().getDecorView(), R.id.commentEdtTv);
        input(s);
        waitFor(() -> "Comment posted".equals(lastToast()));
        // On a reopened page the newest comment is expected in the first row.
        RecyclerView l = page("24").findViewById(R.id.commentRecycler);
        waitFor(() -> l.getChildCount() > 0 && text(l.getChildAt(0), R.id.titleTv).equals(s));
    }

    @Test
    public void c3_moreRelatedRowsShown() throws Exception {
        // Four copies of item 24 fill the related list to 5 visible rows.
        copies("24", 4);
        try {
            VideoShowActivity a = page("21");
            RecyclerView related = a.findViewById(R.id.videoRecycler);
            waitFor(() -> related.getChildCount() == 5);
            // A one-element array lets the anonymous observer update a count the test can read.
            final int[] added = new int[1];
            related.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int start, int count) {
                    // Only insertions starting at position 5 are counted, i.e. rows appended after
                    // the first 5.
                    added[0] += start == 5 ? count : 0;
                }
            });
            tap(a.getWindow().getDecorView(), R.id.commentMoreTv);
            idle(100);
            // "More" must append exactly 2 rows: 5 + 2 = 7.
            assertEquals(7, related.getChildCount());
            assertEquals(2, added[0]);
        } finally {
            copies("24", -1);
        }
    }

    /** Share taps before the details arrive do nothing; failures and a sign-in answer end the comment and follow actions. */
    @Test
    public void videoActionsSurviveFailures() throws Exception {
        // Share taps made before the details load, with the server down, must do nothing that
        // breaks the page.
        server.down(true);
        View b = start(VideoShowActivity.class, show(VideoShowActivity.class, "21")).getWindow().getDecorView();
        tap(b, R.id.share_wechat);
        tap(b, R.id.share_circle);
        server.down(false);
        VideoShowActivity a = page("24");
        View v = a.getWindow().getDecorView();
        tap(v, R.id.commentEdtTv);
        input("Hi");
        // Commenting while signed out yields the warning dialog, and the loading dialog must not
        // be left showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof WarningDialog);
        assertFalse(a.loadingDialog.isShowing());
        loginAs("13900000774");
        server.down(true);
        int n = ShadowToast.shownToastCount();
        tap(v, R.id.followLyt);
        tap(v, R.id.commentEdtTv);
        input("Hi");
        // With the server down again, the follow tap and the comment send each must end in a toast
        // (at least n + 2) and close the loading dialog.
        waitFor(() -> ShadowToast.shownToastCount() >= n + 2 && !a.loadingDialog.isShowing());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void c8_commentIconScrollsToCommentsAndBack() {
        VideoShowActivity a = page("21");
        waitFor(() -> ((RecyclerView) a.findViewById(R.id.commentRecycler)).getChildCount() > 0);
        View scroll = a.findViewById(R.id.commentScroll);
        tap(a.getWindow().getDecorView(), R.id.commentIv);
        // Each of 60 steps calls computeScroll and advances 16 ms, about 960 ms of animation.
        for (int i = 0; i < 60; i++) { scroll.computeScroll(); idle(16); }
        int down = scroll.getScrollY();
        tap(a.getWindow().getDecorView(), R.id.commentIv);
        for (int i = 0; i < 60; i++) { scroll.computeScroll(); idle(16); }
        // The first tap must have scrolled down.
        assertTrue(down > 0);
        // The second tap lands the distance between the two lists' tops above the first position;
        // for instance down 1200, comment list top 1500 and related list top 600 give 300.
        assertEquals(down - a.findViewById(R.id.commentRecycler).getTop() + a.findViewById(R.id.videoRecycler).getTop(), scroll.getScrollY());
    }
}
