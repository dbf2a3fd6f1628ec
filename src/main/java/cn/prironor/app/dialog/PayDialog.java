/*
 * Bottom sheet with two payment option views, wxPay and aliPay. The dialog itself handles only the
 * cancel button.
 */
package cn.prironor.app.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import cn.prironor.app.R;
import cn.prironor.app.bace.BaseDialog;

import com.qmuiteam.qmui.layout.QMUILinearLayout;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class PayDialog extends BaseDialog {

    @ViewInject(R.id.wxPay)
    public QMUILinearLayout wxPay;
    @ViewInject(R.id.aliPay)
    public QMUILinearLayout aliPay;

    public PayDialog(Context context) {
        super(context);
    }

    @Override
    protected int setLayout() {
        return R.layout.pay_dialog;
    }

    @Override
    protected void initView() {
        super.initView();

        dialogAnim(R.style.appBtmDialogAnim, Gravity.BOTTOM);
    }

    @Event({R.id.cancelTv})
    private void onclcik(View view) {
        switch (view.getId()) {
            case R.id.cancelTv:
                dismiss();
                break;
        }
    }
}
