/*
 * Shows app settings: cache size with a confirm-to-clear action, a label for the stored font size,
 * a network switch saved on every toggle, and logout. The values are read once in initView, and
 * the click handler changes them through dialogs and the Sp helpers.
 */
package cn.prironor.app.activity;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import cn.prironor.app.R;
import cn.prironor.app.bace.BaseActivity;
import cn.prironor.app.config.Constants;
import cn.prironor.app.dialog.FontSizeDialog;
import cn.prironor.app.dialog.WarningDialog;
import cn.prironor.app.utils.CleanDataUtils;
import cn.prironor.app.utils.SpFontSize;
import cn.prironor.app.utils.SpUserInfo;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/*
 * 设置
 * */
public class SettingsActivity extends BaseActivity {
    @ViewInject(R.id.netSwitch)
    Switch netSwitch;
    @ViewInject(R.id.bufferTv)
    TextView bufferTv;
    @ViewInject(R.id.sizeTv)
    TextView sizeTv;

    @Override
    public int initLayout() {
        return R.layout.activity_settings;
    }

    @Override
    protected void initView() {
        super.initView();
        setBack();
        // If reading the cache size fails, the exception is only printed and bufferTv keeps its
        // layout text.
        try {
            String cacheSize = CleanDataUtils.getTotalCacheSize(SettingsActivity.this);
            bufferTv.setText(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Maps the stored size to one of three labels: 0 gives the first, 50 the second, and any
        // other value the third.
        int size = SpFontSize.getTvSize(this);
        if (size == 0) {
            sizeTv.setText("كىچىك");
        } else if (size == 50) {
            sizeTv.setText("نورمال");
        } else {
            sizeTv.setText("چوڭ");
        }

        // The stored value is applied before the listener is attached, so setting it does not
        // trigger a save.
        netSwitch.setChecked(SpUserInfo.getNet());
        netSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SpUserInfo.saveNet(isChecked);
            }
        });

    }

    @Event(value = {R.id.logoutTv, R.id.bufferLyt, R.id.sizeLyt})
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.sizeLyt:
                // sizeTv is not refreshed after this dialog; the label is only read in initView.
                new FontSizeDialog(this).show();
                break;
            case R.id.bufferLyt:
                //移除缓存
                WarningDialog warningDialog = new WarningDialog(this);
                // The cache is cleared only after the user confirms in the dialog; the size is
                // then read again so bufferTv shows what remains.
                warningDialog.okTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            CleanDataUtils.clearAllCache(SettingsActivity.this);

                            String cacheSize = CleanDataUtils.getTotalCacheSize(SettingsActivity.this);
                            bufferTv.setText(cacheSize);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        warningDialog.dismiss();
                    }
                });
                warningDialog.show();
                break;
            case R.id.logoutTv:
                //退出登录
                SpUserInfo.clearUserInfo();
                Constants.IS_LOGIN = true;
                finish();
                break;
        }
    }
}
