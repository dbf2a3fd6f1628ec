// Stand-in for UltraViewPager (not served by Maven Central): hosts a ViewPager that auto-advances while attached, a bounded number of times.
package com.tmall.ultraviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class UltraViewPager extends FrameLayout {
    /** Steps per attach or setAutoScroll, so a test looper run to the end of its tasks stops. */
    private static final int MAX_STEPS = 30;
    private final ViewPager pager;
    private int interval, steps;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = pager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) pager.setCurrentItem((pager.getCurrentItem() + 1) % adapter.getCount());
            if (--steps > 0) postDelayed(this, interval);
        }
    };

    public enum ScrollMode {
        HORIZONTAL
    }

    public UltraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Only horizontal paging exists here. */
    public void setScrollMode(ScrollMode mode) {
    }

    public void setAdapter(PagerAdapter adapter) {
        pager.setAdapter(adapter);
    }

    /** Either way the last page moves on to the first. */
    public void setInfiniteLoop(boolean loop) {
    }

    public void setAutoScroll(int intervalMs) {
        interval = intervalMs;
        startAuto();
    }

    private void startAuto() {
        removeCallbacks(step);
        steps = MAX_STEPS;
        if (interval > 0 && isAttachedToWindow()) postDelayed(step, interval);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAuto();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }
}
