// Stand-in for LayoutManagerGroup (not served by Maven Central): page events of ViewPagerLayoutManager.
package com.dingmouren.layoutmanagergroup.viewpager;

public interface OnViewPagerListener {
    void onPageRelease(boolean isNext, int position);

    void onPageSelected(int position, boolean isBottom);

    void onLayoutComplete();
}
