/*
 * Shows the user's saved collections as five tabbed list fragments and lets the user delete
 * entries from the visible tab. pagerInfo builds one fragment per action name and hands them to
 * setTabPager; mAdapter and mRefresh then reach into whichever fragment the ViewPager shows to get
 * its list adapter and refresh layout. A toolbar button toggles an edit mode held in isDel, which
 * switches the adapter's type and slides the delete bar open or shut. Deleting copies the selected
 * ids into delId, leaves edit mode, sends a request named by delAction, and refreshes the tab on
 * success.
 */
package cn.prironor.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prironor.app.R;
import cn.prironor.app.bace.BaseActivity;
import cn.prironor.app.bace.BaseQuickItemAdapter;
import cn.prironor.app.fragment.AudioFragment;
import cn.prironor.app.fragment.HorizontalVideoFragment;
import cn.prironor.app.fragment.NewsFragment;
import cn.prironor.app.fragment.ProductFragment;
import cn.prironor.app.fragment.VideoFragment;
import cn.prironor.app.interfaces.SelectListener;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.utils.GsonUtils;
import cn.prironor.app.utils.ToastUtils;

import com.github.florent37.viewanimator.ViewAnimator;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class MyCollectionActivity extends BaseActivity {
    @ViewInject(R.id.indicatorView)
    ScrollIndicatorView indicatorView;
    @ViewInject(R.id.viewpager)
    ViewPager viewpager;
    @ViewInject(R.id.delLyt)
    LinearLayout delLyt;
    @ViewInject(R.id.checkTv)
    TextView checkTv;
    @ViewInject(R.id.deleteTv)
    TextView deleteTv;

    private Fragment fr;
    /**
     * Tab titles, paired by index with ACTION; pagerInfo reads ACTION[i] for every TABNAME index,
     * so both arrays must keep the same length.
     */
    private String[] TABNAME = new String[]{"ئاۋازلىق ئەسەر","مەھسۇلات","كىچىك فىلىم","قىسقا فىلىم","يازما"};
    /**
     * Request action names handed to each fragment as its "action" argument; each entry must match
     * a case in pagerInfo's first switch to choose a fragment type.
     */
    private String[] ACTION = new String[]{"collection_audio_list","collection_mall_list","collection_vedio_list","collection_video_list","collection_arcile_list"};
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> tabs = new ArrayList<>();
    /**
     * isDel is true while edit mode is open; isSelectAll tracks the select-all toggle and is reset
     * whenever edit mode opens or closes.
     */
    private boolean isDel = false, isSelectAll = false;
    /**
     * Each mAdapter() call sets delAction to the current tab's delete action; delId holds the
     * selected ids reported by the adapter and is read by delInfo.
     */
    private String delAction = "", delId = "";

    @Override
    protected void initData() {
        super.initData();


    }

    @Override
    protected void initView() {
        super.initView();
        setBack();

        // Toggles edit mode. Each branch calls mAdapter(), which also registers the selection
        // listener and sets delAction for the tab now showing.
        uiTollBar.leftTollBar_Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDel){
                    uiTollBar.leftTollBar_Tv.setText("تەھرىرلەش");
                    mAdapter().setType(0);
                    // Collapses the delete bar from 50dp to 0 over 200 ms; noSelectItem tests this
                    // bar's height to tell whether edit mode is showing.
                    ViewAnimator.animate(delLyt)
                            .height(DensityUtil.dip2px(50),0)
                            .duration(200)
                            .start();
                    isDel = false;
                }else {
                    // Edit mode always opens with the select-all toggle off, so its label,
                    // selected state and flag are reset before the adapter switches to type 1.
                    checkTv.setText("ھەممىنى تاللاي");
                    checkTv.setSelected(false);
                    isSelectAll = false;
                    mAdapter().setType(1);
                    ViewAnimator.animate(delLyt)
                            .height(0,DensityUtil.dip2px(50))
                            .duration(200)
                            .start();
                    uiTollBar.leftTollBar_Tv.setText("تامام");
                    isDel = true;
                }

            }
        });

        pagerInfo();

    }

    /**
     * Builds one fragment per tab. The first switch turns the action name into a fragment kind and
     * the second creates it, so tab order follows ACTION: index 0 "collection_audio_list" maps to
     * kind 4 and an AudioFragment, index 4 "collection_arcile_list" maps to kind 0 and a
     * NewsFragment.
     */
    private void pagerInfo(){
        for (int i = 0; i < TABNAME.length; i++) {
            Bundle bundle = new Bundle();
            bundle.putString("action",ACTION[i]);
            int position = -1;
            switch (ACTION[i]){
                case "collection_arcile_list":
                    position = 0;
                    break;
                case "collection_video_list":
                    position = 1;
                    break;
                case "collection_vedio_list":
                    position = 2;
                    break;
                case "collection_mall_list":
                    position = 3;
                    break;
                case "collection_audio_list":
                    position = 4;
                    break;
            }
            switch (position){
                case 0:
                    fr = new NewsFragment();
                    fr.setArguments(bundle);
                    break;
                case 1:
                    fr = new VideoFragment();
                    fr.setArguments(bundle);
                    break;
                case 2:
                    fr = new HorizontalVideoFragment();
                    fr.setArguments(bundle);
                    break;
                case 3:
                    fr = new ProductFragment();
                    fr.setArguments(bundle);
                    break;
                case 4:
                    fr = new AudioFragment();
                    fr.setArguments(bundle);
                    break;

            }
            // fragments and tabs grow in step, so a ViewPager page index indexes both lists.
            fragments.add(fr);
            tabs.add(TABNAME[i]);
        }

        //设置Tabs和Fragments
        setTabPager(indicatorView, viewpager, tabs, fragments);
        // 设置缓冲的页面个数 左右两边的个数
        viewpager.setOffscreenPageLimit(fragments.size()-1);
        // With five fragments the offscreen limit set above is 4, keeping every page alive so
        // noSelectItem can reach each adapter; the pager then opens on the last page, index 4, the
        // NewsFragment.
        viewpager.setCurrentItem(fragments.size()-1,true);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Changing tabs while in edit mode closes edit mode on every tab, so a selection
                // made on one tab is not deleted from another.
                if (isDel)
                    noSelectItem();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Returns the list adapter of the visible page, or null if its fragment is none of the five
     * types. It also points delAction at that tab's delete action and replaces the adapter's
     * select listener, so delId and the delete button's count follow the visible tab.
     */
    private BaseQuickItemAdapter mAdapter(){
        Fragment fg = fragments.get(viewpager.getCurrentItem());
        BaseQuickItemAdapter finalAdapter =null;
        if (fg instanceof NewsFragment) {
            finalAdapter = ((NewsFragment) fg).mAdapter;
            delAction = "collection_arcile_dell";
        }else if (fg instanceof VideoFragment) {
            finalAdapter = ((VideoFragment) fg).mAdapter;
            delAction = "collection_video_dell";
        }else if (fg instanceof HorizontalVideoFragment){
            finalAdapter = ((HorizontalVideoFragment) fg).mAdapter;
            delAction = "collection_vedio_dell";
        }else if (fg instanceof ProductFragment){
            finalAdapter = ((ProductFragment) fg).mAdapter;
            delAction = "collection_mall_dell";
        }else if (fg instanceof AudioFragment){
            finalAdapter = ((AudioFragment) fg).mAdapter;
            delAction = "collection_audio_dell";
        }
        if (finalAdapter != null) {
            // finalAdapter is assigned in several branches and so is not effectively final; the
            // anonymous listener needs this single-assignment copy.
            BaseQuickItemAdapter finalAdapter1 = finalAdapter;
            finalAdapter.setSelect(new SelectListener() {
                @Override
                public void onSelect(int count) {
                    delId = finalAdapter1.selectedId();
                    // Each selection change rebuilds delId from the adapter and shows the count in
                    // the delete button, e.g. three selected items put 3 inside the parentheses.
                    deleteTv.setText("تاللىغاننى ئۆچۈرەي ( "+count+" )");
                }
            });
        }
        return finalAdapter;
    }

    /**
     * Returns every tab's adapter to type 0 and, while the delete bar still has height, collapses
     * it and clears the edit-mode flags; the height test runs once per adapter inside the loop.
     */
    private void noSelectItem(){
        for (int i  = 0; i < fragments.size(); i++){
            Fragment fg = fragments.get(i);
            BaseQuickItemAdapter finalAdapter =null;
            if (fg instanceof NewsFragment)
                finalAdapter = ((NewsFragment) fg).mAdapter;
            else if (fg instanceof VideoFragment)
                finalAdapter = ((VideoFragment) fg).mAdapter;
            else if (fg instanceof HorizontalVideoFragment)
                finalAdapter = ((HorizontalVideoFragment) fg).mAdapter;
            else if (fg instanceof ProductFragment)
                finalAdapter = ((ProductFragment) fg).mAdapter;
            else if (fg instanceof AudioFragment)
                finalAdapter = ((AudioFragment) fg).mAdapter;

            if (finalAdapter != null) {
                finalAdapter.setType(0);
                // A height above zero means the bar is open or still animating; at zero edit mode
                // is already closed and the toolbar is left untouched.
                if (delLyt.getLayoutParams().height > 0) {
                    uiTollBar.leftTollBar_Tv.setText("تەھرىرلەش");
                    ViewAnimator.animate(delLyt)
                            .height(DensityUtil.dip2px(50), 0)
                            .duration(200)
                            .start();
                    checkTv.setSelected(false);
                    isSelectAll = false;
                    isDel = false;

                }
            }
        }
    }

    /**
     * Finds the visible page's refresh layout the same way mAdapter finds its adapter, without
     * touching delAction or the listener; returns null if no fragment type matches.
     */
    private SmartRefreshLayout mRefresh(){
        Fragment fr = fragments.get(viewpager.getCurrentItem());
        SmartRefreshLayout refreshLayout = null;
        if (fr instanceof NewsFragment) {
            refreshLayout = ((NewsFragment) fr).refreshLayout;
        }else if (fr instanceof VideoFragment) {
            refreshLayout = ((VideoFragment) fr).refreshLayout;
        }else if (fr instanceof HorizontalVideoFragment){
            refreshLayout = ((HorizontalVideoFragment) fr).refreshLayout;
        }else if (fr instanceof ProductFragment){
            refreshLayout = ((ProductFragment) fr).refreshLayout;
        }else if (fr instanceof AudioFragment){
            refreshLayout = ((AudioFragment) fr).refreshLayout;
        }
        return refreshLayout;
    }

    @Event({R.id.checkTv, R.id.deleteTv})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.checkTv:
                if (isSelectAll) {
                    checkTv.setText("ھەممىنى تاللاي");
                    checkTv.setSelected(false);
                    mAdapter().isSelect(false);
                    isSelectAll = false;
                } else {
                    checkTv.setText("ھەممىنى تاللىماي");
                    checkTv.setSelected(true);
                    mAdapter().isSelect(true);
                    isSelectAll = true;
                }
                break;
            case R.id.deleteTv:
                if (mAdapter().getSelectedItem().size() > 0) {
                    // Edit mode is closed before the request is sent, and closing clears the
                    // selection, so delId is taken from it first (select-all reports no change).
                    delId = mAdapter().selectedId();
                    // With isDel true this click takes the leave-edit-mode branch, which calls
                    // mAdapter() and so sets delAction for this tab before delInfo reads it.
                    uiTollBar.leftTollBar_Tv.callOnClick();
                    delInfo();
                }
                break;
        }
    }

    private void delInfo(){
        // The request path joins the tab's delete action and the id list, e.g.
        // "collection_audio_dell&id=" followed by delId on the audio tab. On success the visible
        // tab reloads and the response's "title" field is shown as a toast; login, bindPhone and
        // onError do nothing.
        retrofitHelper.getRequest(delAction+"&id="+delId, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                mRefresh().autoRefresh();
                ToastUtils.showToast(GsonUtils.get(response,"title").toString());
            }

            @Override
            public void login(String response) {

            }

            @Override
            public void bindPhone(String response) {

            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    @Override
    public int initLayout() {
        return R.layout.activity_my_collection;
    }

}
