// Stand-in for LayoutManagerGroup (not served by Maven Central): vertical one-item-per-page list with page snapping and page events.
package com.dingmouren.layoutmanagergroup.viewpager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ViewPagerLayoutManager extends LinearLayoutManager {
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private OnViewPagerListener listener;
    private RecyclerView recyclerView;
    private int drift;
    private boolean laidOut;

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setOnViewPagerListener(OnViewPagerListener l) {
        listener = l;
    }

    /** A page leaving the window is released; isNext when the last scroll went forward. */
    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        if (recyclerView == view) return;
        recyclerView = view;
        snapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View v) {
            }

            @Override
            public void onChildViewDetachedFromWindow(View v) {
                if (listener != null) listener.onPageRelease(drift >= 0, getPosition(v));
            }
        });
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        drift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    /** Once, after the first layout that has children. */
    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if (!laidOut && listener != null && getChildCount() > 0) {
            laidOut = true;
            listener.onLayoutComplete();
        }
    }

    /** When a scroll settles, the snapped page is selected. */
    @Override
    public void onScrollStateChanged(int state) {
        if (state != RecyclerView.SCROLL_STATE_IDLE || listener == null) return;
        View v = snapHelper.findSnapView(this);
        if (v != null) {
            int position = getPosition(v);
            listener.onPageSelected(position, position == getItemCount() - 1);
        }
    }
}
