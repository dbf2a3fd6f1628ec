/*
 * Robolectric tests that drive the home pager, the category feed, the article screen (likes,
 * collection, comments, paid lock, links) and search against the server object inherited from
 * AppTest, which a test can switch off with server.down. Every activity is built through screen,
 * which records its controller in opened so closeScreens can tear it down after each test and
 * reset the static pay flag. Asynchronous loads are awaited with waitFor conditions, usually on
 * view text, adapter data or a change counter from watch. The helpers at the end find fragments
 * through nested fragment managers, lay out RecyclerView rows by scrolling and idling the main
 * looper, and read started activities from the application's shadow queue.
 */
package cn.prironor.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.prironor.app.AppTest;
import cn.prironor.app.R;
import cn.prironor.app.activity.AllFriendActivity;
import cn.prironor.app.activity.ArticleShowActivity;
import cn.prironor.app.activity.HorizontalVideoShowActivity;
import cn.prironor.app.activity.LoginActivity;
import cn.prironor.app.activity.MainActivity;
import cn.prironor.app.activity.ProductShowActivity;
import cn.prironor.app.activity.SearchActivity;
import cn.prironor.app.activity.VideoShowActivity;
import cn.prironor.app.activity.VipActivity;
import cn.prironor.app.bean.CategoryBean;
import cn.prironor.app.bean.HomeBean;
import cn.prironor.app.config.Constants;
import cn.prironor.app.fragment.AllHomeFragment;
import cn.prironor.app.fragment.ArticleFragment;
import cn.prironor.app.fragment.AudioFragment;
import cn.prironor.app.fragment.HomeFragment;
import cn.prironor.app.fragment.HorizontalVideoFragment;
import cn.prironor.app.fragment.PlayFragment;
import cn.prironor.app.fragment.ProductFragment;
import cn.prironor.app.fragment.VideoFragment;
import cn.prironor.app.fragment.VipProductFragment;
import cn.prironor.app.vip.VipTest;
import cn.prironor.app.utils.SpCategorInfo;
import cn.prironor.app.utils.SpSearch;
import cn.prironor.app.utils.SpUserInfo;
import cn.prironor.app.widget.preview.MultiImgShowActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.shizhefei.view.indicator.IndicatorViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;


/** Group B: home categories and feed, articles with their likes, collection and comments, search. */
public class HomeTest extends AppTest {
    /**
     * Controllers of every activity a test opened, kept so teardown can close them; any screen
     * built outside screen must be added here by hand, as b15 does for the mall search.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        // IS_ARTICLE_PAY is static and b13 sets it, so it is cleared here or the next test's
        // article screens would start with it set.
        Constants.IS_ARTICLE_PAY = false;
        for (ActivityController<?> c : opened) {
            // Each controller is closed in its own try, so a screen that cannot go through pause,
            // stop and destroy (for example one already finishing) does not stop the rest from
            // closing or fail the test in teardown.
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
    }

    @Test
    public void b1_browseHomeCategories() {
        // find searches child fragment managers too, so AllHomeFragment is found wherever it sits
        // under MainActivity.
        final AllHomeFragment all = find(screen(MainActivity.class, null).get().getSupportFragmentManager(), AllHomeFragment.class);
        ViewPager vp = pager(all);
        assertEquals("[Shop, Video, Home]", tabs(all));
        // Three tabs with index 2 current means the home tab, the last one, is shown first.
        assertEquals(2, vp.getCurrentItem());
        assertTrue(page(vp, 0) instanceof VipProductFragment);
        // The categories are also kept in shared preferences under "category"; the first home
        // category's id proves the stored copy matches the server answer.
        assertEquals("10001", ((CategoryBean) SpCategorInfo.getBeanSp("category")).list_home.get(0).id);
        // retry from the error layer (also what "isLogin" and "pay" do): one tab set still
        all.showNetLyt();
        all.re_load_tv.performClick();
        waitFor(() -> all.state_lyt.getVisibility() == View.GONE);
        assertEquals("[Shop, Video, Home]", tabs(all));
        assertEquals(3, vp.getAdapter().getCount());
        // the next start builds the tabs from the saved copy before the server answers
        assertEquals("[Shop, Video, Home]", tabs(find(screen(MainActivity.class, null).get().getSupportFragmentManager(), AllHomeFragment.class)));
    }

    @Test
    public void b2_readCategoryFeed() {
        HomeFragment h = home(screen(MainActivity.class, null).get());
        RecyclerView list = h.getView().findViewById(R.id.recyclerView);
        // Row 0 of the feed carries the banner, whose pager is expected to hold three slides.
        assertEquals(3, banner(list, R.id.bannerPager).getAdapter().getCount());
        // The item types of the feed data in order; refresh and load-more below must leave exactly
        // this sequence, so neither may append duplicates.
        String rows = "[0, 3, 9, 2, 1, 4, 11, 8, 7, 12]";
        assertEquals(rows, types(h.mAdapter));
        assertEquals("Spring festival in Kashgar", text(row(list, 1), R.id.titleTv));
        assertEquals("Books sale", text(row(list, 2), R.id.titleTv));
        SmartRefreshLayout refresh = h.getView().findViewById(R.id.refreshLayout);
        // changes[0] counts adapter change notifications; each wait compares against it to know a
        // request has been applied.
        final int[] changes = watch(h.mAdapter);
        // A negative unconsumed dy is an overscroll past the top, which SmartRefreshLayout turns
        // into a refresh; the positive one below is past the bottom and triggers load-more.
        refresh.onNestedScroll(list, 0, 0, 0, -50);
        waitFor(() -> changes[0] > 1);
        assertEquals(rows, types(h.mAdapter));
        // The count is captured after the refresh settles so the next wait only passes on a change
        // caused by load-more.
        final int c = changes[0];
        refresh.onNestedScroll(list, 0, 0, 0, 50);
        waitFor(() -> changes[0] > c);
        assertEquals(rows, types(h.mAdapter));
    }

    /** A pull that fails on the network leaves the feed ready to be pulled again. */
    @Test
    public void feedPullAgainAfterFailure() {
        HomeFragment h = home(screen(MainActivity.class, null).get());
        RecyclerView list = h.getView().findViewById(R.id.recyclerView);
        SmartRefreshLayout refresh = h.getView().findViewById(R.id.refreshLayout);
        // The first pull runs with the server off; busy must drop back to false before the second
        // pull, otherwise the layout would ignore it and no change would arrive.
        server.down(true);
        refresh.onNestedScroll(list, 0, 0, 0, -50);
        waitFor(() -> !busy(refresh));
        server.down(false);
        final int[] changes = watch(h.mAdapter);
        refresh.onNestedScroll(list, 0, 0, 0, -50);
        waitFor(() -> changes[0] > 0);
    }

    @Test
    public void b3_openFeedItem() {
        MainActivity main = screen(MainActivity.class, null).get();
        RecyclerView list = home(main).getView().findViewById(R.id.recyclerView);
        // Each tap must start the screen for that row's own item: articles 11 and 12, product 52,
        // video 21, horizontal video 31.
        row(list, 1).performClick();
        opens(ArticleShowActivity.class, "11");
        row(list, 3).performClick();
        opens(ArticleShowActivity.class, "12");
        row(list, 10).performClick();
        opens(ProductShowActivity.class, "52");
        // In the home feed the video picture has its own tap, which also passes the picture
        // address in the "img" extra.
        row(list, 6).findViewById(R.id.videoImageBox).performClick();
        assertTrue(opens(VideoShowActivity.class, "21").getStringExtra("img").endsWith("/img/v21.png"));
        // Row 4 holds a nested horizontal list; its first item opens the horizontal video screen.
        row((RecyclerView) row(list, 4).findViewById(R.id.recyclerView), 0).performClick();
        opens(HorizontalVideoShowActivity.class, "31");
        // An audio row starts no activity but shows PlayFragment inside MainActivity, so the
        // looper is idled to run the fragment transaction before reading audioId.
        row(list, 9).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("41", find(main.getSupportFragmentManager(), PlayFragment.class).audioId);
        // Tapping the author without a sign-in only shows the login prompt dialog; after loginAs
        // the same tap opens the friend screen with id "1".
        row(list, 1).findViewById(R.id.userInfoLyt).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        loginAs("13800000203");
        row(list, 1).findViewById(R.id.userInfoLyt).performClick();
        opens(AllFriendActivity.class, "1");
    }

    @Test
    public void b4_openBannerSlide() {
        MainActivity main = screen(MainActivity.class, null).get();
        RecyclerView list = home(main).getView().findViewById(R.id.recyclerView);
        // Slides are reached with slide, which returns the page actually on screen after jumping
        // to each index.
        ViewPager slides = banner(list, R.id.bannerPager);
        slide(slides, 0).performClick();
        opens(ArticleShowActivity.class, "12");
        slide(slides, 1).performClick();
        opens(VideoShowActivity.class, "21");
        slide(slides, 2).performClick();
        opens(ProductShowActivity.class, "51");
        // the shop tab's slides name their target by action_type
        ViewPager vp = pager(find(main.getSupportFragmentManager(), AllHomeFragment.class));
        vp.setCurrentItem(0);
        final View shop = page(vp, 0).getView();
        waitFor(() -> ((ViewPager) ((ViewGroup) shop.findViewById(R.id.bannerPager)).getChildAt(0)).getAdapter() != null);
        slides = (ViewPager) ((ViewGroup) shop.findViewById(R.id.bannerPager)).getChildAt(0);
        slide(slides, 0).performClick();
        opens(ProductShowActivity.class, "51");
        slide(slides, 1).performClick();
        // The second shop slide opens VipActivity, which is given no id extra to check.
        opens(VipActivity.class, null);
    }

    @Test
    public void b5_readArticle() {
        final ArticleShowActivity a = article("11");
        assertEquals("Spring festival in Kashgar", text(a, R.id.titleTv));
        assertEquals("Aziz", text(a, R.id.userName));
        assertEquals("2024-04-01 09:00", text(a, R.id.timeTv));
        assertEquals("12", hand(a));
        RecyclerView content = a.findViewById(R.id.contentRecycler);
        // Type 0 occurs at both ends: the first block carries a link (urlText) and the last is
        // plain text (justText), which reusedRowsShowOwnState relies on.
        assertEquals("[0, 1, 2, 3, 0]", types((BaseQuickAdapter<?, ?>) content.getAdapter()));
        assertEquals("The old town was full of music. Read more on the city page.", text(row(content, 0), R.id.urlText));
        final RecyclerView comments = a.findViewById(R.id.commentRec);
        waitFor(() -> comments.getAdapter().getItemCount() > 0);
        // The comment count label is a sibling of handLyt, so it is looked up from handLyt's
        // parent and must equal the loaded comment rows.
        assertEquals(text((View) a.findViewById(R.id.handLyt).getParent(), R.id.commentSizeTv), String.valueOf(comments.getAdapter().getItemCount()));
        // Only five related items are shown at first, with the more button visible; tapping it
        // raises the list to nine.
        assertEquals(5, ((RecyclerView) a.findViewById(R.id.newsRecycler)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.moreLyt).getVisibility());
    }

    @Test
    public void b6_openRelatedItem() {
        ArticleShowActivity a = article("11");
        RecyclerView related = a.findViewById(R.id.newsRecycler);
        row(related, 1).performClick();
        // A related article opens with exactly NEW_TASK and CLEAR_TOP, so the equality fails if
        // any other flag is added.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, opens(ArticleShowActivity.class, "13").getFlags());
        row(related, 3).performClick();
        assertTrue(opens(VideoShowActivity.class, "21").getStringExtra("img").endsWith("/img/v21.png"));
        tap(a, R.id.moreLyt);
        assertEquals(View.GONE, a.findViewById(R.id.moreLyt).getVisibility());
        assertEquals(9, related.getAdapter().getItemCount());
        // After more, the looper is idled so all nine rows are laid out as children; row 4 is now
        // a middle row and must show its divider.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(9, related.getChildCount());
        assertEquals(View.VISIBLE, row(related, 4).findViewById(R.id.lineView).getVisibility());
    }

    @Test
    public void b7_viewPicturesFullSize() {
        final ArticleShowActivity a = article("11");
        RecyclerView content = a.findViewById(R.id.contentRecycler);
        // The picture in content row 1 opens the full-size viewer with a single photo at position
        // 0.
        row(content, 1).findViewById(R.id.textImg).performClick();
        Intent shown = opens(MultiImgShowActivity.class, null);
        assertEquals(1, shown.getStringArrayListExtra("photos").size());
        assertEquals(0, shown.getIntExtra("position", -1));
        // The viewer is built from the very intent the article sent; its counter text, second
        // child of the first content child, reads "1/1".
        Activity viewer = Robolectric.buildActivity(MultiImgShowActivity.class, shown).setup().get();
        assertEquals("1/1", ((TextView) ((ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1)).getText().toString());
        // a reload binds the picture again: still one picture, at its own place
        final int[] changes = watch(content.getAdapter());
        a.showNetLyt();
        tap(a, R.id.re_load_tv);
        waitFor(() -> changes[0] > 0);
        row(content, 1).findViewById(R.id.textImg).performClick();
        shown = opens(MultiImgShowActivity.class, null);
        assertEquals(1, shown.getStringArrayListExtra("photos").size());
        assertEquals(0, shown.getIntExtra("position", -1));
        // the picture row of the home feed
        RecyclerView list = home(screen(MainActivity.class, null).get()).getView().findViewById(R.id.recyclerView);
        // Row 8 of the home feed holds a nested picture list; its first picture opens the viewer
        // with that picture's address.
        row((RecyclerView) row(list, 8).findViewById(R.id.pictureRecycler), 0).performClick();
        assertTrue(opens(MultiImgShowActivity.class, null).getStringArrayListExtra("photos").get(0).endsWith("/img/mc1.png"));
    }

    @Test
    public void b8_likeArticle() {
        loginAs("13800000208");
        final ArticleShowActivity a = article("13");
        // The like count is read rather than assumed, so the test holds whatever the server's
        // starting number is; a like must add exactly 1 and an unlike take it back.
        final int n = Integer.parseInt(hand(a));
        tap(a, R.id.handLyt);
        waitFor(() -> hand(a).equals(String.valueOf(n + 1)));
        assertEquals("Liked", lastToast());
        // A second screen of the same article shows the server's state: the raised count and the
        // red tint on the hand icon.
        final ArticleShowActivity b = article("13");
        assertEquals(String.valueOf(n + 1), hand(b));
        // PorterDuffColorFilter compares by color and mode, so a freshly built red filter equals
        // the icon's filter when it is tinted.
        assertEquals(red(b), ((ImageView) b.findViewById(R.id.handLyt).findViewById(R.id.handIv)).getColorFilter());
        tap(b, R.id.handLyt);
        waitFor(() -> hand(b).equals(String.valueOf(n)));
        assertEquals("Like removed", lastToast());
        assertEquals(String.valueOf(n), hand(article("13")));
    }

    @Test
    public void b9_collectArticle() {
        loginAs("13800000209");
        // The collect state is read from the drawable's source resource through its shadow:
        // ic_fav_in when collected, ic_fav when not.
        tap(article("13"), R.id.favImg);
        waitFor(() -> "Added to your collection".equals(lastToast()));
        ArticleShowActivity b = article("13");
        ImageView fav = b.findViewById(R.id.favImg);
        assertEquals(R.mipmap.ic_fav_in, shadowOf(fav.getDrawable()).getCreatedFromResId());
        tap(b, R.id.favImg);
        waitFor(() -> "Removed from your collection".equals(lastToast()));
        assertEquals(R.mipmap.ic_fav, shadowOf(fav.getDrawable()).getCreatedFromResId());
        // A third screen confirms the removal reached the server, not just the icon of screen b.
        fav = article("13").findViewById(R.id.favImg);
        assertEquals(R.mipmap.ic_fav, shadowOf(fav.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void b10_readArticleComments() {
        ArticleShowActivity a = article("11");
        final RecyclerView list = a.findViewById(R.id.commentRec);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        final int n = list.getAdapter().getItemCount();
        // comment returns a data index, used directly as an adapter position, so this list must
        // have no header row before the comments.
        assertEquals("Lovely pictures!", text(row(list, comment(list, "Lovely pictures!")), R.id.titleTv));
        assertEquals("Gulnar", text(row(list, comment(list, "Lovely pictures!")), R.id.userName));
        final int[] changes = watch(list.getAdapter());
        ((SmartRefreshLayout) a.findViewById(R.id.refreshLayout)).onNestedScroll(list, 0, 0, 0, 50);
        waitFor(() -> changes[0] > 0);
        assertEquals(n, list.getAdapter().getItemCount());
    }

    @Test
    public void b11_commentOnArticle() {
        loginAs("13800000211");
        // The popup is returned so the test can check it closes once the comment is posted.
        PopupWindow input = input(article("15"), "Good news for Hami");
        waitFor(() -> "Comment posted".equals(lastToast()));
        assertFalse(input.isShowing());
        // A new screen of the article shows the new comment first in the list.
        final RecyclerView list = article("15").findViewById(R.id.commentRec);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("Good news for Hami", text(row(list, 0), R.id.titleTv));
    }

    @Test
    public void b12_likeComment() {
        loginAs("13800000212");
        final RecyclerView list = article("11").findViewById(R.id.commentRec);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // The row is located by its comment text so the test does not depend on the order the
        // server returns.
        View r = row(list, comment(list, "I was there too."));
        final TextView hand = r.findViewById(R.id.handTv);
        final int n = Integer.parseInt(hand.getText().toString());
        r.findViewById(R.id.handIv).performClick();
        waitFor(() -> hand.getText().toString().equals(String.valueOf(n + 1)));
        assertEquals("Liked", lastToast());
        final RecyclerView again = article("11").findViewById(R.id.commentRec);
        waitFor(() -> again.getAdapter().getItemCount() > 0);
        r = row(again, comment(again, "I was there too."));
        final TextView hand2 = r.findViewById(R.id.handTv);
        assertEquals(String.valueOf(n + 1), hand2.getText().toString());
        assertEquals(red(hand2.getContext()), ((ImageView) r.findViewById(R.id.handIv)).getColorFilter());
        r.findViewById(R.id.handIv).performClick();
        waitFor(() -> hand2.getText().toString().equals(String.valueOf(n)));
        assertEquals("Like removed", lastToast());
    }

    @Test
    public void b13_readPaidArticleAfterPaying() throws Exception {
        loginAs("13800000213");
        // Article 12 is a paid article: once loaded, the lock layer covers it for a user who has
        // not paid.
        ActivityController<ArticleShowActivity> c = screen(ArticleShowActivity.class, "12");
        final ArticleShowActivity a = c.get();
        waitFor(() -> text(a, R.id.titleTv).length() > 0);
        View lock = a.findViewById(R.id.vipLokLyt);
        assertEquals(View.VISIBLE, lock.getVisibility());
        tap(a, R.id.vipLokLyt);
        opens(VipActivity.class, null);
        // back without paying: asked for again, still locked
        final int[] changes = watch(((RecyclerView) a.findViewById(R.id.contentRecycler)).getAdapter());
        // The static flag is set before every resume that should reload; the first reload comes
        // while the user is still unpaid, so the lock stays visible.
        Constants.IS_ARTICLE_PAY = true;
        c.pause().resume();
        waitFor(() -> changes[0] > 0);
        assertEquals(View.VISIBLE, lock.getVisibility());
        // the test (not the app) marks the user paid on the server; the next return opens the article
        VipTest.markPaid(SpUserInfo.getUserInfo("userId"));
        Constants.IS_ARTICLE_PAY = true;
        c.pause().resume();
        waitFor(() -> changes[0] > 1);
        assertEquals(View.GONE, lock.getVisibility());
        // the reloads did not add the related items again
        tap(a, R.id.moreLyt);
        assertEquals(9, ((RecyclerView) a.findViewById(R.id.newsRecycler)).getAdapter().getItemCount());
    }

    @Test
    public void b14_search() {
        // Search opens on the articles tab, index 4 of five.
        final SearchActivity s = search("o");
        ViewPager vp = s.findViewById(R.id.viewPager);
        assertEquals(4, vp.getCurrentItem());
        // goods, audio, short videos, videos, articles with "o" in the title
        Class<?>[] tabs = {ProductFragment.class, AudioFragment.class, HorizontalVideoFragment.class, VideoFragment.class, ArticleFragment.class};
        // Expected counts per tab for the query "o", in tab order; tabs are visited from 4 down to
        // 0 and each fragment is looked up by class after its page becomes current.
        final int[] found = {4, 3, 3, 4, 5};
        for (int i = 4; i >= 0; i--) {
            vp.setCurrentItem(i);
            final Class<? extends Fragment> tab = tabs[i].asSubclass(Fragment.class);
            final int n = found[i];
            waitFor(() -> rows(find(s.getSupportFragmentManager(), tab)).size() == n);
        }
        // The query is saved once in the history, which shows as one grid cell with the delete box
        // visible.
        assertEquals("[o]", SpSearch.getSearch(s).toString());
        assertEquals(1, ((GridView) s.findViewById(R.id.searchGrd)).getAdapter().getCount());
        assertEquals(View.VISIBLE, s.findViewById(R.id.deleteBox).getVisibility());
    }

    @Test
    public void b15_searchByHotWord() {
        SearchActivity s = screen(SearchActivity.class, null).get();
        final RecyclerView words = s.findViewById(R.id.recyclerView);
        // Three hot words load; tapping "poetry" runs a search and shows the result pager, where
        // one article matches.
        waitFor(() -> words.getAdapter().getItemCount() == 3);
        assertEquals("poetry", text(row(words, 1), R.id.titleTv));
        row(words, 1).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.pagerBox).getVisibility());
        articles(s, "Members only: poetry of the desert");
        // A "type" of "mall" switches the screen to the shop's hot words; it is built here rather
        // than through screen, so it is added to opened by hand.
        Intent shop = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("type", "mall");
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class, shop).setup();
        opened.add(c);
        final RecyclerView mall = c.get().findViewById(R.id.recyclerView);
        waitFor(() -> mall.getAdapter().getItemCount() == 3);
        assertEquals("honey", text(row(mall, 1), R.id.titleTv));
    }

    @Test
    public void b16_reuseOrClearHistory() {
        SearchActivity s = screen(SearchActivity.class, null).get();
        ((EditText) s.findViewById(R.id.search_edt)).setText("poetry");
        tap(s, R.id.searchImg);
        SearchActivity t = screen(SearchActivity.class, null).get();
        GridView history = t.findViewById(R.id.searchGrd);
        assertEquals(1, history.getAdapter().getCount());
        history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
        articles(t, "Members only: poetry of the desert");
        EditText edt = t.findViewById(R.id.search_edt);
        edt.setText("abc");
        // clearImg only empties the field; deleteImg empties the grid, hides its box and the
        // stored history; backTv finishes the screen.
        tap(t, R.id.clearImg);
        assertEquals("", edt.getText().toString());
        tap(t, R.id.deleteImg);
        assertEquals(0, history.getAdapter().getCount());
        assertEquals(View.GONE, t.findViewById(R.id.deleteBox).getVisibility());
        assertTrue(SpSearch.getSearch(t).isEmpty());
        tap(t, R.id.backTv);
        assertTrue(t.isFinishing());
    }

    /** Without a sign-in the article's actions ask to log in and change nothing; so does a token the server no longer knows. */
    @Test
    public void articleActionsNeedLogin() throws Exception {
        final ArticleShowActivity a = article("11");
        // Like, collect, comment and the paid lock each show the login prompt for a guest, and its
        // confirm button starts LoginActivity.
        for (int id : new int[]{R.id.handLyt, R.id.favImg, R.id.commentEdtTv, R.id.vipLokLyt}) {
            tap(a, id);
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            d.findViewById(R.id.submitBuffer).performClick();
            opens(LoginActivity.class, null);
        }
        final RecyclerView list = a.findViewById(R.id.commentRec);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // A comment's like goes straight to LoginActivity without a prompt; the article's count
        // stays at its starting "12".
        row(list, 0).findViewById(R.id.handIv).performClick();
        opens(LoginActivity.class, null);
        assertEquals("12", hand(a));
        // A stored token the server does not know: the like tap must end in a new dialog and leave
        // the count unchanged.
        SpUserInfo.saveUserInfo(new JSONObject("{\"access_token\":\"unknown\"}"));
        // The last dialog is captured so the wait only passes on a dialog shown after this tap.
        final Dialog last = ShadowDialog.getLatestDialog();
        tap(a, R.id.handLyt);
        waitFor(() -> ShadowDialog.getLatestDialog() != last && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("12", hand(a));
    }

    /** A text block keeps each of its links once, in place, and a link opens its address. */
    @Test
    public void articleTextLinks() {
        // The block's text comes from markup with two links; the spans must cover each link's
        // words once, in text order.
        TextView t = row((RecyclerView) article("15").findViewById(R.id.contentRecycler), 0).findViewById(R.id.urlText);
        Spanned s = (Spanned) t.getText();
        assertEquals("The school has room for 600 pupils and 40 teachers.", s.toString());
        ClickableSpan[] links = s.getSpans(0, s.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        assertEquals("600 pupils", s.subSequence(s.getSpanStart(links[0]), s.getSpanEnd(links[0])).toString());
        assertEquals("40 teachers", s.subSequence(s.getSpanStart(links[1]), s.getSpanEnd(links[1])).toString());
        // Clicking the second link starts an activity whose data is that link's address, read back
        // with started.
        links[1].onClick(t);
        assertTrue(started().getData().toString().endsWith("/web/staff"));
    }

    /** A link whose words also stand earlier in its paragraph is marked where the link stands. */
    @Test
    public void articleLinkMarkedInPlace() {
        RecyclerView content = article("15").findViewById(R.id.contentRecycler);
        View r = row(content, 0);
        ((cn.prironor.app.bean.NewsContentBean) ((cn.prironor.app.adapter.NewsContentAdapter) content.getAdapter()).getData().get(0)).value =
                "Ask us or <a href=\"x/a\">us</a>.";
        // Rebinding row 0 makes the adapter convert the new value; a span at 10, not 4, shows the
        // link was placed where it stands.
        Spanned s = (Spanned) ((TextView) rebind(content, r, 0).findViewById(R.id.urlText)).getText();
        assertEquals(10, s.getSpanStart(s.getSpans(0, s.length(), ClickableSpan.class)[0]));
    }

    /** The server's error answer reaches the screen: a comment on an article it does not have. */
    @Test
    public void commentErrorIsShown() {
        loginAs("13800000220");
        // Article 999 is opened with screen rather than article, which would wait for a title; the
        // comment request's error message must arrive as a toast and the state layer stays shown.
        ArticleShowActivity a = screen(ArticleShowActivity.class, "999").get();
        input(a, "Hello");
        waitFor(() -> "Not found".equals(lastToast()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.state_lyt).getVisibility());
    }

    /** A failed article load offers a retry; a reload after 'more' shows five related rows and 'more' again. */
    @Test
    public void articleRetryAndReloadAfterMore() {
        // The first load fails with the server off, so the state box is awaited before the server
        // is turned back on and the retry button pressed.
        server.down(true);
        final ArticleShowActivity a = screen(ArticleShowActivity.class, "11").get();
        waitFor(() -> a.state_box.getVisibility() == View.VISIBLE);
        server.down(false);
        tap(a, R.id.re_load_tv);
        waitFor(() -> text(a, R.id.titleTv).length() > 0);
        assertEquals(View.GONE, a.state_lyt.getVisibility());
        // After more expands the related list, a reload must reset it to five rows and show the
        // more button again.
        tap(a, R.id.moreLyt);
        final RecyclerView related = a.findViewById(R.id.newsRecycler);
        tap(a, R.id.re_load_tv);
        waitFor(() -> related.getAdapter().getItemCount() == 5);
        assertEquals(View.VISIBLE, a.findViewById(R.id.moreLyt).getVisibility());
    }

    /** Plain network errors and a sign-in answer end the follow and comment actions cleanly. */
    @Test
    public void articleActionsSurviveFailures() throws Exception {
        loginAs("13800000222");
        final ArticleShowActivity a = article("13");
        server.down(true);
        // Toast count baseline: follow and comment each add one toast while the server is off, and
        // the loading dialog must be gone afterwards.
        final int n = org.robolectric.shadows.ShadowToast.shownToastCount();
        tap(a, R.id.followLyt);
        waitFor(() -> org.robolectric.shadows.ShadowToast.shownToastCount() > n);
        input(a, "Hello");
        waitFor(() -> org.robolectric.shadows.ShadowToast.shownToastCount() > n + 1);
        assertFalse(a.loadingDialog.isShowing());
        server.down(false);
        // With the server back but an unknown token, the comment ends in a WarningDialog and again
        // no loading dialog stays up.
        SpUserInfo.saveUserInfo(new JSONObject("{\"access_token\":\"unknown\"}"));
        input(a, "Hello");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof cn.prironor.app.dialog.WarningDialog);
        assertFalse(a.loadingDialog.isShowing());
    }

    /** A row reused for another item shows that item's own state: text kind, like tint, divider. */
    @Test
    public void reusedRowsShowOwnState() {
        loginAs("13800000221");
        ArticleShowActivity a = article("11");
        RecyclerView content = a.findViewById(R.id.contentRecycler);
        // Content row 0 is a link block and row 4 plain text; binding each to the other's item
        // must hide the view of the kind it no longer is.
        View link = row(content, 0), plain = row(content, 4);
        assertEquals(View.GONE, rebind(content, link, 4).findViewById(R.id.urlText).getVisibility());
        assertEquals(View.GONE, rebind(content, plain, 0).findViewById(R.id.justText).getVisibility());
        final RecyclerView comments = a.findViewById(R.id.commentRec);
        // The wait expects exactly two comments; the first is liked so its row carries the red
        // tint and colored count.
        waitFor(() -> comments.getAdapter().getItemCount() == 2);
        View liked = row(comments, 0);
        liked.findViewById(R.id.handIv).performClick();
        waitFor(() -> "Liked".equals(lastToast()));
        // Rebinding the liked row to the unliked comment must restore the grey count color
        // 0xff959595 and drop the red filter.
        rebind(comments, liked, 1);
        assertEquals(0xff959595, ((TextView) liked.findViewById(R.id.handTv)).getCurrentTextColor());
        assertFalse(red(a).equals(((ImageView) liked.findViewById(R.id.handIv)).getColorFilter()));
        // the last related row (no divider) reused for a middle one shows its divider again
        RecyclerView related = a.findViewById(R.id.newsRecycler);
        // The last of the five related rows hides its divider; bound to middle position 2 it must
        // show it again.
        assertEquals(View.INVISIBLE, row(related, 4).findViewById(R.id.lineView).getVisibility());
        assertEquals(View.VISIBLE, rebind(related, row(related, 4), 2).findViewById(R.id.lineView).getVisibility());
    }

    /** Rows count from the first item, not from the banner above it: only the outer rows drop a divider or spacer. */
    @Test
    public void rowEdgesIgnoreBanner() {
        RecyclerView list = home(screen(MainActivity.class, null).get()).getView().findViewById(R.id.recyclerView);
        // The home feed's audio row at position 9 keeps both side spacers, and the search article
        // list's row 4 keeps its divider.
        View audio = row(list, 9);
        assertEquals(View.VISIBLE, audio.findViewById(R.id.leftView).getVisibility());
        assertEquals(View.VISIBLE, audio.findViewById(R.id.rightView).getVisibility());
        final SearchActivity s = search("o");
        waitFor(() -> rows(find(s.getSupportFragmentManager(), ArticleFragment.class)).size() == 5);
        list = find(s.getSupportFragmentManager(), ArticleFragment.class).getView().findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, row(list, 4).findViewById(R.id.lineView).getVisibility());
    }

    /** Outside the home feed a tap on a row's author or video picture acts as a tap on the row. */
    @Test
    public void rowChildTapsInOtherLists() {
        RecyclerView related = article("11").findViewById(R.id.newsRecycler);
        // In the related list the video picture and author area have no taps of their own: both
        // open the row's item, video 21 and article 15.
        row(related, 3).findViewById(R.id.videoImageBox).performClick();
        opens(VideoShowActivity.class, "21");
        row(related, 2).findViewById(R.id.userInfoLyt).performClick();
        opens(ArticleShowActivity.class, "15");
    }

    /** The search text reaches the server whole: "&" and "#" are text, not URL syntax. */
    @Test
    public void searchTextSentWhole() {
        // The query holds "&" and "#"; the shop tab must answer with no rows, which holds only if
        // the server gets the whole string.
        final SearchActivity s = search("poetry&#1");
        ((ViewPager) s.findViewById(R.id.viewPager)).setCurrentItem(0);
        final ProductFragment shop = find(s.getSupportFragmentManager(), ProductFragment.class);
        // The wait ends on either rows or the state layer, so an empty answer does not leave the
        // test waiting.
        waitFor(() -> rows(shop).size() > 0 || shop.state_lyt.getVisibility() == View.VISIBLE);
        assertEquals(0, rows(shop).size());
    }

    // ---- helpers

    private <T extends Activity> ActivityController<T> screen(Class<T> c, String id) {
        // The "id" extra is added only when given; setup takes the activity through create, start,
        // resume and visible before returning.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        if (id != null) i.putExtra("id", id);
        ActivityController<T> ac = Robolectric.buildActivity(c, i).setup();
        opened.add(ac);
        return ac;
    }

    private ArticleShowActivity article(String id) {
        // A non-empty title marks that the article's answer has been applied to the screen.
        final ArticleShowActivity a = screen(ArticleShowActivity.class, id).get();
        waitFor(() -> text(a, R.id.titleTv).length() > 0);
        return a;
    }

    private HomeFragment home(MainActivity main) {
        // The current page is cast to HomeFragment, so callers must leave the home tab current;
        // the wait lasts until the feed has data.
        ViewPager vp = pager(find(main.getSupportFragmentManager(), AllHomeFragment.class));
        final HomeFragment h = (HomeFragment) page(vp, vp.getCurrentItem());
        waitFor(() -> h.mAdapter.getData().size() > 0);
        return h;
    }

    /** Writes a comment in the input window opened by the comment box and sends it. */
    private static PopupWindow input(Activity a, String text) {
        // The comment box opens a popup; the latest popup from the application's shadow is that
        // one, whose text is set before pressing send.
        tap(a, R.id.commentEdtTv);
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) w.getContentView().findViewById(R.id.comm_et)).setText(text);
        w.getContentView().findViewById(R.id.comm_bt).performClick();
        return w;
    }

    private static void articles(final SearchActivity s, final String title) {
        // Passes only when the article tab shows exactly one row with exactly this title.
        waitFor(() -> {
            List<?> l = rows(find(s.getSupportFragmentManager(), ArticleFragment.class));
            return l.size() == 1 && ((HomeBean) l.get(0)).title.equals(title);
        });
    }

    /** Opens search, types the text with the keyboard up and sends it by the keyboard's search key. */
    private SearchActivity search(String text) {
        // The keyboard is raised before typing and lowered after the editor's search action, as a
        // user's search would do.
        SearchActivity s = screen(SearchActivity.class, null).get();
        EditText edt = s.findViewById(R.id.search_edt);
        edt.requestFocus();
        keyboard(s, true);
        edt.setText(text);
        edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        keyboard(s, false);
        return s;
    }

    /** Shows or hides the soft keyboard as the app measures it: the visible display frame shrinks to half the window. */
    private static void keyboard(Activity a, boolean up) {
        View decor = a.getWindow().getDecorView();
        // The display height is set to half of the decor height while up and to its full height
        // while down; with a decor 1600 tall that is 800 and 1600.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(up ? decor.getHeight() / 2 : decor.getHeight());
        // A global layout is dispatched so listeners measure the new height, and the looper is
        // idled to run what they post.
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        ShadowLooper.idleMainLooper();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T find(FragmentManager fm, Class<T> c) {
        // Depth first: a fragment is tested before its child fragments, and the first match in
        // manager order wins; null when nothing matches.
        for (Fragment f : fm.getFragments()) {
            if (c.isInstance(f)) return (T) f;
            T t = find(f.getChildFragmentManager(), c);
            if (t != null) return t;
        }
        return null;
    }

    static ViewPager pager(Fragment all) {
        // The pager's adapter is set asynchronously, so the wait returns only once pages can be
        // read.
        final ViewPager vp = all.getView().findViewById(R.id.viewpager);
        waitFor(() -> vp.getAdapter() != null);
        return vp;
    }

    static Fragment page(ViewPager vp, int i) {
        // The indicator library's adapter hands back the fragment built for that page index.
        return ((IndicatorViewPager.IndicatorFragmentPagerAdapter) vp.getAdapter()).getFragmentForPage(i);
    }

    static String tabs(Fragment f) {
        // The indicator's first child holds one TextView per tab; their texts come back in list
        // form, such as "[Shop, Video, Home]".
        ViewGroup g = (ViewGroup) ((ViewGroup) f.getView().findViewById(R.id.indicatorView)).getChildAt(0);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) l.add(((TextView) g.getChildAt(i)).getText().toString());
        return l.toString();
    }

    static List<?> rows(Fragment f) {
        // Returns the adapter's own data list, so waits on its size see updates as they arrive.
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) f.getView().findViewById(R.id.recyclerView)).getAdapter()).getData();
    }

    static String types(BaseQuickAdapter<?, ?> a) {
        List<Integer> l = new ArrayList<>();
        // Each data entry is a MultiItemEntity; its type gives strings such as "[0, 1, 2, 3, 0]".
        for (Object o : a.getData()) l.add(((MultiItemEntity) o).getItemType());
        return l.toString();
    }

    static int comment(RecyclerView list, String content) {
        List<?> l = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        // Index of the first comment with this exact content, or -1 when none matches.
        for (int i = 0; i < l.size(); i++) if (content.equals(((HomeBean) l.get(i)).content)) return i;
        return -1;
    }

    /** Binds a shown row to the item at pos, as the list does when it reuses the row. */
    @SuppressWarnings("unchecked")
    static View rebind(RecyclerView rv, View row, int pos) {
        ((RecyclerView.Adapter) rv.getAdapter()).bindViewHolder(rv.getChildViewHolder(row), pos);
        // The same view is returned, now showing the item at pos, so checks run on the rebound
        // row.
        return row;
    }

    /** The row at this adapter position, scrolled to and laid out. */
    static View row(RecyclerView rv, int pos) {
        // Scrolling and idling 100 ms lets the layout create the holder; a position never laid out
        // has no holder and the call fails.
        rv.scrollToPosition(pos);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static ViewPager banner(RecyclerView list, int id) {
        // The banner's pager is the first child of the container with this id in row 0.
        return (ViewPager) ((ViewGroup) row(list, 0).findViewById(id)).getChildAt(0);
    }

    /** The page shown at position i of a banner. */
    static View slide(ViewPager p, int i) {
        // Jumping without smooth scroll puts the pager at its final offset at once; the child
        // whose left edge equals scrollX is the page on screen, so a scroll of 2160 picks the
        // child with left 2160; null if none lines up.
        p.setCurrentItem(i, false);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        for (int k = 0; k < p.getChildCount(); k++) if (p.getChildAt(k).getLeft() == p.getScrollX()) return p.getChildAt(k);
        return null;
    }

    static PorterDuffColorFilter red(android.content.Context c) {
        // The tint a liked hand icon is expected to carry: color_ff4d44 in SRC_IN mode.
        return new PorterDuffColorFilter(ContextCompat.getColor(c, R.color.color_ff4d44), PorterDuff.Mode.SRC_IN);
    }

    static String hand(Activity a) {
        // The like count text of the article's hand layout.
        return text(a.findViewById(R.id.handLyt), R.id.handTv);
    }

    /** The last activity started since the previous call. */
    static Intent started() {
        Intent last = null;
        // Drains the shadow's queue of started intents, keeping the last, so each call sees only
        // activities started since the previous call; null when none were started.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) last = i;
        return last;
    }

    static Intent opens(Class<?> c, String id) {
        Intent i = started();
        // The started intent must target this class and, when an id is given, carry it as the "id"
        // extra; the intent is returned for further checks.
        assertEquals(c.getName(), i.getComponent().getClassName());
        if (id != null) assertEquals(id, i.getStringExtra("id"));
        return i;
    }
}
