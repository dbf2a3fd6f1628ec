// Stand-in for shizhefei ViewPagerIndicator (not served by Maven Central): binds a ScrollIndicatorView's tabs to a ViewPager of fragments.
package com.shizhefei.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public class IndicatorViewPager {
    private final ScrollIndicatorView indicator;
    private final ViewPager pager;

    public IndicatorViewPager(final ScrollIndicatorView indicator, ViewPager viewPager) {
        this.indicator = indicator;
        this.pager = viewPager;
        // Only page selection reaches the indicator, so the bar jumps once a page is chosen,
        // whereas the library also slides the bar with the swipe offset.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.select(position);
            }
        });
    }

    public void setAdapter(IndicatorFragmentPagerAdapter adapter) {
        adapter.owner = this;
        pager.setAdapter(adapter);
        indicator.setTabs(adapter, pager);
    }

    /**
     * Pages are added and removed outright (no cache by tag), so a page whose getItemPosition is
     * POSITION_NONE is built again through getFragmentForPage on notifyDataSetChanged.
     */
    public static abstract class IndicatorFragmentPagerAdapter extends PagerAdapter {
        private final FragmentManager fm;
        private FragmentTransaction ft;
        private Fragment primary;
        IndicatorViewPager owner;

        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            fm = fragmentManager;
        }

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract Fragment getFragmentForPage(int position);

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (owner != null) owner.indicator.setTabs(this, owner.pager);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment f = getFragmentForPage(position);
            if (f != primary) {
                f.setMenuVisibility(false);
                f.setUserVisibleHint(false);
            }
            transaction().add(container.getId(), f);
            return f;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            transaction().remove((Fragment) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Fragment f = (Fragment) object;
            if (f == primary) return;
            if (primary != null) {
                primary.setMenuVisibility(false);
                primary.setUserVisibleHint(false);
            }
            f.setMenuVisibility(true);
            f.setUserVisibleHint(true);
            primary = f;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            if (ft != null) {
                ft.commitNowAllowingStateLoss();
                ft = null;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return ((Fragment) object).getView() == view;
        }

        private FragmentTransaction transaction() {
            if (ft == null) ft = fm.beginTransaction();
            return ft;
        }
    }
}
