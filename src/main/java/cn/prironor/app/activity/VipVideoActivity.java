/*
 * Presents the VIP video categories as tabs over a ViewPager, one VideoFragment per entry of the
 * cached category bean's VIP video list. Each fragment gets its category id and the video_vip_list
 * action. initData builds the index-aligned page and title lists, setTabPager attaches them, and
 * the starting page is chosen afterwards. finish also stops any video player still active.
 */
package cn.prironor.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.prironor.app.R;
import cn.prironor.app.bace.BaseActivity;
import cn.prironor.app.bean.CategoryBean;
import cn.prironor.app.fragment.VideoFragment;
import cn.prironor.app.pagerAdapter.IndicatorPagerAdapter;
import cn.prironor.app.utils.SpCategorInfo;
import cn.jzvd.JZVideoPlayer;

import com.gyf.immersionbar.ImmersionBar;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.LayoutBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class VipVideoActivity extends BaseActivity {
    @ViewInject(R.id.indicatorView)
    ScrollIndicatorView indicatorView;
    @ViewInject(R.id.viewpager)
    ViewPager viewpager;

    /**
     * Video pages in tab order; index i pairs with title i in strings.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> strings = new ArrayList<>();
    @Override
    public int initLayout() {
        // Configures the status bar before returning the layout id: content goes under it and dark
        // icons are requested.
        ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .statusBarDarkFont(true, 0.2f)
                .init();
        return R.layout.activity_article;
    }

    @Override
    protected void initView() {
        super.initView();
        // Tints the back icon white with SRC_IN, which keeps its shape and replaces its colors;
        // the title is a fixed string.
        uiTollBar.back.setColorFilter(ContextCompat.getColor(this, R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);
        uiTollBar.title.setText("ۋىدىيو");
        setBack();

    }

    @Override
    protected void initData() {
        super.initData();
        CategoryBean categoryBean = (CategoryBean) SpCategorInfo.getBeanSp("category");
        // In-place reversal of the bean's video list: stored A, B, C appear as tabs C, B, A.
        Collections.reverse(categoryBean.list_vip_video);
        for (CategoryBean bean : categoryBean.list_vip_video) {
            VideoFragment fragment = new VideoFragment();
            fragment.noStattus = true;
            Bundle bundle = new Bundle();
            bundle.putString("catId", bean.id);
            bundle.putString("action", "video_vip_list");
            fragment.setArguments(bundle);
            fragments.add(fragment);
            strings.add(bean.title);
        }
        // Must precede setCurrentItem, because ViewPager drops a selection made while no adapter
        // is attached.
        setTabPager(strings, fragments);
        // Opens on the last tab, which after the reversal holds the first stored category.
        viewpager.setCurrentItem(fragments.size() - 1, true);
        // n - 1 for n pages keeps all video fragments alive while swiping; values below 1, from
        // zero or one category, are raised to 1 by ViewPager.
        viewpager.setOffscreenPageLimit(fragments.size() - 1);
    }

    public void setTabPager(List<String> data, List<Fragment> ids) {
        ScrollBar LayoutBar = new LayoutBar(this, R.layout.tab_line, ScrollBar.Gravity.CENTENT);
        LayoutBar.getSlideView()
                .findViewById(R.id.lineView)
                .getBackground()
                .setColorFilter(ContextCompat.getColor(this, R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);

        indicatorView.setScrollBar(LayoutBar);
        final int selectColor = getResources().getColor(R.color.white);
        final int unSelectColor = Color.parseColor("#ffe5af");
        // Tab text blends from the fixed hex color to white as a tab becomes selected; equal sizes
        // of 14 keep text size fixed.
        indicatorView.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, unSelectColor).setSize(14, 14));
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(indicatorView, viewpager);
        // Titles and fragments go to the adapter as parallel lists and must stay the same length
        // and order.
        indicatorViewPager.setAdapter(new IndicatorPagerAdapter(getSupportFragmentManager(), data, ids));
    }

    @Event(value = R.id.searchImg)
    private void onclick(View view){
        if (view.getId() == R.id.searchImg) {
            Intent intent= new Intent(this, SearchActivity.class);
            // Marks the search as a video search with the type extra, as the audio screen does
            // with audio.
            intent.putExtra("type","video");
            startActivityZ(intent);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Releases every JZVideoPlayer after finishing, so playback started in a VideoFragment
        // page does not continue once this screen closes.
        JZVideoPlayer.releaseAllVideos();
    }
}
