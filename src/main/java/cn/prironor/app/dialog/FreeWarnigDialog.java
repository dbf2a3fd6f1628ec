/*
 * Shows a warning dialog whose OK button opens VipActivity and dismisses the warning, then returns
 * a lazily created shared instance of this class.
 */
package cn.prironor.app.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.prironor.app.R;
import cn.prironor.app.activity.VipActivity;

public class FreeWarnigDialog {
    private static FreeWarnigDialog loginDialog;

    /**
     * Builds and shows a new WarningDialog on every call; only the returned FreeWarnigDialog
     * object is reused, and it holds no state.
     */
    public static FreeWarnigDialog startVipActivity(Context mContext) {
        WarningDialog warningDialog = new WarningDialog(mContext);
        warningDialog.content.setText(mContext.getResources().getString(R.string.audio_free_warnig));
        warningDialog.okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, VipActivity.class));
                warningDialog.dismiss();
            }
        });
        warningDialog.show();
        if (loginDialog == null)
            loginDialog = new FreeWarnigDialog();
        return loginDialog;
    }

}
