// Stand-in for ImmersionBar (not served by Maven Central): applies the chained status bar settings to the activity's Window on init(); unset ones are left alone.
package com.gyf.immersionbar;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class ImmersionBar {
    private final Activity activity;
    private Boolean fits, darkFont, fullScreen;
    private Integer colorRes;
    private boolean keyboard, hideBar;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public static ImmersionBar with(Fragment fragment) {
        return new ImmersionBar(fragment.getActivity());
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        this.fits = fits;
        return this;
    }

    public ImmersionBar keyboardEnable(boolean enable) {
        keyboard = enable;
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean dark) {
        darkFont = dark;
        return this;
    }

    /** The alpha is for systems without dark status bar text; here dark text is always available. */
    public ImmersionBar statusBarDarkFont(boolean dark, float alpha) {
        return statusBarDarkFont(dark);
    }

    public ImmersionBar statusBarColor(int colorRes) {
        this.colorRes = colorRes;
        return this;
    }

    public ImmersionBar fullScreen(boolean full) {
        fullScreen = full;
        return this;
    }

    public ImmersionBar hideBar(BarHide barHide) {
        hideBar = barHide == BarHide.FLAG_HIDE_BAR;
        return this;
    }

    public void init() {
        Window w = activity.getWindow();
        View decor = w.getDecorView();
        int ui = decor.getSystemUiVisibility();
        // With no statusBarColor chained, the status bar colour is left as it was, whereas the
        // library by default makes it transparent on init.
        if (colorRes != null) {
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        }
        if (darkFont != null) ui = flag(ui, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, darkFont);
        if (fullScreen != null) ui = flag(ui, View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION, fullScreen);
        if (hideBar) ui |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decor.setSystemUiVisibility(ui);
        if (keyboard) w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (fits != null) {
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            (content.getChildCount() > 0 ? content.getChildAt(0) : content).setFitsSystemWindows(fits);
        }
    }

    private static int flag(int ui, int flag, boolean on) {
        return on ? ui | flag : ui & ~flag;
    }
}
