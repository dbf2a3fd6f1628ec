/*
 * Robolectric tests for the short video screens, run against the local test server started by
 * AppTest: the two-column grid under the main screen's add tab, the full-screen player list,
 * likes, comments, uploads, login prompts, failure handling and adapter rebinding. The small
 * helpers build on one another: shorts opens the player list and waits for its first page, list,
 * item and player then reach into that page, and swipe and touch drive it. Tests that change
 * shared state, such as server.down or copies, either undo it in a finally block or depend on
 * AppTest to reset it between tests.
 */
package cn.prironor.app.video;

import static cn.prironor.app.video.VideoTest.copies;
import static cn.prironor.app.video.VideoTest.find;
import static cn.prironor.app.video.VideoTest.input;
import static cn.prironor.app.video.VideoTest.mediaPlaying;
import static cn.prironor.app.video.VideoTest.play;
import static cn.prironor.app.video.VideoTest.red;
import static cn.prironor.app.video.VideoTest.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.prironor.app.AppTest;
import cn.prironor.app.R;
import cn.prironor.app.activity.AddVideoActivity;
import cn.prironor.app.activity.AllFriendActivity;
import cn.prironor.app.activity.HorizontalVideoShowActivity;
import cn.prironor.app.activity.LoginActivity;
import cn.prironor.app.activity.MainActivity;
import cn.prironor.app.activity.MyPublishActivity;
import cn.prironor.app.adapter.HorizontalVideoShowAdapter;
import cn.prironor.app.bean.AccountBean;
import cn.prironor.app.bean.HomeBean;
import cn.prironor.app.dialog.CommentDialog;
import cn.prironor.app.dialog.WarningDialog;
import cn.prironor.app.fragment.HorizontalVideoFragment;
import cn.prironor.app.jzVideo.MyJZVideoPlayerDouyin;
import cn.prironor.app.utils.SpCategorInfo;
import cn.prironor.app.utils.SpUserInfo;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;

import com.chad.library.adapter.base.BaseViewHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** Group C: short videos (C9-C15). */
public class ShortVideoTest extends AppTest {

    /**
     * Opens the player list at this video id, with the start intent built by show, and returns
     * only after a page is attached and its player has reached the preparing state, so callers can
     * use item(a) and player(a) at once.
     */
    static HorizontalVideoShowActivity shorts(String id) {
        // This runs before start so the saved value is already in place when the activity is
        // created.
        SpUserInfo.saveNet(true);
        HorizontalVideoShowActivity a = start(HorizontalVideoShowActivity.class, show(HorizontalVideoShowActivity.class, id));
        // The child count is checked first because item(a) is null while the list is empty, and
        // player(a) would then throw.
        waitFor(() -> list(a).getChildCount() > 0 && player(a).currentState == JZVideoPlayer.CURRENT_STATE_PREPARING);
        return a;
    }

    static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recyclerView);
    }

    /** The page on screen. */
    static View item(Activity a) {
        // getChildAt returns null when the list has no children yet.
        return list(a).getChildAt(0);
    }

    static MyJZVideoPlayerDouyin player(Activity a) {
        // The lookup happens on each call, so after a swipe it reaches the player of whichever
        // page is child 0 at that moment.
        return item(a).findViewById(R.id.videoPlayer);
    }

    static void swipe(Activity a, int pos) {
        // smoothScrollToPosition only starts an animated scroll, so idle(3000) gives it time to
        // settle before the caller reads item(a).
        list(a).smoothScrollToPosition(pos);
        idle(3000);
    }

    static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same instant, at local point (5,5) with no meta state, make one
        // tap; c12 calls touch twice in a row with no idle between to form a double tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * Logs in, selects the add tab and waits for the grid of category 401 to hold its three
     * videos, then checks the two-column grid, the first card's title and author, and which id
     * each kind of tap passes on: the author area gives account id 3, the card itself gives video
     * id 31.
     */
    @Test
    public void c9_browseShortVideosByCategory() {
        loginAs("13900000001");
        MainActivity main = start(MainActivity.class, null);
        waitFor(() -> SpCategorInfo.getBeanSp("category") != null);
        click(main.getWindow().getDecorView(), R.id.addRadio);
        waitFor(() -> {
            // The fragment is looked up again on each poll because it may not exist until the tab
            // has built its pages.
            HorizontalVideoFragment f = find(main.getSupportFragmentManager(), HorizontalVideoFragment.class, "catId", "401");
            return f != null && f.mAdapter != null && f.mAdapter.getItemCount() == 3;
        });
        HorizontalVideoFragment f = find(main.getSupportFragmentManager(), HorizontalVideoFragment.class, "catId", "401");
        RecyclerView l = f.getView().findViewById(R.id.recyclerView);
        assertEquals(2, ((GridLayoutManager) l.getLayoutManager()).getSpanCount());
        assertEquals("Cat meets camel", text(l.getChildAt(0), R.id.titleTv));
        assertEquals("Erkin", text(l.getChildAt(0), R.id.nameTv));
        l.getChildAt(0).findViewById(R.id.userInfoLyt).performClick();
        Intent friend = shadowOf(main).getNextStartedActivity();
        assertEquals(AllFriendActivity.class.getName(), friend.getComponent().getClassName());
        assertEquals("3", friend.getStringExtra("id"));
        l.getChildAt(0).performClick();
        assertEquals("31", shadowOf(main).getNextStartedActivity().getStringExtra("id"));
    }

    /** A pull on the short video grid that fails on the network can be pulled again. */
    @Test
    public void shortVideosPullAgainAfterFailure() {
        MainActivity main = start(MainActivity.class, null);
        waitFor(() -> SpCategorInfo.getBeanSp("category") != null);
        click(main.getWindow().getDecorView(), R.id.addRadio);
        waitFor(() -> find(main.getSupportFragmentManager(), HorizontalVideoFragment.class, "catId", "401").mAdapter.getItemCount() == 3);
        HorizontalVideoFragment f = find(main.getSupportFragmentManager(), HorizontalVideoFragment.class, "catId", "401");
        RecyclerView l = f.getView().findViewById(R.id.recyclerView);
        server.down(true);
        // A negative unconsumed dy passed to onNestedScroll is the nested-scroll form of pulling
        // down past the top, and it stands in for a finger drag on the grid.
        f.refreshLayout.onNestedScroll(l, 0, 0, 0, -50);
        // The first pull runs while the server is down; the test continues only after the refresh
        // layout is no longer busy, so the second pull starts from a finished failure.
        waitFor(() -> !busy(f.refreshLayout));
        server.down(false);
        // n[0] is the counter returned by watch; the test passes once it turns positive after the
        // second pull.
        final int[] n = watch(f.mAdapter);
        f.refreshLayout.onNestedScroll(l, 0, 0, 0, -50);
        waitFor(() -> n[0] > 0);
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void c10_swipeShortVideosOneByOne() throws Exception {
        // copies is called with 8 before the test and with -1 in the finally block, so its change
        // to the server's data for id 35 is undone even when an assertion fails.
        copies("35", 8);
        try {
            // The display type is set to 0 before launch, so the later check for 2 shows that the
            // activity set it itself.
            JZVideoPlayer.setVideoImageDisplayType(0);
            HorizontalVideoShowActivity a = shorts("31");
            // The list holds 11 pages at first, so position 10 is the last one.
            assertEquals(11, list(a).getAdapter().getItemCount());
            assertEquals("Cat meets camel", text(item(a), R.id.titleTv));
            assertEquals("Erkin", text(item(a), R.id.userName));
            assertEquals(server.baseUrl() + "/media/s31.mp4", JZMediaManager.getCurrentDataSource());
            assertEquals(2, JZVideoPlayer.VIDEO_IMAGE_DISPLAY_TYPE);
            swipe(a, 1);
            waitFor(() -> (server.baseUrl() + "/media/s32.mp4").equals(JZMediaManager.getCurrentDataSource()));
            assertEquals("Market morning", text(item(a), R.id.titleTv));
            swipe(a, 10);
            // Scrolling to that last page makes the list grow from 11 to 13, which shows that
            // reaching the end loads more pages.
            waitFor(() -> list(a).getAdapter().getItemCount() == 13);
            waitFor(() -> (server.baseUrl() + "/media/9355.mp4").equals(JZMediaManager.getCurrentDataSource()));
            // The close button on the page finishes the whole activity.
            item(a).findViewById(R.id.close).performClick();
            assertTrue(a.isFinishing());
        } finally {
            copies("35", -1);
        }
    }

    @Test
    public void c11_tapPausesAndResumes() {
        HorizontalVideoShowActivity a = shorts("32");
        // The page's player is set playing first, so the single tap below is seen to pause it.
        play(player(a));
        touch(item(a).findViewById(R.id.likeLyt));
        // The wait lets any pending tap handling run before the player state is read.
        idle(400);
        assertEquals(JZVideoPlayer.CURRENT_STATE_PAUSE, player(a).currentState);
        assertFalse(mediaPlaying());
        View stop = item(a).findViewById(R.id.stopIv);
        assertEquals(View.VISIBLE, stop.getVisibility());
        stop.performClick();
        assertEquals(View.GONE, stop.getVisibility());
        assertTrue(mediaPlaying());
    }

    @Test
    public void c12_likeShortVideoByButtonAndDoubleTap() {
        // Worked example: if handTv reads 5, pressing the like button gives 6 and a red icon, and
        // a second activity opened on the same id also shows 6 and red; pressing again gives 5,
        // the double tap gives 6 with the "Liked" toast, and a last press gives 5 again.
        loginAs("13900000002");
        HorizontalVideoShowActivity a = shorts("31");
        int n = Integer.parseInt(text(item(a), R.id.handTv));
        item(a).findViewById(R.id.handLyt).performClick();
        waitFor(() -> text(item(a), R.id.handTv).equals(String.valueOf(n + 1)));
        assertTrue(red(item(a).findViewById(R.id.handIv)));
        HorizontalVideoShowActivity b = shorts("31");
        assertEquals(String.valueOf(n + 1), text(item(b), R.id.handTv));
        assertTrue(red(item(b).findViewById(R.id.handIv)));
        item(b).findViewById(R.id.handLyt).performClick();
        waitFor(() -> text(item(b), R.id.handTv).equals(String.valueOf(n)));
        View like = item(b).findViewById(R.id.likeLyt);
        touch(like);
        touch(like);
        waitFor(() -> text(item(b), R.id.handTv).equals(String.valueOf(n + 1)));
        assertEquals("Liked", lastToast());
        item(b).findViewById(R.id.handLyt).performClick();
        waitFor(() -> text(item(b), R.id.handTv).equals(String.valueOf(n)));
    }

    @Test
    public void c13_c14_commentOnShortVideo() {
        loginAs("13900000773");
        HorizontalVideoShowActivity a = shorts("33");
        // nanoTime makes the comment text unique, so a match on the first row can only be this
        // run's comment.
        String s = "Tasty " + System.nanoTime();
        item(a).findViewById(R.id.commentEdtTv).performClick();
        input(s);
        waitFor(() -> "Comment posted".equals(lastToast()));
        item(a).findViewById(R.id.commentLyt).performClick();
        CommentDialog d = (CommentDialog) ShadowDialog.getLatestDialog();
        RecyclerView l = d.findViewById(R.id.recyclerView);
        // The comment is expected in the first row of the dialog's list, so the newest comment is
        // shown first.
        waitFor(() -> l.getChildCount() > 0 && text(l.getChildAt(0), R.id.titleTv).equals(s));
    }

    @Test
    public void c15_uploadShortVideo() throws Exception {
        loginAs("13900000771");
        MainActivity main = start(MainActivity.class, null);
        waitFor(() -> SpCategorInfo.getBeanSp("category") != null);
        click(main.getWindow().getDecorView(), R.id.addRadio);
        idle(100);
        // The more button belongs to the parent fragment that hosts the category pages, not to the
        // grid fragment itself.
        View tab = find(main.getSupportFragmentManager(), HorizontalVideoFragment.class, "catId", "401").getParentFragment().getView();
        tap(tab, R.id.moreImg);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AddVideoActivity.class.getName(), next.getComponent().getClassName());
        // Write access is granted before the activity starts, so the flow can reach the video
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AddVideoActivity a = start(AddVideoActivity.class, next);
        View v = a.getWindow().getDecorView();
        tap(v, R.id.addVideo);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("video/*", pick.intent.getType());
        File clip = new File(a.getCacheDir(), "kite.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write("a short clip".getBytes());
        }
        // Registers a 72 by 128 frame for this path at time 1, which lets the app read a thumbnail
        // from the file; uploadFailuresEndLoading covers the case without a frame.
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1, Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888));
        // Delivers the file to the activity as if the picker returned it.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.videoImgBox).getVisibility());
        assertTrue(((ImageView) a.findViewById(R.id.videoImg)).getDrawable() != null);
        String title = "Kites " + System.nanoTime();
        ((EditText) a.findViewById(R.id.titleEdt)).setText(title);
        tap(v, R.id.addTv);
        waitFor(() -> "Sent for review".equals(lastToast()) && a.isFinishing());
        MyPublishActivity my = start(MyPublishActivity.class, null);
        click(my.getWindow().getDecorView(), R.id.videoHRadio);
        idle(100);
        HorizontalVideoFragment wait = find(my.getSupportFragmentManager(), HorizontalVideoFragment.class, "action", "ulist_vedio_wait_list");
        ((ViewPager) wait.getParentFragment().getView().findViewById(R.id.viewpager)).setCurrentItem(1);
        // The new title is checked against the last item of the waiting list, not the first one.
        waitFor(() -> wait.mAdapter != null && wait.mAdapter.getItemCount() > 0
                && title.equals(((HomeBean) wait.mAdapter.getData().get(wait.mAdapter.getItemCount() - 1)).title));
    }

    /**
     * With no login, the like button opens a WarningDialog, and its OK button leads to
     * LoginActivity.
     */
    @Test
    public void shortVideoActionsAskForLogin() {
        HorizontalVideoShowActivity a = shorts("31");
        item(a).findViewById(R.id.handLyt).performClick();
        WarningDialog d = (WarningDialog) ShadowDialog.getLatestDialog();
        d.okTv.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** A video whose frame can't be read is refused at sending; a refused or failed upload ends the loading. */
    @Test
    public void uploadFailuresEndLoading() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AddVideoActivity a = start(AddVideoActivity.class, null);
        View v = a.getWindow().getDecorView();
        File clip = new File(a.getCacheDir(), "blank.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write("no frames".getBytes());
        }
        // The first pick is of a file with no registered frame, so sending it is refused with the
        // toast below and no loading dialog is left open.
        tap(v, R.id.addVideo);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        tap(v, R.id.addTv);
        assertEquals("\u0641\u0649\u0644\u0649\u0645 \u062a\u0627\u0644\u0644\u0627\u06ad", lastToast());
        assertFalse(a.loadingDialog.isShowing());
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1, Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888));
        tap(v, R.id.addVideo);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        // This send has a readable frame but no logged-in user, so it ends with the login toast.
        // The next send runs with the server down and must also close the loading dialog.
        tap(v, R.id.addTv);
        waitFor(() -> "Please log in".equals(lastToast()) && !a.loadingDialog.isShowing());
        server.down(true);
        tap(v, R.id.addTv);
        waitFor(() -> !a.loadingDialog.isShowing());
    }

    /** A sign-in answer to a comment and a failed like end cleanly on the short video page. */
    @Test
    public void shortVideoActionsSurviveFailures() throws Exception {
        // Stores a user whose access token the test server does not accept, so the comment gets a
        // sign-in answer, seen as a WarningDialog, and the test checks that loading has ended.
        SpUserInfo.saveUserInfo(new org.json.JSONObject("{\"access_token\":\"unknown\"}"));
        HorizontalVideoShowActivity a = shorts("33");
        item(a).findViewById(R.id.commentEdtTv).performClick();
        input("Hi");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof WarningDialog);
        assertFalse(a.loadingDialog.isShowing());
        server.down(true);
        // The failed like is checked by toast count rather than by text, because only the fact
        // that a toast was shown matters here.
        int n = org.robolectric.shadows.ShadowToast.shownToastCount();
        item(a).findViewById(R.id.handLyt).performClick();
        waitFor(() -> org.robolectric.shadows.ShadowToast.shownToastCount() > n);
    }

    /** A recycled page shows the like and follow state of its new video, not of the one before. */
    @Test
    public void recycledPageKeepsNoOldLikeOrFollow() {
        HomeBean liked = new HomeBean(), plain = new HomeBean();
        // Both beans get an empty thumb list, an account and the same hand count, so binding has
        // no nulls and only the like and follow states differ.
        for (HomeBean b : new HomeBean[]{liked, plain}) {
            b.thumb = new ArrayList<>();
            b.account = new AccountBean();
            b.hand = "1";
        }
        liked.hand_status = "1";
        liked.follow_status = "1";
        plain.hand_status = "0";
        plain.follow_status = "0";
        HorizontalVideoShowAdapter ad = new HorizontalVideoShowAdapter(new ArrayList<>(Arrays.asList(liked, plain)));
        // One holder, created with view type 0, is bound to position 0 and then to position 1,
        // which mimics a page being recycled for a new video.
        BaseViewHolder h = ad.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        ad.onBindViewHolder(h, 0);
        assertTrue(red(h.getView(R.id.handIv)));
        ad.onBindViewHolder(h, 1);
        assertFalse(red(h.getView(R.id.handIv)));
        assertEquals(View.VISIBLE, h.getView(R.id.addImg).getVisibility());
    }
}
