// Stand-in for shizhefei ViewPagerIndicator (not served by Maven Central): the bar drawn under the selected tab.
package com.shizhefei.view.indicator.slidebar;

import android.view.View;

public interface ScrollBar {
    View getSlideView();

    enum Gravity {
        CENTENT
    }
}
