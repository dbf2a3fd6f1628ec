/*
 * Runs a search screen that shows trending keywords and saved search history, and shows results
 * for a chosen query in five tabbed fragments. A query can come from the edit box, a history cell
 * or a keyword row. Each of these paths stores the query in searchTxt, calls notifyDataSetChanged
 * on fragmentAdapter so the pages are requested again with the new key, selects the last tab and
 * sets isSearched. The history panel (grdBox) and the result panel (pagerBox) are swapped by
 * animation, both when a query is picked and from a layout listener that watches the soft
 * keyboard. That listener only swaps panels once isSearched is true.
 */
package cn.prironor.app.activity;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prironor.app.R;
import cn.prironor.app.address.SearchAdapter;
import cn.prironor.app.bace.BaseActivity;
import cn.prironor.app.bean.ParamsBean;
import cn.prironor.app.fragment.ArticleFragment;
import cn.prironor.app.fragment.AudioFragment;
import cn.prironor.app.fragment.HorizontalVideoFragment;
import cn.prironor.app.fragment.ProductFragment;
import cn.prironor.app.fragment.VideoFragment;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.utils.AnimationUtils;
import cn.prironor.app.utils.GsonUtils;
import cn.prironor.app.utils.SpSearch;
import cn.jzvd.JZVideoPlayer;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.LayoutBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/*
 * 搜索页
 * */
public class SearchActivity extends BaseActivity {
    /**
     * Tab strip that is tied to viewPager through IndicatorViewPager in setTabPager, so selecting
     * a tab and swiping the pager stay in step.
     */
    @ViewInject(R.id.scrollIndicator)   //tab
    ScrollIndicatorView scrollIndicator;
    @ViewInject(R.id.viewPager)
    ViewPager viewPager;
    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;
    @ViewInject(R.id.search_edt)
    EditText search_edt;
    @ViewInject(R.id.searchGrd)
    GridView searchGrd;
    /**
     * Made visible when the history has entries and set to GONE when the history is cleared.
     */
    @ViewInject(R.id.deleteBox)
    RelativeLayout deleteBox;
    /**
     * grdBox and pagerBox are the two panels that AnimationUtils swaps, each transition taking 280
     * ms: when one is hidden the other is shown.
     */
    @ViewInject(R.id.grdBox)
    NestedScrollView grdBox;
    @ViewInject(R.id.pagerBox)
    LinearLayout pagerBox;

    //tab导航文字
    private String[] TAB_NAME = {"مەھسۇلات", "ئاۋازلىق ئەسەر", "كىچىك فىلىم", "قىسقا فىلىم", "يازما"};

    /**
     * Created in setTabPager, which runs from initData; every query path calls
     * notifyDataSetChanged on it.
     */
    private FragmentAdapter fragmentAdapter;
    /**
     * Filled by the hot-keyword request; each item is a ParamsBean whose title is shown and used
     * as the query.
     */
    private BaseQuickAdapter wordsAdapter;
    private SearchAdapter searchAdapter;//搜索记录适配器

    /**
     * Current query shared by all five fragments. An empty edit box does not overwrite it, so
     * searching with an empty box reuses the previous query.
     */
    private String searchTxt = ""; //搜索
    /**
     * Backing list for the history grid. SearchAdapter is given this list, and changes are made in
     * place (clear and addAll) followed by notifyDataSetChanged.
     */
    private List<Object> serachList = new ArrayList<>();//搜索
    /**
     * Set by every query path and never reset; until it is true, the keyboard listener leaves both
     * panels as they are.
     */
    private boolean isSearched = false;

    @Override
    public int initLayout() {
        return R.layout.activity_search;
    }

    @Override
    protected void initView() {
        super.initView();
        //设置沉浸式
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(false, 0.2f)
                .statusBarColor(R.color.color_ff4d44)
                .keyboardEnable(true)
                .init();
        // Loads history into the grid before the keyboard listener and keyword list are set up.
        grdInfo();

        keyBordInfo();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        wordsAdapter = new BaseQuickAdapter(R.layout.words_item) {
            @Override
            protected void convert(BaseViewHolder helper, Object item) {
                // The adapter position is zero-based, so index + 1 is the displayed rank; only
                // ranks 1, 2 and 3 get a colour filter applied with SRC_IN to the badge
                // background.
                int index = helper.getAdapterPosition();
                helper.setText(R.id.titleTv, ((ParamsBean) item).title);
                helper.setText(R.id.indexTv, (index + 1) + "");
                if ((index + 1) == 1)
                    helper.getView(R.id.indexTv).getBackground().setColorFilter(Color.parseColor("#ff4d44"), PorterDuff.Mode.SRC_IN);
                else if ((index + 1) == 2)
                    helper.getView(R.id.indexTv).getBackground().setColorFilter(Color.parseColor("#FD7D44"), PorterDuff.Mode.SRC_IN);
                else if ((index + 1) == 3)
                    helper.getView(R.id.indexTv).getBackground().setColorFilter(Color.parseColor("#FDD444"), PorterDuff.Mode.SRC_IN);

            }
        };
        recyclerView.setAdapter(wordsAdapter);
        wordsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Follows the same steps as the history-grid click, using the keyword title as the
                // query; unlike searchEdtInfo, it does not save the query to history.
                searchTxt = ((ParamsBean) wordsAdapter.getData().get(position)).title;
                hideKeyboard();//隐藏键盘
                fragmentAdapter.notifyDataSetChanged();
                // TAB_NAME has 5 entries, so this selects position 4, which getFragmentForPage
                // turns into an ArticleFragment through its default branch.
                viewPager.setCurrentItem(TAB_NAME.length - 1);//给跳转到最后一个fragment
                isSearched = true;
                //搜索记录隐藏
                AnimationUtils.showAndHiddenAnimation(grdBox, AnimationUtils.AnimationState.STATE_HIDDEN, 280);
                AnimationUtils.showAndHiddenAnimation(pagerBox, AnimationUtils.AnimationState.STATE_SHOW, 280);

            }
        });
    }

    private void grdInfo() {
        // Fills the grid from stored history; deleteBox is shown only if at least one entry was
        // stored.
        serachList.addAll(SpSearch.getSearch(this));
        if (serachList.size() > 0) {
            deleteBox.setVisibility(View.VISIBLE);
        }
        searchAdapter = new SearchAdapter(serachList);
        searchGrd.setAdapter(searchAdapter);
        searchGrd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // History entries are stored as Strings in the Object list, so the cast takes the
                // query text directly.
                searchTxt = (String) serachList.get(position);
                hideKeyboard();//隐藏键盘
                fragmentAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(TAB_NAME.length - 1);//给跳转到最后一个fragment
                isSearched = true;
                //搜索记录隐藏
                AnimationUtils.showAndHiddenAnimation(grdBox, AnimationUtils.AnimationState.STATE_HIDDEN, 280);
                AnimationUtils.showAndHiddenAnimation(pagerBox, AnimationUtils.AnimationState.STATE_SHOW, 280);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        searchWordsInfo();
        setTabPager();
        search_edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true for every editor action, so the IME action is consumed even when it
                // is not SEARCH.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchEdtInfo();
                }
                return true;
            }
        });
    }

    private void searchWordsInfo() {
        // The "type" extra picks which hot-keyword endpoint is used; null is replaced with an
        // empty string because a switch on a null String throws NullPointerException, and "" then
        // falls through to the article endpoint.
        String hotType = getIntent().getStringExtra("type");
        if (hotType == null) hotType = "";
        switch (hotType) {
            case "audio":
                wordsInfo("audio_hot_keywords");
                break;
            case "video":
                wordsInfo("video_hot_small_keywords");
                break;
            case "mall":
                wordsInfo("mall_hot_keywords");
                break;
            default:
                wordsInfo("article_hot_keywords");
                break;
        }
    }

    private void wordsInfo(String act) {
        //快捷词汇
        retrofitHelper.getRequest(act, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // Reads the "words" array from the response and replaces the adapter data; onError
                // does nothing, so on failure the list keeps its current content.
                List<ParamsBean> list = GsonUtils.parseJsonArrayWithGson(GsonUtils.get(result, "words").toString(), ParamsBean.class);
                wordsAdapter.setNewData(list);
            }

            @Override
            public void bindPhone(String result) {

            }

            @Override
            public void login(String result) {

            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    //按钮点击事件
    @Event(value = {R.id.backTv, R.id.clearImg, R.id.searchImg, R.id.deleteImg})
    private void click(View view) {
        // Click handler bound through the xUtils @Event annotation for the four listed view ids.
        switch (view.getId()) {
            ///////////////////////////////////////////////////////////////////////////
            // 后退
            ///////////////////////////////////////////////////////////////////////////
            case R.id.backTv:
                finish();
                hideKeyboard();//隐藏键盘
                break;

            ///////////////////////////////////////////////////////////////////////////
            // 清除文本
            ///////////////////////////////////////////////////////////////////////////
            case R.id.clearImg:
                // Clears only the edit box; searchTxt keeps the last query.
                search_edt.setText("");
                break;

            ///////////////////////////////////////////////////////////////////////////
            // 搜索
            ///////////////////////////////////////////////////////////////////////////
            case R.id.searchImg:
                searchEdtInfo();
                break;

            ///////////////////////////////////////////////////////////////////////////
            // 搜索删除
            ///////////////////////////////////////////////////////////////////////////
            case R.id.deleteImg:
                // Clears the stored history first and then the in-memory list, so a later reload
                // from SpSearch does not bring the entries back.
                SpSearch.clearSp(this);
                serachList.clear();
                if (serachList.size() <= 0) {
                    deleteBox.setVisibility(View.GONE);
                }
                searchAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Example: if the last query was "abc" and the box is now empty, searchTxt stays "abc", the
     * fragments are rebuilt for "abc" and "abc" is saved again.
     */
    private void searchEdtInfo() {
        if (!search_edt.getText().toString().isEmpty()) {
            searchTxt = search_edt.getText().toString();
        }

        hideKeyboard();//隐藏键盘
        fragmentAdapter.notifyDataSetChanged();
        //存数据。取数据
        SpSearch.saveSearch(this, searchTxt);
        serachList.clear();
        serachList.addAll(SpSearch.getSearch(this));
        if (serachList.size() > 0 && deleteBox.getVisibility() == View.GONE) {
            deleteBox.setVisibility(View.VISIBLE);
        }
        searchAdapter.notifyDataSetChanged();

        // Unlike the two click paths, this one does not animate the panels. The keyboard listener
        // swaps them when the keyboard closes, provided it had recorded the keyboard as shown and
        // isSearched is already true.
        viewPager.setCurrentItem(TAB_NAME.length - 1);//给跳转到最后一个fragment
        isSearched = true;

    }

    public void setTabPager() {//tab导航基础设置
        // The tab underline is inflated from R.layout.tab_line and centred under the selected tab.
        scrollIndicator.setScrollBar(new LayoutBar(this, R.layout.tab_line, ScrollBar.Gravity.CENTENT));
        int selectColor = getResources().getColor(R.color.color_ff4d44);
        int unSelectColor = getResources().getColor(R.color.color_959595);
        // The selected and unselected tabs differ only in colour, since both text sizes are 14.
        scrollIndicator.setOnTransitionListener(new OnTransitionTextListener()
                .setColor(selectColor, unSelectColor)
                .setSize(14, 14));
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(scrollIndicator, viewPager);
        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager());
        indicatorViewPager.setAdapter(fragmentAdapter);
        // The screen opens on the last tab, the article results, before any query has been
        // entered.
        viewPager.setCurrentItem(TAB_NAME.length - 1);//给跳转到最后一个fragment
        //选择切换时只进行预加载,不销毁
        viewPager.setOffscreenPageLimit(TAB_NAME.length - 1);

    }

    /**
     * Supplies tab views and result fragments; each fragment receives an "action" argument made of
     * a search endpoint name and the encoded searchTxt.
     */
    private class FragmentAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public FragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return TAB_NAME.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.tab_tv, container, false);
            }

            // position is always below getCount(), so the modulo leaves it unchanged.
            String tabName = TAB_NAME[position % getCount()];
            TextView textView = (TextView) convertView;
            textView.setText(tabName);
            // Adds 10 dp of horizontal padding, converted to pixels for the current screen
            // density.
            int dHorizontal = DensityUtil.dip2px(10F);
            textView.setPadding(dHorizontal, 0, dHorizontal, 0);

            textView.setText(TAB_NAME[position]);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            Fragment fragment;
            // Maps positions to fragments: 0 products, 1 audio, 2 HorizontalVideoFragment, 3
            // VideoFragment; the default branch gives articles and, with a count of 5, is reached
            // only for position 4.
            switch (position) {
                case 1:
                    fragment = new AudioFragment();
                    Bundle bundle2 = new Bundle();
                    // searchTxt is appended URL-encoded, so an empty search gives an action ending
                    // in "&key=".
                    bundle2.putString("action", "audio_info_list_search&key=" + Uri.encode(searchTxt));
                    fragment.setArguments(bundle2);
                    break;
                case 2:
                    fragment = new HorizontalVideoFragment();
                    Bundle bundle3 = new Bundle();
                    bundle3.putString("action", "video_small_list_search&key=" + Uri.encode(searchTxt));
                    fragment.setArguments(bundle3);
                    break;
                case 3:
                    fragment = new VideoFragment();
                    Bundle bundle4 = new Bundle();
                    bundle4.putString("action", "video_info_list_search&key=" + Uri.encode(searchTxt));
                    fragment.setArguments(bundle4);
                    break;
                case 0:
                    fragment = new ProductFragment();
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("action", "mall_list_search&key=" + Uri.encode(searchTxt));
                    fragment.setArguments(bundle1);
                    break;
                default:
                    fragment = new ArticleFragment();
                    Bundle bundle5 = new Bundle();
                    bundle5.putString("action", "article_info_list_search&key=" + Uri.encode(searchTxt));
                    fragment.setArguments(bundle5);
                    break;

            }
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes ViewPager treat every existing page as removed on
            // notifyDataSetChanged, so the pages are requested again from the adapter and pick up
            // the current searchTxt.
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Last keyboard state seen by the layout listener; panels are swapped only when this state
     * changes, not on every layout pass.
     */
    boolean isShow = false;

    //键盘显示隐藏监听
    private void keyBordInfo() {
        search_edt.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // When the keyboard is up and the edit box has focus, the history panel comes back
                // so a new query can be picked; when the keyboard closes or focus moves away, the
                // results panel returns.
                if (isSoftShowing() && search_edt.isFocused()) {
                    if (isSearched && !isShow) {
                        AnimationUtils.showAndHiddenAnimation(pagerBox, AnimationUtils.AnimationState.STATE_HIDDEN, 280);
                        AnimationUtils.showAndHiddenAnimation(grdBox, AnimationUtils.AnimationState.STATE_SHOW, 280);
                    }
                    isShow = true;
                } else {
                    if (isSearched && isShow) {
                        AnimationUtils.showAndHiddenAnimation(grdBox, AnimationUtils.AnimationState.STATE_HIDDEN, 280);
                        AnimationUtils.showAndHiddenAnimation(pagerBox, AnimationUtils.AnimationState.STATE_SHOW, 280);
                    }
                    isShow = false;
                }
            }
        });
    }

    /**
     * Treats the keyboard as showing when the visible area ends above two-thirds of the window
     * height. Example: with a decor height of 1920, the limit is 1280, so a visible bottom of 1100
     * returns true and 1920 returns false.
     */
    private boolean isSoftShowing() {
        Rect outRect = new Rect();
        Window window = getWindow();
        //获取当前窗口实际的可见区域  -  frame
        int windowHeight = window.getDecorView().getHeight();
        window.getDecorView().getWindowVisibleDisplayFrame(outRect);
        int bottom = outRect.bottom;
        int twoThirdsHeight = windowHeight * 2 / 3;
        if (twoThirdsHeight > bottom) {//可见区域不足窗口的2/3，键盘出现
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stops every JZVideoPlayer instance when the screen closes, since the video fragments may
     * still be playing.
     */
    @Override
    public void finish() {
        super.finish();
        //关闭播放器
        JZVideoPlayer.releaseAllVideos();
    }
}
