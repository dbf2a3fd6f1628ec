/*
 * Lists the VIP audio categories as tabs, with one AudioFragment per entry of the cached category
 * bean's VIP audio list. Each fragment gets its category id and the audio_vip_list action.
 * initData fills two index-aligned lists and hands them to setTabPager to attach the adapter. Only
 * then does it pick the starting page, since ViewPager ignores a selection while it has no
 * adapter.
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
import cn.prironor.app.fragment.AudioFragment;
import cn.prironor.app.pagerAdapter.IndicatorPagerAdapter;
import cn.prironor.app.utils.SpCategorInfo;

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

public class VipAudioActivity extends BaseActivity {

    @ViewInject(R.id.indicatorView)
    ScrollIndicatorView indicatorView;

    @ViewInject(R.id.viewpager)
    ViewPager viewpager;

    /**
     * Audio pages in tab order; entry i belongs to title i in strings.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private List<String> strings = new ArrayList<>();

    @Override
    public int initLayout() {
        // Runs before the layout id is returned, so the status bar is configured once, as the
        // activity's content is set up.
        ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .statusBarDarkFont(true, 0.2f)
                .init();
        return R.layout.activity_article;
    }

    @Override
    protected void initView() {
        super.initView();
        // Unlike the article screen, this one sets a fixed toolbar title.
        uiTollBar.title.setText("ئاۋازلىق ئەسەرلەر");
        uiTollBar.back.setColorFilter(ContextCompat.getColor(this, R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);

        setBack();
    }

    @Override
    protected void initData() {
        super.initData();
        CategoryBean categoryBean = (CategoryBean) SpCategorInfo.getBeanSp("category");
        // Reversal happens in place on the bean's own list; stored categories A, B, C become tabs
        // C, B, A.
        Collections.reverse(categoryBean.list_vip_audio);
        for (CategoryBean bean : categoryBean.list_vip_audio) {
            AudioFragment fragment = new AudioFragment();
            fragment.noStattus = true;
            Bundle bundle = new Bundle();
            bundle.putString("catId", bean.id);
            bundle.putString("action", "audio_vip_list");
            fragment.setArguments(bundle);
            fragments.add(fragment);
            strings.add(bean.title);
        }
        setTabPager(strings, fragments);
        // Starts on the last tab, i.e. the first stored category.
        viewpager.setCurrentItem(fragments.size() - 1, true);
        // A limit of n - 1 for n pages keeps every audio page's fragment loaded; for zero or one
        // category ViewPager raises it to 1.
        viewpager.setOffscreenPageLimit(fragments.size() - 1);
    }

    public void setTabPager(List<String> data, List<Fragment> ids) {
        // The underline is inflated from tab_line and centred under the tab; its lineView
        // background is tinted white with SRC_IN.
        ScrollBar LayoutBar = new LayoutBar(this, R.layout.tab_line, ScrollBar.Gravity.CENTENT);
        LayoutBar.getSlideView()
                .findViewById(R.id.lineView)
                .getBackground()
                .setColorFilter(ContextCompat.getColor(this, R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);

        indicatorView.setScrollBar(LayoutBar);
        final int selectColor = getResources().getColor(R.color.white);
        final int unSelectColor = Color.parseColor("#ffe5af");
        // Selected tab text is white and others use the fixed hex color, blended while swiping;
        // size 14 in both states.
        indicatorView.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, unSelectColor).setSize(14, 14));
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(indicatorView, viewpager);
        // The adapter takes titles and fragments as parallel lists, so both must have the same
        // length and order.
        indicatorViewPager.setAdapter(new IndicatorPagerAdapter(getSupportFragmentManager(), data, ids));
    }

    @Event(value = R.id.searchImg)
    private void onclick(View view) {
        if (view.getId() == R.id.searchImg) {
            Intent intent= new Intent(this, SearchActivity.class);
            // Adds a type extra of audio to the search intent; the article screen's search sends
            // no extra.
            intent.putExtra("type","audio");
            startActivityZ(intent);
        }
    }
}
