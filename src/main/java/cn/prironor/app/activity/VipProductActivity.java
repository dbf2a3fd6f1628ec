package cn.prironor.app.activity;

import android.os.Bundle;

import cn.prironor.app.R;
import cn.prironor.app.bace.BaseActivity;
import cn.prironor.app.fragment.VipProductFragment;

public class VipProductActivity extends BaseActivity {

    @Override
    public int initLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        super.initView();
        // Adds the root fragment only when no VipProductFragment is present yet, so a restored
        // activity does not get a second root.
        if (findFragment(VipProductFragment.class) == null) {
            VipProductFragment fragment = new VipProductFragment();
            Bundle bundle = new Bundle();
            String action = getIntent().getStringExtra("action");
            // action is forwarded only when given. catId is always put, even if the extra is
            // absent.
            if (action != null) {
                bundle.putString("action", action);
            }
            bundle.putString("catId", getIntent().getStringExtra("catId"));
            fragment.setArguments(bundle);
            loadRootFragment(R.id.fr_container, fragment);
        }
    }


}
