/*
 * Hosts three tabs of the user's own content as child fragments switched by a RadioGroup, and
 * collapses or expands that group when the active child reports it. correntItem records which slot
 * is showing. itemListenerInfo reads correntItem and registers a SelectListener on that child
 * only. It is called at the end of initView and after every tab change, so the child just shown
 * gets a listener. goneAndVisibility animates the group's height between 50dp and zero.
 */
package cn.prironor.app.fragment;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.prironor.app.R;
import cn.prironor.app.bace.BaseFragment;
import cn.prironor.app.interfaces.SelectListener;

import com.github.florent37.viewanimator.ViewAnimator;

import me.yokeyword.fragmentation.SupportFragment;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;

public class PublishParentFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    @ViewInject(R.id.commentRadio)
    RadioButton commentRadio;
    @ViewInject(R.id.videoRadio)
    RadioButton videoRadio;
    @ViewInject(R.id.videoHRadio)
    RadioButton videoHRadio;
    @ViewInject(R.id.radioGrp)
    RadioGroup radioGrp;

    /**
     * Slot indices into mFragments, starting at 0; ONE is the first slot and also correntItem's
     * starting value.
     */
    private static final int ONE = 0;
    private static final int TOW = 1;
    private static final int THREE = 2;
    private SupportFragment[] mFragments = new SupportFragment[3];
    /**
     * Starts at ONE, matching the tab that loadMultipleRootFragment shows first.
     */
    private int correntItem = 0;

    @Override
    protected int initLayout() {
        return R.layout.fragment_publish_parent;
    }

    @Override
    protected void initView() {
        super.initView();
        if (mBundle == null) {
            mFragments[ONE] = new MyAllCommentFragment();
            mFragments[TOW] = new MyAllVideoFragment();
            mFragments[THREE] = new MyAllHorizontalVideoFragment();
            // ONE is passed as the index shown at start; the other two children are loaded hidden.
            loadMultipleRootFragment(R.id.container, ONE,
                    mFragments[ONE],
                    mFragments[TOW],
                    mFragments[THREE]);
        } else {
            mFragments[ONE] = findChildFragment(MyAllCommentFragment.class);
            mFragments[TOW] = findChildFragment(MyAllVideoFragment.class);
            mFragments[THREE] = findChildFragment(MyAllHorizontalVideoFragment.class);
        }
        radioGrp.setOnCheckedChangeListener(this);
        itemListenerInfo();
        showContent();
    }

    /**
     * Each case casts to the class that initView stored in that slot, so the slot order there and
     * here must match or the cast fails.
     */
    private void itemListenerInfo() {
        switch (correntItem) {
            case ONE:
                ((MyAllCommentFragment) mFragments[correntItem]).setListener(new SelectListener() {
                    @Override
                    public void onSelect(int type) {
                        goneAndVisibility(type);
                    }
                });
                break;
            case TOW:
                ((MyAllVideoFragment) mFragments[correntItem]).setListener(new SelectListener() {
                    @Override
                    public void onSelect(int type) {
                        goneAndVisibility(type);
                    }
                });
                break;
            case THREE:
                ((MyAllHorizontalVideoFragment) mFragments[correntItem]).setListener(new SelectListener() {
                    @Override
                    public void onSelect(int type) {
                        goneAndVisibility(type);
                    }
                });
                break;
        }
    }

    private void goneAndVisibility(int type) {
        // Type 0 collapses the bar from 50dp to zero height, and any other value expands it back.
        // Both run for 200 ms and start from a fixed height, not the current one.
        if (type == 0) {
            ViewAnimator.animate(radioGrp).height(DensityUtil.dip2px(50), 0).duration(200).start();
        } else {
            ViewAnimator.animate(radioGrp).height(0, DensityUtil.dip2px(50)).duration(200).start();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // An id outside these three leaves correntItem unchanged, and itemListenerInfo below then
        // registers the current child again.
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.commentRadio:
                correntItem = ONE;
                setNoSelected();
                commentRadio.setSelected(true);
                showHideFragment(mFragments[ONE]);
                break;
            case R.id.videoRadio:
                correntItem = TOW;
                setNoSelected();
                videoRadio.setSelected(true);
                showHideFragment(mFragments[TOW]);
                break;
            case R.id.videoHRadio:
                correntItem = THREE;
                setNoSelected();
                videoHRadio.setSelected(true);
                showHideFragment(mFragments[THREE]);
                break;
        }
        // Runs after correntItem is updated, so the listener goes to the newly shown child.
        // Listeners given to earlier children are not cleared here.
        itemListenerInfo();
    }

    private void setNoSelected() {
        videoHRadio.setSelected(false);
        videoRadio.setSelected(false);
        commentRadio.setSelected(false);
    }
}
