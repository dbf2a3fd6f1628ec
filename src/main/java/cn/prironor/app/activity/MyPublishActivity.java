package cn.prironor.app.activity;

import android.annotation.SuppressLint;

import cn.prironor.app.R;
import cn.prironor.app.bace.BaseActivity;
import cn.prironor.app.fragment.PublishParentFragment;

public class MyPublishActivity extends BaseActivity {

    @Override
    protected void initView() {
        super.initView();
        // The root fragment is added only when findFragment finds no PublishParentFragment.
        // Running initView again with one present adds nothing.
        if (findFragment(PublishParentFragment.class) == null) {
            loadRootFragment(R.id.fr_container, new PublishParentFragment());
        }
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public int initLayout() {
        return R.layout.activity_main;
    }


}
