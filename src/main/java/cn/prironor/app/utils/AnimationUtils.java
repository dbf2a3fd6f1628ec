/*
 * Fades a view in or out with an alpha animation of the given duration, setting its visibility to
 * match.
 */
package cn.prironor.app.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Shows or hides a view with a short fade.
 */
public class AnimationUtils {

    public enum AnimationState {
        STATE_SHOW, STATE_HIDDEN
    }

    public static void showAndHiddenAnimation(View view, AnimationState state, long duration) {
        boolean show = state == AnimationState.STATE_SHOW;
        AlphaAnimation animation = show ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        animation.setDuration(duration);
        // The visibility changes at once. The alpha animation only affects how the view is drawn
        // while it runs.
        view.setVisibility(show ? View.VISIBLE : View.GONE);
        view.startAnimation(animation);
    }
}
