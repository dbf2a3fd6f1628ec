/*
 * Exercises the signed-in user's own screens (collections, viewing history, published posts,
 * follows and messages) by starting activities under Robolectric, driving their views, waiting for
 * server-backed lists to settle and cross-checking server state through call. JUnit runs the tests
 * in name order, so h10 to h16 sort before h1_, since '0' sorts before '_', and h5 still runs
 * before h7 and h8. Each test except the three on user 4 signs in its own phone number, so
 * collections and follows don't leak between accounts. Private helpers find pager pages by their
 * action argument, read recycler rows and check which activity a tap started.
 */
package cn.prironor.app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.prironor.app.AppTest;
import cn.prironor.app.R;
import cn.prironor.app.activity.AddMeActivity;
import cn.prironor.app.activity.AllFriendActivity;
import cn.prironor.app.activity.ArticleShowActivity;
import cn.prironor.app.activity.MsgShowActivity;
import cn.prironor.app.activity.MyCollectionActivity;
import cn.prironor.app.activity.MyPublishActivity;
import cn.prironor.app.activity.MySeeActivity;
import cn.prironor.app.activity.ProductShowActivity;
import cn.prironor.app.activity.ShortMsgActivity;
import cn.prironor.app.adapter.AudioAdapter;
import cn.prironor.app.adapter.ShortMsgAdapter;
import cn.prironor.app.adapter.VideoAdapter;
import cn.prironor.app.bace.BaseQuickItemAdapter;
import cn.prironor.app.bean.AudioBean;
import cn.prironor.app.bean.ElanBean;
import cn.prironor.app.bean.HomeBean;
import cn.prironor.app.bean.MsgBean;
import cn.prironor.app.dialog.WarningDialog;
import cn.prironor.app.fragment.MyAllCommentFragment;
import cn.prironor.app.fragment.MyAllHorizontalVideoFragment;
import cn.prironor.app.fragment.MyAllVideoFragment;
import cn.prironor.app.fragment.PublishParentFragment;
import cn.prironor.app.utils.GsonUtils;
import cn.prironor.app.utils.SpElanInfo;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * H: my collections, history, posts, follows and messages. Seed user 4 owns the unpublished long video 25 and
 * short video 36: h5 sees them waiting, h7/h8 (run after it) delete them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MineTest extends AppTest {

    @Test
    public void h1_seeCollections() {
        // The article and product are collected through the server before the screen opens, so the
        // first load already has one row on each of those tabs.
        signIn("13800000101");
        call("collection_arcile_add&id=11", null);
        call("collection_mall_add&id=51", null);
        MyCollectionActivity a = start(MyCollectionActivity.class, null);
        Fragment news = page(a, "collection_arcile_list");
        // page is looked up again inside the lambda for tabs shown later, because their fragment
        // may not exist until the pager creates it. count gives -1 until then, so the wait can't
        // pass early.
        waitFor(() -> count(news) == 1);
        assertEquals("Spring festival in Kashgar", text(row(news, 0), R.id.titleTv));
        row(news, 0).performClick();
        assertEquals("11", next(a, ArticleShowActivity.class).getStringExtra("id"));
        // Tab indexes follow the order used in removeAllCollectionsOfEveryKind: 0 audio, 1 mall, 2
        // vedio, 3 video, 4 arcile.
        show(a, 2); // new accounts start with two short videos collected
        waitFor(() -> count(page(a, "collection_vedio_list")) == 2);
        show(a, 1);
        Fragment mall = page(a, "collection_mall_list");
        waitFor(() -> count(mall) == 1);
        row(mall, 0).performClick();
        assertEquals("51", next(a, ProductShowActivity.class).getStringExtra("id"));
    }

    @Test
    public void h2_removeCollections() {
        signIn("13800000102");
        call("collection_audio_add&id=41", null);
        call("collection_audio_add&id=42", null);
        call("collection_audio_add&id=43", null);
        MyCollectionActivity a = start(MyCollectionActivity.class, null);
        show(a, 0);
        Fragment audio = page(a, "collection_audio_list");
        // Three collected audios give three rows. Each delete round below must leave the count the
        // server and list agree on.
        waitFor(() -> count(audio) == 3);
        // Tapping the toolbar's left text enters edit mode, where rows show check boxes. tick then
        // checks only row 0.
        click(a, R.id.leftTollBar_Tv);
        tick(audio, 0);
        tap(a, R.id.deleteTv);
        // The toast and the count are waited on together, so the test passes only after the delete
        // answer has arrived and the list has reloaded with two rows.
        waitFor(() -> "Removed from your collection".equals(lastToast()) && count(audio) == 2);
        click(a, R.id.leftTollBar_Tv);
        tick(audio, 0);
        tap(a, R.id.checkTv); // then select all: both rows go, not only the tapped one
        tap(a, R.id.deleteTv);
        waitFor(() -> count(audio) == 0);
    }

    @Test
    public void h3_seeHistory() {
        signIn("13800000103");
        // Viewing an article and a product through the server records them in this account's
        // history.
        call("article_show&id=11", null);
        call("mall_show&id=51", null);
        MySeeActivity a = start(MySeeActivity.class, null);
        Fragment news = page(a, "history_arcile_list");
        waitFor(() -> count(news) == 1);
        row(news, 0).performClick();
        assertEquals("11", next(a, ArticleShowActivity.class).getStringExtra("id"));
        show(a, 0);
        Fragment mall = page(a, "history_mall_list");
        waitFor(() -> count(mall) == 1);
        // The title is trimmed because the shown text may carry surrounding whitespace that the
        // comparison must ignore.
        assertEquals("Poetry book", text(row(mall, 0), R.id.titleTv).trim());
    }

    @Test
    public void h4_clearHistory() {
        signIn("13800000104");
        call("article_show&id=11", null);
        MySeeActivity a = start(MySeeActivity.class, null);
        Fragment news = page(a, "history_arcile_list");
        waitFor(() -> count(news) == 1);
        // The clear action asks for confirmation in a WarningDialog. Its ok button is pressed on
        // the next line.
        click(a, R.id.leftTollBar_Tv);
        ((WarningDialog) ShadowDialog.getLatestDialog()).okTv.performClick();
        waitFor(() -> "History cleared".equals(lastToast()) && count(news) == 0);
        // The server-side list is checked too, so the cleared screen can't hide history that was
        // only removed from the adapter.
        assertTrue(call("history_arcile_list", null).contains("\"list\":[]"));
    }

    @Test
    public void h5_seePostsByStatus() {
        // Seed user 4 owns waiting videos. Posting a comment here gives the normal comment tab one
        // row.
        signIn("13900000004");
        comment("16", "Warm bread");
        MyPublishActivity a = start(MyPublishActivity.class, null);
        Fragment normal = page(a, "ulist_comment_normal_list");
        waitFor(() -> count(normal) == 1);
        assertEquals("Warm bread", text(row(normal, 0), R.id.contentTv));
        // The radio buttons swap the top-level screen. Tab 1 inside each video screen's pager
        // holds the waiting list.
        click(a, R.id.videoRadio);
        show(find(a.getSupportFragmentManager(), MyAllVideoFragment.class).getView(), 1);
        waitFor(() -> count(page(a, "ulist_video_wait_list")) == 1);
        click(a, R.id.videoHRadio);
        show(find(a.getSupportFragmentManager(), MyAllHorizontalVideoFragment.class).getView(), 1);
        Fragment clips = page(a, "ulist_vedio_wait_list");
        waitFor(() -> count(clips) == 1);
        assertEquals("My first clip", text(row(clips, 0), R.id.titleTv));
        // The comment is removed by the id of the adapter's first HomeBean, so user 4 carries no
        // comment into later tests.
        call("ulist_comment_list_dell&id=" + ((HomeBean) list(normal).getData().get(0)).id, null);
    }

    @Test
    public void h6_deleteMyComments() {
        signIn("13800000106");
        comment("16", "Too salty");
        MyPublishActivity a = start(MyPublishActivity.class, null);
        View root = find(a.getSupportFragmentManager(), MyAllCommentFragment.class).getView();
        View tabs = a.findViewById(R.id.radioGrp);
        Fragment normal = page(a, "ulist_comment_normal_list");
        waitFor(() -> count(normal) == 1);
        click(root, R.id.leftTollBar_Tv);
        // A height of 0 in the layout params is how the folded tab bar is seen. It must come back
        // above 0 once the delete ends editing.
        assertEquals(0, tabs.getLayoutParams().height); // the tab bar folds away while editing
        tap(root, R.id.checkTv);
        tap(root, R.id.deleteTv);
        waitFor(() -> "Deleted".equals(lastToast()) && count(normal) == 0);
        assertTrue(tabs.getLayoutParams().height > 0);
        // A deleted comment moves to the server's waste list instead of vanishing.
        assertTrue(call("ulist_comment_waste_list", null).contains("Too salty"));
    }

    @Test
    public void h7_deleteMyVideos() {
        signIn("13900000004");
        MyPublishActivity a = start(MyPublishActivity.class, null);
        click(a, R.id.videoRadio);
        View root = find(a.getSupportFragmentManager(), MyAllVideoFragment.class).getView();
        show(root, 1);
        Fragment wait = page(a, "ulist_video_wait_list");
        waitFor(() -> count(wait) == 1);
        click(root, R.id.leftTollBar_Tv);
        // Only the single waiting long video is ticked. After the delete it must be found in the
        // waste list.
        tick(wait, 0);
        tap(root, R.id.deleteTv);
        waitFor(() -> "Deleted".equals(lastToast()) && count(wait) == 0);
        assertTrue(call("ulist_video_waste_list", null).contains("My first film"));
    }

    @Test
    public void h8_deleteMyShortVideos() {
        signIn("13900000004");
        MyPublishActivity a = start(MyPublishActivity.class, null);
        click(a, R.id.videoHRadio);
        View root = find(a.getSupportFragmentManager(), MyAllHorizontalVideoFragment.class).getView();
        show(root, 1);
        Fragment wait = page(a, "ulist_vedio_wait_list");
        waitFor(() -> count(wait) == 1);
        click(root, R.id.leftTollBar_Tv);
        // checkTv selects all rows instead of ticking one, which covers the select-all path for
        // the short-video list.
        tap(root, R.id.checkTv);
        tap(root, R.id.deleteTv);
        waitFor(() -> "Deleted".equals(lastToast()) && count(wait) == 0);
        assertTrue(call("ulist_vedio_waste_list", null).contains("My first clip"));
    }

    @Test
    public void h9_seeWhomIFollow() {
        signIn("13800000109");
        // Following user 2 through the server gives the follow list exactly one row, and the
        // toolbar title shows the count as "(1)".
        call("follow_add&user_id=2", null);
        AddMeActivity a = start(AddMeActivity.class, null);
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertTrue(text(a.getWindow().getDecorView(), R.id.tollBar_Tv).contains("(1)"));
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Gulnar", text(row, R.id.userName));
        assertEquals("Films and music.", text(row, R.id.signTv));
        row.performClick();
        // A tap on a followed user opens the profile with that user's id as the "id" extra.
        assertEquals("2", next(a, AllFriendActivity.class).getStringExtra("id"));
        // The follow is undone so the seed user's follower data stays as it was.
        call("follow_dell&user_id=2", null);
    }

    @Test
    public void h10_unfollowFromMyList() {
        signIn("13800000110");
        call("follow_add&user_id=2", null);
        call("follow_add&user_id=3", null);
        AddMeActivity a = start(AddMeActivity.class, null);
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        TextView title = a.findViewById(R.id.tollBar_Tv);
        // The title is blanked so the wait below can see it rewritten, which shows the load-more
        // answer was handled.
        title.setText("");
        ((SmartRefreshLayout) a.findViewById(R.id.refreshLayout)).onNestedScroll(rv, 0, 0, 0, 30); // load more: an empty page 2
        waitFor(() -> title.length() > 0);
        // addImg reveals the row's delete action. The unfollow is then confirmed in the
        // WarningDialog.
        click(rv.findViewHolderForAdapterPosition(0).itemView, R.id.addImg);
        click(rv.findViewHolderForAdapterPosition(0).itemView, R.id.deleteTv);
        ((WarningDialog) ShadowDialog.getLatestDialog()).okTv.performClick();
        waitFor(() -> "Unfollowed".equals(lastToast()) && rv.getAdapter().getItemCount() == 1);
        // With the first followed user gone, the only remaining row is user 3.
        assertEquals("Erkin", text(rv.findViewHolderForAdapterPosition(0).itemView, R.id.userName));
        call("follow_dell&user_id=3", null);
    }

    @Test
    public void h11_seeProfile() {
        signIn("13800000111");
        AllFriendActivity a = start(AllFriendActivity.class, new Intent().putExtra("id", "2"));
        // The profile arrives asynchronously. The toolbar title turning into the user's name marks
        // the load as done before the other fields are read.
        waitFor(() -> "Gulnar".equals(text(a.getWindow().getDecorView(), R.id.tollBar_Tv)));
        assertEquals("Films and music.", text(a.getWindow().getDecorView(), R.id.signTv));
        assertEquals("6", text(a.getWindow().getDecorView(), R.id.postCount));
        // The profile's pages load actions that carry the uid, for example
        // personal_article_list&uid=2 for user 2.
        waitFor(() -> count(page(a, "personal_article_list&uid=2")) == 2);
        show(a, 2);
        waitFor(() -> count(page(a, "personal_video_list&uid=2")) == 2);
    }

    @Test
    public void h12_followUser() {
        signIn("13800000112");
        AllFriendActivity a = start(AllFriendActivity.class, new Intent().putExtra("id", "3"));
        waitFor(() -> "Erkin".equals(text(a.getWindow().getDecorView(), R.id.tollBar_Tv)));
        View follow = a.findViewById(R.id.addFriendLyt);
        // The follow button's activated state mirrors the follow status. Each toggle is checked
        // both on screen and in the server's follow_status.
        assertFalse(follow.isActivated());
        follow.performClick();
        waitFor(() -> "Followed".equals(lastToast()) && follow.isActivated());
        assertTrue(call("personal_get_info&uid=3", null).contains("\"follow_status\":\"1\""));
        follow.performClick();
        waitFor(() -> "Unfollowed".equals(lastToast()) && !follow.isActivated());
        assertTrue(call("personal_get_info&uid=3", null).contains("\"follow_status\":\"0\""));
    }

    @Test
    public void h13_readMessages() {
        signIn("13800000113");
        ShortMsgActivity a = start(ShortMsgActivity.class, null);
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // A new account starts with two messages. The first row must show a title and a non-empty
        // time.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Your account", text(row, R.id.titleTv));
        assertFalse(text(row, R.id.timeTv).isEmpty());
    }

    @Test
    public void h14_openMessage() {
        signIn("13800000114");
        ShortMsgActivity a = start(ShortMsgActivity.class, null);
        MsgShowActivity m = openFirstMessage(a);
        waitFor(() -> "Your account".equals(text(m.getWindow().getDecorView(), R.id.titleTv)));
        // startsWith is used because only the start of the message body is compared.
        assertTrue(text(m.getWindow().getDecorView(), R.id.contentTv).startsWith("Bind WeChat or QQ"));
    }

    @Test
    public void h15_deleteMessage() {
        signIn("13800000115");
        // A controller is used, instead of start, so the list can be paused while the message is
        // open and resumed afterwards, as a real back navigation would.
        ActivityController<ShortMsgActivity> c = Robolectric.buildActivity(ShortMsgActivity.class).setup();
        MsgShowActivity m = openFirstMessage(c.get());
        c.pause();
        tap(m, R.id.delTv);
        ((WarningDialog) ShadowDialog.getLatestDialog()).okTv.performClick();
        waitFor(() -> "Deleted".equals(lastToast()) && m.isFinishing());
        // Resuming after the delete must reload the list down to the single remaining message.
        c.resume(); // Ref set by the delete reloads the list
        RecyclerView rv = c.get().findViewById(R.id.recyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("Welcome", text(rv.findViewHolderForAdapterPosition(0).itemView, R.id.titleTv));
    }

    @Test
    public void h16_deleteSeveralMessages() {
        signIn("13800000116");
        ShortMsgActivity a = start(ShortMsgActivity.class, null);
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        click(a, R.id.leftTollBar_Tv);
        // checkTv selects every row. Both messages go in one delete, and the server's list is then
        // empty.
        tap(a, R.id.checkTv);
        tap(a, R.id.deleteTv);
        waitFor(() -> "Deleted".equals(lastToast()) && rv.getAdapter().getItemCount() == 0);
        assertTrue(call("message_list", null).contains("\"list\":[]"));
    }

    /** Rule: selected rows give their ids each followed by a comma (HomeBean info_id, MsgBean id, AudioBean info_id). */
    @Test
    public void selectedIdsJoinedAsServerExpects() {
        // Built without a server: the adapters are filled directly, and selectedId is read as the
        // joined string the delete requests send.
        MsgBean m1 = new MsgBean(), m2 = new MsgBean();
        m1.id = "5";
        m2.id = "9";
        HomeBean h = new HomeBean();
        h.info_id = "21";
        AudioBean au1 = new AudioBean(), au2 = new AudioBean();
        au1.info_id = "41";
        au2.info_id = "43";
        BaseQuickItemAdapter msgs = new ShortMsgAdapter(new ArrayList<>(Arrays.asList(m1, m2)));
        BaseQuickItemAdapter audio = new AudioAdapter(new ArrayList<>(Arrays.asList(au1, au2)));
        BaseQuickItemAdapter videos = new VideoAdapter(new ArrayList<>(Arrays.asList(h)));
        // Checking only position 1 yields the second message's id alone: "9,".
        msgs.setItemChecked(1, true);
        assertEquals("9,", msgs.selectedId());
        // isSelect(true) selects every row, so the joins cover all items in list order, for
        // example "5,9," for the two messages.
        msgs.isSelect(true);
        audio.isSelect(true);
        videos.isSelect(true);
        assertEquals("5,9,", msgs.selectedId());
        assertEquals("41,43,", audio.selectedId());
        assertEquals(Arrays.asList("41", "43"), audio.getSelectedItem());
        assertEquals("21,", videos.selectedId());
        // After setType(0) the audio adapter reports no selected ids even though every row is
        // selected.
        audio.setType(0);
        assertEquals("", audio.selectedId());
    }

    /** Rule: a selection cleared after the list shrank stays cleared on rows loaded later. */
    @Test
    public void clearedSelectionStaysClearedOnLaterRows() {
        MsgBean m1 = new MsgBean(), m2 = new MsgBean(), m3 = new MsgBean();
        m3.id = "7";
        BaseQuickItemAdapter msgs = new ShortMsgAdapter(new ArrayList<>(Arrays.asList(m1, m2, m3)));
        // Position 2 is checked, then the list shrinks to two rows, so the checked position now
        // points past the end.
        msgs.setItemChecked(2, true);
        msgs.setNewData(new ArrayList<>(Arrays.asList(m1, m2)));
        // Clearing happens while the list has two rows. Re-adding m3 at position 2 must not bring
        // back its old check mark.
        msgs.isSelect(false);
        msgs.addData(Arrays.asList(m3));
        assertEquals("", msgs.selectedId());
    }

    /** Back from a message, a sign-in answer to the list's refresh shows the sign-in prompt on the list. */
    @Test
    public void loginAnswerAfterBackShownOnList() {
        signIn("13822000001");
        ActivityController<ShortMsgActivity> c = Robolectric.buildActivity(ShortMsgActivity.class).setup();
        // The message screen is opened and closed with pause and resume, so the list is back in
        // the foreground before the sign-in answer arrives.
        MsgShowActivity m = openFirstMessage(c.get());
        c.pause();
        m.finish();
        c.resume();
        // Clearing the stored user makes the next request come back as a sign-in answer.
        cn.prironor.app.utils.SpUserInfo.clearUserInfo();
        ((SmartRefreshLayout) c.get().findViewById(R.id.refreshLayout)).autoRefresh();
        String login = c.get().getString(R.string.login_warnig);
        // The sign-in prompt text must appear in this list's own state view.
        waitFor(() -> login.equals(text(c.get(), R.id.state_lyt_tv)));
    }

    /** Back on the first collection tab after the second loaded, a sign-in answer to its refresh shows there. */
    @Test
    public void loginAnswerShownOnTabThatAsked() {
        signIn("13822000002");
        call("collection_arcile_add&id=11", null);
        MyCollectionActivity a = start(MyCollectionActivity.class, null);
        // first is the article tab, shown at start. second is tab 3, which the pager only builds
        // when it is shown.
        Fragment first = page(a, "collection_arcile_list"), second = page(a, "collection_video_list");
        waitFor(() -> count(first) == 1);
        cn.prironor.app.utils.SpUserInfo.clearUserInfo();
        String login = a.getString(R.string.login_warnig);
        // Moving to tab 3 loads it already signed out, so its state view gets the prompt first.
        show(a, 3);
        waitFor(() -> login.equals(text(second.getView(), R.id.state_lyt_tv)));
        // Tab 4 is the article tab again. Its refresh must put the prompt on that page, not on the
        // one that loaded last.
        show(a, 4);
        ((SmartRefreshLayout) first.getView().findViewById(R.id.refreshLayout)).autoRefresh();
        waitFor(() -> login.equals(text(first.getView(), R.id.state_lyt_tv)));
    }

    /** Select all and delete on every collection tab empties it. */
    @Test
    public void removeAllCollectionsOfEveryKind() {
        signIn("13800000120");
        // kinds[i] is both the pager index and the action suffix. The null id skips adding short
        // videos, since new accounts start with two.
        String[] kinds = {"audio", "mall", "vedio", "video", "arcile"}, ids = {"41", "51", null, "21", "11"};
        for (int i = 0; i < kinds.length; i++)
            if (ids[i] != null) call("collection_" + kinds[i] + "_add&id=" + ids[i], null);
        MyCollectionActivity a = start(MyCollectionActivity.class, null);
        for (int i = 0; i < kinds.length; i++) {
            show(a, i);
            Fragment f = page(a, "collection_" + kinds[i] + "_list");
            // Each tab must have rows before editing starts, otherwise select all and delete would
            // prove nothing.
            waitFor(() -> count(f) > 0);
            click(a, R.id.leftTollBar_Tv);
            tap(a, R.id.checkTv);
            tap(a, R.id.deleteTv);
            waitFor(() -> count(f) == 0);
        }
    }

    /** The tab bar of my posts folds while editing and comes back when editing ends by a page change. */
    @Test
    public void publishTabBarBackAfterEditEndsByPageChange() {
        signIn("13800000121");
        MyPublishActivity a = start(MyPublishActivity.class, null);
        View tabs = a.findViewById(R.id.radioGrp);
        // screens, radios and the pager checks are paired by index: radio i shows screen i, whose
        // own toolbar starts editing.
        Class<?>[] screens = {MyAllCommentFragment.class, MyAllVideoFragment.class, MyAllHorizontalVideoFragment.class};
        int[] radios = {R.id.commentRadio, R.id.videoRadio, R.id.videoHRadio};
        for (int i = 0; i < 3; i++) {
            click(a, radios[i]);
            View root = find(a.getSupportFragmentManager(), screens[i]).getView();
            click(root, R.id.leftTollBar_Tv);
            assertEquals(0, tabs.getLayoutParams().height);
            // Switching the pager to page 0 ends editing, and the tab bar height must be restored.
            show(root, 0);
            assertTrue(tabs.getLayoutParams().height > 0);
        }
    }

    /** After a recreate (rotation) the posts screen still has one root. */
    @Test
    public void publishScreenKeepsOneRootAfterRecreate() {
        signIn("13800000122");
        ActivityController<MyPublishActivity> c = Robolectric.buildActivity(MyPublishActivity.class).setup();
        // After recreate only the top-level fragment manager is searched, not child managers.
        // Exactly one PublishParentFragment must be there.
        c.recreate();
        int n = 0;
        for (Fragment f : c.get().getSupportFragmentManager().getFragments())
            if (f instanceof PublishParentFragment) n++;
        assertEquals(1, n);
    }

    /** A like shown red on my comment goes back to plain when the like is removed and the list reloads. */
    @Test
    public void commentLikeTintFollowsServer() {
        signIn("13800000123");
        comment("16", "Soft and fresh");
        MyPublishActivity a = start(MyPublishActivity.class, null);
        Fragment normal = page(a, "ulist_comment_normal_list");
        waitFor(() -> count(normal) == 1);
        String id = ((HomeBean) list(normal).getData().get(0)).id;
        // Liking the comment through the server and refreshing makes the row's hand icon tinted,
        // seen as a non-null color filter.
        call("article_comment_hand&id=" + id, null);
        ((SmartRefreshLayout) normal.getView().findViewById(R.id.refreshLayout)).autoRefresh();
        waitFor(() -> ((ImageView) row(normal, 0).findViewById(R.id.handIv)).getColorFilter() != null);
        call("article_comment_hand_cancel&id=" + id, null);
        ((SmartRefreshLayout) normal.getView().findViewById(R.id.refreshLayout)).autoRefresh();
        // The wait is on the bean's hand_status, so the filter is checked only once the refreshed
        // data has been bound.
        waitFor(() -> "0".equals(((HomeBean) list(normal).getData().get(0)).hand_status));
        assertNull(((ImageView) row(normal, 0).findViewById(R.id.handIv)).getColorFilter());
        // The comment is removed at the end so the account keeps no posts.
        call("ulist_comment_list_dell&id=" + id, null);
    }

    /** A failed follow list ends its loading; follow tapped before the profile arrived does nothing; a failed follow ends in a toast. */
    @Test
    public void followBeforeProfileAndOnFailure() {
        // The follow list is opened with the server down. Its state view turning GONE shows the
        // failed load still ended the loading state.
        server.down(true);
        AddMeActivity f = start(AddMeActivity.class, null);
        waitFor(() -> f.state_lyt.getVisibility() == View.GONE);
        // The follow tap lands before the profile has loaded. The test then moves on, with no
        // toast or state to wait for.
        tap(start(AllFriendActivity.class, new Intent().putExtra("id", "3")), R.id.addFriendLyt);
        server.down(false);
        AllFriendActivity a = start(AllFriendActivity.class, new Intent().putExtra("id", "3"));
        waitFor(() -> "Erkin".equals(text(a.getWindow().getDecorView(), R.id.tollBar_Tv)));
        server.down(true);
        // The toast count before the tap is kept, so the wait detects any new toast from the
        // failed follow rather than matching a text.
        int n = org.robolectric.shadows.ShadowToast.shownToastCount();
        tap(a, R.id.addFriendLyt);
        waitFor(() -> org.robolectric.shadows.ShadowToast.shownToastCount() > n);
        // The failed follow must leave the button in its not-followed state.
        assertFalse(a.findViewById(R.id.addFriendLyt).isActivated());
    }

    /** Failed loads end the message list's loading and refresh states; failed deletes close the loading dialog. */
    @Test
    public void messagesSurviveFailures() throws Exception {
        signIn("13800000131");
        server.down(true);
        ShortMsgActivity a = start(ShortMsgActivity.class, null);
        // The first load fails with the server down. The state view must still be hidden, and the
        // refresh below must stop being busy.
        waitFor(() -> a.state_lyt.getVisibility() == View.GONE);
        SmartRefreshLayout r = a.findViewById(R.id.refreshLayout);
        r.autoRefresh();
        waitFor(() -> !busy(r));
        server.down(false);
        r.autoRefresh();
        // With the server back, the list holds two messages again, so the first can be opened for
        // the delete checks below.
        MsgShowActivity m = openFirstMessage(a);
        server.down(true);
        // A select-all delete from the list and a confirmed delete from the message screen each
        // fail, and each must close its loading dialog.
        click(a, R.id.leftTollBar_Tv);
        tap(a, R.id.checkTv);
        tap(a, R.id.deleteTv);
        waitFor(() -> !a.loadingDialog.isShowing());
        tap(m, R.id.delTv);
        ((WarningDialog) ShadowDialog.getLatestDialog()).okTv.performClick();
        waitFor(() -> !m.loadingDialog.isShowing());
        cn.prironor.app.utils.SpUserInfo.clearUserInfo(); // from here the server answers "login"
        server.down(false);
        r.autoRefresh();
        waitFor(() -> !busy(r));
        click(a, R.id.leftTollBar_Tv);
        tap(a, R.id.checkTv);
        // A second tap on checkTv clears the selection again, so this delete runs with nothing
        // selected and must still close its loading dialog.
        tap(a, R.id.checkTv);
        tap(a, R.id.deleteTv);
        waitFor(() -> !a.loadingDialog.isShowing());
        // The single-message delete is retried while the server gives the sign-in answer, and its
        // loading dialog must close too.
        tap(m, R.id.delTv);
        ((WarningDialog) ShadowDialog.getLatestDialog()).okTv.performClick();
        waitFor(() -> !m.loadingDialog.isShowing());
    }

    // ---- helpers

    /** Signs in and caches the ads as the main screen does at start (VideoFragment lists read them). */
    private static void signIn(String phone) {
        loginAs(phone);
        // The ads answer is parsed into an ElanBean and saved under the key "elans".
        SpElanInfo.saveBeanSp(GsonUtils.parseJsonWithGson(call("public_get_ads", null), ElanBean.class), "elans");
    }

    private static void comment(String article, String text) {
        // The form posts the comment text under "content" to the given article id.
        Map<String, Object> form = new HashMap<>();
        form.put("content", text);
        call("article_comment_post&id=" + article, form);
    }

    private static MsgShowActivity openFirstMessage(ShortMsgActivity a) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // Waits for the two starting messages, so the click lands on a bound row.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The intent the list fired is checked as a MsgShowActivity start, then used to start that
        // activity for real.
        return start(MsgShowActivity.class, next(a, MsgShowActivity.class));
    }

    /** The pager page, in any fragment manager of the activity, loading the given action. */
    private static Fragment page(FragmentActivity a, String action) {
        return find(a.getSupportFragmentManager(), action);
    }

    /**
     * Searches depth-first through each fragment and then its child manager, so pages nested in
     * pager fragments are found too. A Class key matches the exact class only, and any other key
     * is compared with the "action" argument. Returns null when nothing matches.
     */
    private static Fragment find(FragmentManager fm, Object key) {
        for (Fragment f : fm.getFragments()) {
            if (key instanceof Class ? key == f.getClass()
                    : f.getArguments() != null && key.equals(f.getArguments().getString("action"))) return f;
            Fragment c = find(f.getChildFragmentManager(), key);
            if (c != null) return c;
        }
        return null;
    }

    private static BaseQuickItemAdapter list(Fragment f) {
        return (BaseQuickItemAdapter) ((RecyclerView) f.getView().findViewById(R.id.recyclerView)).getAdapter();
    }

    private static int count(Fragment f) {
        // Returns -1 while the fragment, its view, the recycler or its adapter is missing, so
        // waits on a count of 0 can't pass before the page exists.
        RecyclerView rv = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.recyclerView);
        return rv == null || rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    private static View row(Fragment f, int i) {
        // The row must already be laid out, because findViewHolderForAdapterPosition gives null
        // for a position without a bound holder.
        return ((RecyclerView) f.getView().findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(i).itemView;
    }

    private static void tick(Fragment f, int i) {
        // Ticks the row's own check box, which selects only that row.
        click(row(f, i), R.id.checkbox);
    }

    private static void show(Activity a, int tab) {
        show(a.getWindow().getDecorView(), tab);
    }

    /** Selects a pager tab, as tapping it in the indicator does. */
    private static void show(View root, int tab) {
        ((ViewPager) root.findViewById(R.id.viewpager)).setCurrentItem(tab);
        // Idling the main looper lets the pager create and attach the newly selected page before
        // the caller looks it up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity a, int id) {
        // Searches the whole window, so it reaches views inside fragments as well as the
        // activity's own.
        click(a.getWindow().getDecorView(), id);
    }

    private static Intent next(Activity a, Class<?> cls) {
        // getNextStartedActivity takes the intent off the queue, so each started activity can be
        // checked once. The test fails if nothing was started or if another class was.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull(i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }
}
