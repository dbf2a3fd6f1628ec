// Stand-in for ViewAnimator (not served by Maven Central): start() applies each chained property's end value to the view at once.
package com.github.florent37.viewanimator;

import android.view.View;
import android.view.ViewGroup;

public class ViewAnimator {
    private final View view;
    private Float alpha, translationY, height, width;

    private ViewAnimator(View view) {
        this.view = view;
    }

    public static ViewAnimator animate(View view) {
        return new ViewAnimator(view);
    }

    public ViewAnimator alpha(float... values) {
        alpha = values[values.length - 1];
        return this;
    }

    public ViewAnimator translationY(float... values) {
        translationY = values[values.length - 1];
        return this;
    }

    public ViewAnimator height(float... values) {
        height = values[values.length - 1];
        return this;
    }

    public ViewAnimator width(float... values) {
        width = values[values.length - 1];
        return this;
    }

    /** No timing: the end state is applied at once. */
    public ViewAnimator duration(long duration) {
        return this;
    }

    public void start() {
        if (alpha != null) view.setAlpha(alpha);
        if (translationY != null) view.setTranslationY(translationY);
        if (height == null && width == null) return;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (height != null) lp.height = height.intValue();
        if (width != null) lp.width = width.intValue();
        view.setLayoutParams(lp);
    }
}
