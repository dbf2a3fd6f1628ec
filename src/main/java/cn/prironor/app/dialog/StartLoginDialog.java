/*
 * Shows a prompt that asks the user to log in. It fills a WarningDialog with the login message and
 * makes its OK button open LoginActivity for a result and then close the prompt. Each call shows a
 * new WarningDialog, then returns a single lazily created StartLoginDialog instance that holds no
 * state.
 */
package cn.prironor.app.dialog;

import android.content.Intent;
import android.view.View;

import cn.prironor.app.R;
import cn.prironor.app.activity.LoginActivity;
import cn.prironor.app.bace.BaseActivity;

public class StartLoginDialog {


    /**
     * Created on the first call and reused after that. It is unrelated to the dialog that was just
     * shown.
     */
    private static StartLoginDialog loginDialog;
    public static StartLoginDialog startLogin(BaseActivity mContext){
        WarningDialog warningDialog = new WarningDialog(mContext);
        warningDialog.content.setText(mContext.getResources().getString(R.string.show_login));
        warningDialog.okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is what the calling BaseActivity receives when LoginActivity
                // returns its result.
                mContext.startActivityFor(new Intent(mContext,LoginActivity.class),1);
                warningDialog.dismiss();
            }
        });

        warningDialog.show();

        if (loginDialog == null) {
            loginDialog = new StartLoginDialog();
        }
        return loginDialog;
    }
}
