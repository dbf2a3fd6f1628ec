/*
 * A centered confirmation dialog with message text and OK and cancel buttons. It handles only
 * cancel itself, by dismissing. The message view and the OK button are public so callers can set
 * the text and attach the confirm action, as StartLoginDialog does. Tapping outside also closes
 * it.
 */
package cn.prironor.app.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.prironor.app.R;
import cn.prironor.app.bace.BaseDialog;

import org.xutils.view.annotation.ViewInject;

public class WarningDialog extends BaseDialog implements View.OnClickListener {

    /**
     * No listener is set on this button here, so it does nothing until a caller assigns one.
     */
    @ViewInject(R.id.submitBuffer)
    public TextView okTv;

    @ViewInject(R.id.contentTv)
    public TextView content;

    public WarningDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(true);
        dialogAnim(R.style.loadingDialog, Gravity.CENTER);
    }

    @Override
    protected int setLayout() {
        return R.layout.warnig_dialog;
    }

    @Override
    protected void initView() {
        super.initView();
        // Wired in initView because the views exist only after the base class has bound the
        // layout.
        findViewById(R.id.cancelBuffer).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancelBuffer) {
            dismiss();
        }
    }
}
