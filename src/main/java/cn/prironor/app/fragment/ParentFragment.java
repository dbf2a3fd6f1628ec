/*
 * Hosts the app's five bottom tabs as child fragments inside R.id.container and switches between
 * them from a RadioGroup. When mBundle is null, initView creates all five and loads them together
 * with the first one showing. Otherwise it looks up the children already attached, by class, so
 * they are reused rather than added twice. Each radio check stops all video playback, moves the
 * selected flag to the chosen button and shows the matching slot of mFragments. newInstance
 * returns one shared object held in a static field.
 */
package cn.prironor.app.fragment;

import android.annotation.SuppressLint;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.prironor.app.R;
import cn.prironor.app.bace.BaseFragment;
import cn.jzvd.JZVideoPlayer;

import com.gyf.immersionbar.ImmersionBar;

import me.yokeyword.fragmentation.SupportFragment;

import org.xutils.view.annotation.ViewInject;

public class ParentFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    @Override
    protected int initLayout() {
        // The status bar colour is set while the layout id is being supplied, which is before any
        // views are bound.
        ImmersionBar.with(_mActivity).statusBarColor(R.color.color_ff4d44).init();
        return R.layout.fragment_parent;
    }

    @ViewInject(R.id.homeRadio)
    RadioButton homeRadio;
    @ViewInject(R.id.videoRadio)
    RadioButton videoRadio;
    @ViewInject(R.id.addRadio)
    RadioButton addRadio;
    @ViewInject(R.id.vipRadio)
    RadioButton vipRadio;
    @ViewInject(R.id.meRadio)
    RadioButton meRadio;
    @ViewInject(R.id.radioGrp)
    RadioGroup radioGrp;

    /**
     * These are slot indices into mFragments, not counts. FOUR is 4, the last slot of the
     * five-element array.
     */
    private static final int FIRST = 0;
    private static final int ONE = 1;
    private static final int TOW = 2;
    private static final int THREE = 3;
    private static final int FOUR = 4;
    /**
     * Filled in initView in the order of the slot constants; onCheckedChanged indexes it directly,
     * so the two must agree.
     */
    private SupportFragment[] mFragments = new SupportFragment[5];
    @SuppressLint("StaticFieldLeak")
    private static ParentFragment instance;

    /**
     * Builds the fragment on the first call only; every later call returns that same object with
     * its fields intact.
     */
    public static ParentFragment newInstance() {
        if (instance == null) {
            instance = new ParentFragment();
        }
        return instance;
    }

    @Override
    protected void initView() {
        super.initView();
        // The null branch creates and registers the five children. The other branch finds existing
        // ones by class, so each class may appear only once among the children.
        if (mBundle == null) {
            mFragments[FIRST] = new AllHomeFragment();
            mFragments[ONE] = new AllVideoFragment();
            mFragments[TOW] = new AllHorizontalVideoFragment();
            mFragments[THREE] = new VipFragment();
            mFragments[FOUR] = new UserFragment();
            // FIRST is the index shown at start; the other four are loaded hidden, ready for
            // showHideFragment.
            loadMultipleRootFragment(R.id.container, FIRST,
                    mFragments[FIRST],
                    mFragments[ONE],
                    mFragments[TOW],
                    mFragments[THREE],
                    mFragments[FOUR]);
        } else {
            mFragments[FIRST] = findChildFragment(AllHomeFragment.class);
            mFragments[ONE] = findChildFragment(AllVideoFragment.class);
            mFragments[TOW] = findChildFragment(AllHorizontalVideoFragment.class);
            mFragments[THREE] = findChildFragment(VipFragment.class);
            mFragments[FOUR] = findChildFragment(UserFragment.class);
        }

        // The listener is attached only after mFragments is filled, because its handler indexes
        // that array.
        radioGrp.setOnCheckedChangeListener(this);
        showContent();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Runs on every tab change, before the switch, so a video playing in the tab being left
        // does not keep playing behind the new one.
        JZVideoPlayer.releaseAllVideos();
        // Reads the id from the group instead of using the i argument. An id not listed below
        // leaves the current tab shown and every selected flag unchanged.
        switch (radioGroup.getCheckedRadioButtonId()){
            case R.id.homeRadio:
               setNoSelected();
               homeRadio.setSelected(true);
               showHideFragment(mFragments[FIRST]);
                break;
                case R.id.videoRadio:
                    setNoSelected();
                    videoRadio.setSelected(true);
                    showHideFragment(mFragments[ONE]);
                    break;
                case R.id.addRadio:
                    setNoSelected();
                    addRadio.setSelected(true);
                    // addRadio maps to slot TOW, which holds AllHorizontalVideoFragment.
                    showHideFragment(mFragments[TOW]);
                    break;
                case R.id.vipRadio:
                    setNoSelected();
                    vipRadio.setSelected(true);
                    showHideFragment(mFragments[THREE]);
                    break;
                case R.id.meRadio:
                    setNoSelected();
                    meRadio.setSelected(true);
                    showHideFragment(mFragments[FOUR]);
                    break;
        }
    }

    /**
     * Clears the selected flag on all five buttons so that only the one set afterwards in each
     * case stays marked. This flag is separate from the RadioGroup's checked state.
     */
    private void setNoSelected(){
        homeRadio.setSelected(false);
        videoRadio.setSelected(false);
        vipRadio.setSelected(false);
        meRadio.setSelected(false);
        addRadio.setSelected(false);
    }
}
