// Stand-in for Fragmentation (not served by Maven Central): fragment with lazy init on first visibility, visibility callbacks and child show/hide.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Visible means: activity created, added, not paused or hidden, user-visible hint set (pager pages)
 * and parent SupportFragment visible. The first time it becomes visible (again after its view is
 * recreated) onLazyInitView runs; onSupportVisible runs on every change to visible.
 */
public class SupportFragment extends Fragment {
    protected FragmentActivity _mActivity;
    private boolean mCreated, mInited, mVisible;
    private Bundle mSaved;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = getActivity();
    }

    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    public void onSupportVisible() {
    }

    public void onEnterAnimationEnd(Bundle savedInstanceState) {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSaved = savedInstanceState;
        mCreated = true;
        check();
        // This runs at once, without waiting for any enter animation, whereas the library calls it
        // when the fragment's enter animation ends.
        onEnterAnimationEnd(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        check();
    }

    @Override
    public void onPause() {
        super.onPause();
        invisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) invisible();
        else check();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) check();
        else invisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mCreated = mInited = false;
    }

    private void check() {
        Fragment parent = getParentFragment();
        if (mVisible || !mCreated || !isAdded() || isHidden() || !getUserVisibleHint()
                || parent instanceof SupportFragment && !((SupportFragment) parent).mVisible) return;
        mVisible = true;
        if (!mInited) {
            mInited = true;
            onLazyInitView(mSaved);
        }
        onSupportVisible();
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (f instanceof SupportFragment) ((SupportFragment) f).check();
        }
    }

    private void invisible() {
        if (!mVisible) return;
        mVisible = false;
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (f instanceof SupportFragment) ((SupportFragment) f).invisible();
        }
    }

    /** Adds all to the child manager, showing only fragments[showPosition]. */
    public void loadMultipleRootFragment(int containerId, int showPosition, SupportFragment... fragments) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            ft.add(containerId, fragments[i]);
            if (i != showPosition) ft.hide(fragments[i]);
        }
        ft.commitAllowingStateLoss();
    }

    public <T extends SupportFragment> T findChildFragment(Class<T> fragmentClass) {
        return find(getChildFragmentManager(), fragmentClass);
    }

    /** Shows the given child and hides the one showing in the same container. */
    public void showHideFragment(SupportFragment show) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction().show(show);
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (f != show && !f.isHidden() && f.getId() == show.getId()) ft.hide(f);
        }
        ft.commitAllowingStateLoss();
    }

    public void hideSoftInput() {
        View v = getView();
        if (v != null) ((InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @SuppressWarnings("unchecked")
    static <T extends SupportFragment> T find(FragmentManager fm, Class<T> fragmentClass) {
        for (Fragment f : fm.getFragments()) {
            if (f.getClass() == fragmentClass) return (T) f;
        }
        return null;
    }
}
