/*
 * Centered dialog that only inflates its layout and applies the loadingDialog style; it has no
 * click handlers of its own.
 */
package cn.prironor.app.dialog;

import android.content.Context;
import android.view.Gravity;

import cn.prironor.app.R;
import cn.prironor.app.bace.BaseDialog;

public class HideDialog extends BaseDialog {
    public HideDialog(Context context) {
        super(context);
    }

    @Override
    protected int setLayout() {
        return R.layout.heide_key_bord_dialog;
    }

    @Override
    protected void initView() {
        super.initView();
        dialogAnim(R.style.loadingDialog, Gravity.CENTER);
    }
}
