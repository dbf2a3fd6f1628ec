/*
 * Dialog for binding a phone number. The user types a number and taps the code button, which posts
 * it to the sms_bind_code endpoint; when that succeeds, the button runs a countdown. The countdown
 * helper is built on the code button in initView and is finished whenever the dialog is dismissed,
 * so closing the dialog also ends any running countdown.
 */
package cn.prironor.app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.prironor.app.R;
import cn.prironor.app.bace.BaseDialog;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.network.RetrofitHelper;
import cn.prironor.app.utils.GsonUtils;
import cn.prironor.app.utils.TimerUtils;
import cn.prironor.app.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class BindPhoneDialog extends BaseDialog {
    @ViewInject(R.id.titleTv)
    public TextView titleTv;
    @ViewInject(R.id.loginTv)
    public TextView loginTv;
    @ViewInject(R.id.codeTvBtn)
    public TextView codeTvBtn;
    @ViewInject(R.id.numberEdt)
    public EditText numberEdt;
    @ViewInject(R.id.codeEdt)
    public EditText codeEdt;

    /**
     * Assigned in initView, so it is null until the view has been set up.
     */
    private TimerUtils timerUtils;

    public BindPhoneDialog(Context context) {
        super(context);
    }

    @Override
    protected int setLayout() {
        return R.layout.bind_phone_item;
    }

    @Override
    protected void initView() {
        super.initView();
        // Touching outside does not close this dialog; only the cancel button or a call to dismiss
        // does.
        setCanceledOnTouchOutside(false);
        dialogAnim(R.style.loadingDialog, Gravity.TOP);
        timerUtils = new TimerUtils(getContext(), codeTvBtn);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Ends the countdown on every dismissal, including one from the cancel button.
                timerUtils.onFinish();
            }
        });
    }

    @Event({R.id.codeTvBtn, R.id.cancelTv})
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.codeTvBtn:
                //获取验证码
                if (numberEdt.getText().toString().isEmpty()) {
                    ToastUtils.showToast("يانفون نومۇرىڭىزنى كىرگۈزۈڭ");
                } else {
                    // Only a non-empty number reaches the request; its format is not checked here.
                    smsInfo();
                }
                break;
            case R.id.cancelTv:
                dismiss();
                break;

        }
    }

    private void smsInfo() {
        Map<String, Object> map = new HashMap();
        map.put("phone", numberEdt.getText().toString());
        RetrofitHelper.getInstance().post("sms_bind_code", map, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // The countdown starts only after the server accepts the request, so a failed send
                // leaves the button usable for another try.
                timerUtils.start();
                ToastUtils.showToast((String) GsonUtils.get(result, "title"));
            }

            @Override
            public void login(String result) {
            }

            @Override
            public void onError(Throwable e) {
                // The exception message is parsed as JSON for its title field, so the toast text
                // depends on the error body being JSON.
                ToastUtils.showToast((String) GsonUtils.get(e.getMessage(), "title"));
            }

            @Override
            public void bindPhone(String result) {

            }
        });
    }


}
