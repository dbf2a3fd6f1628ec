/*
 * Shows the app's version and, when the elanNum view is tapped, fetches the protocol text and
 * opens ProtocolActivity to display it.
 */
package cn.prironor.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.prironor.app.R;
import cn.prironor.app.bace.BaseActivity;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.utils.GsonUtils;

import org.xutils.view.annotation.ViewInject;

public class AppAboutActivity extends BaseActivity {
    @ViewInject(R.id.verTv)
    TextView verTv;

    @Override
    protected void initView() {
        super.initView();
       setBack();

        // Puts "v " in front of the version name supplied by the base class.
        verTv.setText("v " + versionName());
        findViewById(R.id.elanNum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                protocolInfo();
            }
        });
    }

    private void protocolInfo() {
        // Shown here and dismissed in each of the four callbacks, whether the request succeeds or
        // fails.
        loadingDialog.show();
        retrofitHelper.getRequest("protocol_list", new HttpCallback() {
            @Override
            public void onSuccess(String o) {
                Intent intent = new Intent(AppAboutActivity.this, ProtocolActivity.class);
                // The response's "use_content" field is passed to ProtocolActivity as the "txt"
                // extra.
                intent.putExtra("txt", GsonUtils.get(o, "use_content").toString());
                startActivityZ(intent);
                loadingDialog.dismiss();
            }

            @Override
            public void bindPhone(String o) {
                loadingDialog.dismiss();
            }

            @Override
            public void login(String o) {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable) {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    public int initLayout() {
        return R.layout.activity_app_about;
    }
}
