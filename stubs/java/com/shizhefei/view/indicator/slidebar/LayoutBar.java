// Stand-in for shizhefei ViewPagerIndicator (not served by Maven Central): a scroll bar inflated from a layout, drawn at the tab's width.
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class LayoutBar implements ScrollBar {
    private final View slideView;

    public LayoutBar(Context context, int layoutResId, ScrollBar.Gravity gravity) {
        slideView = LayoutInflater.from(context).inflate(layoutResId, null);
    }

    @Override
    public View getSlideView() {
        return slideView;
    }
}
