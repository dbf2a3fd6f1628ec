/*
 * Shows one message, whose id comes in the "id" intent extra, and deletes it after the user
 * confirms in a WarningDialog. On load it fetches message_view and fills title, content and time
 * from the "info" object. Deleting calls message_dell with the same id, sets the static
 * ShortMsgActivity.Ref flag, finishes and toasts the server's "title".
 */
package cn.prironor.app.activity;

import android.view.View;
import android.widget.TextView;

import cn.prironor.app.R;
import cn.prironor.app.bace.BaseActivity;
import cn.prironor.app.bean.MsgBean;
import cn.prironor.app.dialog.WarningDialog;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.utils.GsonUtils;
import cn.prironor.app.utils.ToastUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class MsgShowActivity extends BaseActivity {

    @ViewInject(R.id.titleTv)
    TextView titleTv;
    @ViewInject(R.id.timeTv)
    TextView timeTv;
    @ViewInject(R.id.contentTv)
    TextView contentTv;

    @Override
    public int initLayout() {
        return R.layout.activity_msg_show;
    }

    @Override
    protected void initView() {
        super.initView();
        setBack();
    }

    @Event(value = {R.id.delTv})
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.delTv:
                // Deletion starts only from the dialog's OK button; this code does not dismiss the
                // dialog itself.
                WarningDialog warningDialog = new WarningDialog(MsgShowActivity.this);
                warningDialog.content.setText("مەزكۇر ئۇچۇرنى راستىنلا ئۆچۈرەمسىز؟");
                warningDialog.okTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //删除
                        delInfo();
                    }
                });
                warningDialog.show();
                break;
        }
    }

    @Override
    protected void initData() {
        super.initData();
        //获取消息详情
        msgShowInfo();
    }

    /**
     * *****************************详情数据******************************
     */
    private void msgShowInfo() {
        // The id is appended to the query as given; a missing extra becomes the text "null"
        // through string concatenation. On error nothing is shown and the text views stay as laid
        // out.
        retrofitHelper.getRequest("message_view&id=" + getIntent().getStringExtra("id"), new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                MsgBean msgBean = GsonUtils.parseJsonWithGson(GsonUtils.get(data, "info").toString(), MsgBean.class);
                titleTv.setText(msgBean.title);
                contentTv.setText(msgBean.content);
                timeTv.setText(msgBean.update_time_txt);
            }

            @Override
            public void bindPhone(String data) {

            }

            @Override
            public void login(String data) {

            }

            @Override
            public void onError(Throwable ex) {

            }
        });
    }

    /**
     * ********************************删除*****************************
     */
    private void delInfo() {
        loadingDialog.show();
        retrofitHelper.getRequest("message_dell&id=" + getIntent().getStringExtra("id"), new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                // Flag set on ShortMsgActivity before this screen finishes; failed deletes leave
                // it unchanged and keep the message open.
                ShortMsgActivity.Ref = true;
                loadingDialog.dismiss();
                finish();
                ToastUtils.showToast(GsonUtils.get(data, "title").toString());
            }

            @Override
            public void bindPhone(String data) {
                loadingDialog.dismiss();
            }

            @Override
            public void login(String data) {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex) {
                loadingDialog.dismiss();
            }
        });
    }

}
