/*
 * Shows the VIP article categories as swipeable tabs. initData builds one ArticleFragment per
 * entry of the cached category bean's VIP article list, and setTabPager binds the titles and
 * fragments to the indicator and the ViewPager. Tab i shows title i over fragment i.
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
import cn.prironor.app.fragment.ArticleFragment;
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

public class VipArticleActivity extends BaseActivity {

    @ViewInject(R.id.indicatorView)
    ScrollIndicatorView indicatorView;

    @ViewInject(R.id.viewpager)
    ViewPager viewpager;


    /**
     * Pages in tab order, kept index-aligned with strings and filled only in initData.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private List<String> strings = new ArrayList<>();

    @Override
    public int initLayout() {
        // Sets up the status bar before the layout id is returned: content is drawn under it and
        // its icons are asked to be dark.
        ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .statusBarDarkFont(true, 0.2f)
                .init();
        return R.layout.activity_article;
    }

    @Override
    protected void initView() {
        super.initView();
        // Tints the inherited toolbar's back icon white; SRC_IN keeps the icon's shape and
        // replaces its colors.
        uiTollBar.back.setColorFilter(ContextCompat.getColor(this, R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);

        setBack();
    }

    @Override
    protected void initData() {
        super.initData();
        CategoryBean categoryBean = (CategoryBean) SpCategorInfo.getBeanSp("category");
        // Reverses the bean's list in place, so the tabs run opposite to the stored order: stored
        // categories A, B, C give tabs C, B, A.
        Collections.reverse(categoryBean.list_vip_article);
        for (CategoryBean bean : categoryBean.list_vip_article) {
            ArticleFragment fragment = new ArticleFragment();
            fragment.noStattus = true;
            Bundle bundle = new Bundle();
            bundle.putString("catId", bean.id);
            bundle.putString("action", "article_vip_list");
            fragment.setArguments(bundle);
            fragments.add(fragment);
            strings.add(bean.title);
        }
        // The adapter must be attached first, because ViewPager ignores setCurrentItem while it
        // has no adapter or no pages.
        setTabPager(strings, fragments);
        // Selects the last tab, which after the reversal is the first stored category (A in the
        // example above).
        viewpager.setCurrentItem(fragments.size() - 1, true);

        // With n categories a limit of n - 1 keeps every page's fragment alive while swiping;
        // ViewPager raises values below 1 to 1.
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
        // Tab text fades between white when selected and the fixed hex color otherwise; both sizes
        // are 14, so the text size never changes.
        indicatorView.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, unSelectColor).setSize(14, 14));
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(indicatorView, viewpager);
        indicatorViewPager.setAdapter(new IndicatorPagerAdapter(getSupportFragmentManager(), data, ids));
    }

    @Event(value = R.id.searchImg)
    private void onclick(View view) {
        if (view.getId() == R.id.searchImg) {
            startActivityZ(new Intent(this, SearchActivity.class));

        }
    }

}
