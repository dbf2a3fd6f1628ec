/*
 * Hosts VipFragment, with isBack set, as the root fragment in the activity_main layout; the
 * findFragment check adds it only when no VipFragment is already present.
 */
package cn.prironor.app.activity;

import cn.prironor.app.R;
import cn.prironor.app.bace.BaseActivity;
import cn.prironor.app.fragment.VipFragment;

public class VipActivity extends BaseActivity {

    @Override
    public int initLayout()
    {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        super.initView();

        if (findFragment(VipFragment.class) == null) {
            VipFragment fragment = new VipFragment();
            fragment.isBack = true;
            loadRootFragment(R.id.fr_container, fragment);
        }
    }
}
