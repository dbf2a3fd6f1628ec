/*
 * Bottom sheet with three gender options that reports the choice through a SelectListener and then
 * closes.
 */
package cn.prironor.app.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import cn.prironor.app.R;
import cn.prironor.app.bace.BaseDialog;
import cn.prironor.app.interfaces.SelectListener;

import org.xutils.view.annotation.Event;

public class GenderDialog extends BaseDialog {

    private SelectListener listener;

    public GenderDialog(Context context, SelectListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int setLayout() {
        return R.layout.gender_item;
    }

    @Override
    protected void initView() {
        super.initView();
        dialogAnim(R.style.appBtmDialogAnim, Gravity.BOTTOM);
    }

    /**
     * Male reports 1 and female reports 2 to the listener, while the secret option reports
     * nothing. Whichever case runs, each click ends with the dismiss after the switch.
     */
    @Event({R.id.femaleTv, R.id.maleTv, R.id.secretTv})
    private void onclcik(View view) {
        switch (view.getId()) {
            case R.id.maleTv:
                //男
                listener.onSelect(1);
                dismiss();
                break;
            case R.id.femaleTv:
                //女
                listener.onSelect(2);
                dismiss();
                break;
            case R.id.secretTv:
                //保密
                dismiss();
                break;
        }
        dismiss();
    }
}
