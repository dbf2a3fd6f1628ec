/*
 * Builds a tab strip for an indicator view pager from two parallel lists, one title per tab and
 * one fragment per page. The page count comes from the fragment list, and the tab at each position
 * takes its title from the same index of the title list. The title list must therefore be at least
 * as long as the fragment list.
 */
package cn.prironor.app.pagerAdapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.prironor.app.application.App;

import com.shizhefei.view.indicator.IndicatorViewPager;

import org.xutils.common.util.DensityUtil;

import java.util.List;

/**
 * One tab per title, each a TextView so OnTransitionTextListener can colour it, over the given
 * fragments.
 */
public class IndicatorPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
    private List<String> titles;
    private List<Fragment> fragments;

    public IndicatorPagerAdapter(FragmentManager fragmentManager, List<String> titles, List<Fragment> fragments) {
        super(fragmentManager);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
        // A recycled tab view is reused as is, so the font, gravity and padding are applied only
        // when a new TextView is built.
        if (convertView == null) {
            TextView textView = new TextView(container.getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setTypeface(App.getInstance().UIFont);
            // The padding is 10 dp converted to pixels for the screen density, and it is applied
            // to the left and right sides only.
            int padding = DensityUtil.dip2px(10F);
            textView.setPadding(padding, 0, padding, 0);
            convertView = textView;
        }
        ((TextView) convertView).setText(titles.get(position));
        return convertView;
    }

    @Override
    public Fragment getFragmentForPage(int position) {
        return fragments.get(position);
    }
}
