/*
 * Lists HomeBean comments with text, time, author, avatar and a "hand" (like) count, and lets the
 * user like or unlike each one. A tap on the hand icon opens LoginActivity when no token is
 * stored. Otherwise handInfo picks handAction or handCancelAction from hand_status, sends a GET
 * through RetrofitHelper, and on success flips the status, recolours icon and count, changes the
 * count by one and toasts the response title. Both action strings start empty, so the owner sets
 * them before use.
 */
package cn.prironor.app.adapter;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.prironor.app.R;
import cn.prironor.app.activity.LoginActivity;
import cn.prironor.app.bean.HomeBean;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.network.RetrofitHelper;
import cn.prironor.app.utils.GlideUtils;
import cn.prironor.app.utils.GsonUtils;
import cn.prironor.app.utils.SpUserInfo;
import cn.prironor.app.utils.ToastUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class CommentAdapter extends BaseQuickAdapter {
    /**
     * Request path sent for a like; the comment id is appended to it as an extra "&id=" query
     * parameter.
     */
    public String handAction = "";
    /**
     * Request path sent to cancel a like, chosen whenever hand_status is not "0".
     */
    public String handCancelAction = "";

    public CommentAdapter(@Nullable List data) {
        super(R.layout.comment_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        final HomeBean homeBean = (HomeBean) item;
        helper.setText(R.id.titleTv, homeBean.content);
        helper.setText(R.id.timeTv, homeBean.update_time);
        helper.setText(R.id.handTv, homeBean.hand);
        final TextView handTv = helper.getView(R.id.handTv);

        helper.setText(R.id.userName, homeBean.account.nickname);
        GlideUtils.load((ImageView) helper.getView(R.id.userImg), homeBean.account.thumb);
        final ImageView handIv = helper.getView(R.id.handIv);

        // hand_status "1" colours the icon and count with color_ff4d44; any other value uses the
        // grey color_959595.
        if (homeBean.hand_status.equals("1")) {
            handTv.setTextColor(ContextCompat.getColor(handIv.getContext(), R.color.color_ff4d44));
            handIv.setColorFilter(ContextCompat.getColor(handIv.getContext(), R.color.color_ff4d44), PorterDuff.Mode.SRC_IN);
        } else {
            handTv.setTextColor(ContextCompat.getColor(handIv.getContext(), R.color.color_959595));
            handIv.setColorFilter(ContextCompat.getColor(handIv.getContext(), R.color.color_959595), PorterDuff.Mode.SRC_IN);
        }

        handIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty token is treated as logged out, so the user is sent to login and no
                // request is made.
                if (SpUserInfo.getToken().isEmpty()) {
                    handIv.getContext().startActivity(new Intent(handIv.getContext(), LoginActivity.class));
                    return;
                }
                handInfo(homeBean, handTv, handIv);
            }
        });
    }

    private void handInfo(final HomeBean bean, final TextView tv, final ImageView iv) {
        // Status "0" selects the like action and any other value selects cancel. The chosen string
        // is kept so the callback can tell which request it answers.
        final String action = bean.hand_status.equals("0") ? handAction : handCancelAction;

        RetrofitHelper.getInstance().getRequest(action + "&id=" + bean.id, new HttpCallback() {
            @Override
            public void onSuccess(String body) {
                // hand must parse as an integer; a non-numeric value throws NumberFormatException
                // inside the callback. For example, hand "12" becomes "13" after a like and "11"
                // after an unlike.
                Integer num = Integer.valueOf(bean.hand);
                if (action.equals(handAction)) {
                    bean.hand_status = "1";
                    iv.setColorFilter(ContextCompat.getColor(iv.getContext(), R.color.color_ff4d44), PorterDuff.Mode.SRC_IN);
                    tv.setTextColor(ContextCompat.getColor(iv.getContext(), R.color.color_ff4d44));
                    num++;

                    // The bean is updated together with the views, so a later rebind shows the
                    // same count and colour without reloading.
                    bean.hand = String.valueOf(num);
                    tv.setText(String.valueOf(num));
                } else {
                    bean.hand_status = "0";
                    iv.setColorFilter(ContextCompat.getColor(iv.getContext(), R.color.color_959595), PorterDuff.Mode.SRC_IN);
                    tv.setTextColor(ContextCompat.getColor(iv.getContext(), R.color.color_959595));
                    num--;

                    bean.hand = String.valueOf(num);
                    tv.setText(String.valueOf(num));
                }
                // The toast text is the "title" field read from the response JSON.
                ToastUtils.showToast(GsonUtils.get(body, "title").toString());
            }

            // Errors and the login and bind-phone callbacks do nothing, so a failed request leaves
            // the bean and the views unchanged.
            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void login(String msg) {

            }

            @Override
            public void bindPhone(String msg) {

            }
        });
    }
}
