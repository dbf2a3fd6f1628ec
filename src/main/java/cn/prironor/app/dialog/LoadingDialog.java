/*
 * Centered loading-indicator dialog that touching outside cannot close; it has no click handlers.
 */
package cn.prironor.app.dialog;

import android.content.Context;
import android.view.Gravity;

import cn.prironor.app.R;
import cn.prironor.app.bace.BaseDialog;

public class LoadingDialog extends BaseDialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected int setLayout() {
        return R.layout.loding_dialog;
    }

    @Override
    protected void initView() {
        super.initView();
        setCanceledOnTouchOutside(false);
        dialogAnim(R.style.loadingDialog, Gravity.CENTER);
    }
}
