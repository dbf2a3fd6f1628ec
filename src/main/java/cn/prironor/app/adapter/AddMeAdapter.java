/*
 * Fills addme_item rows from FollowBean entries with the account's nickname, sign text and avatar,
 * and slides a delete view open or closed on each bind. The row whose adapter position equals the
 * bean's selectPosition gets the open state. Taps on the add image and the delete view go to the
 * owner's child-click listener.
 */
package cn.prironor.app.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import cn.prironor.app.R;
import cn.prironor.app.bean.FollowBean;
import cn.prironor.app.utils.GlideUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.florent37.viewanimator.ViewAnimator;

import java.util.List;

import org.xutils.common.util.DensityUtil;

public class AddMeAdapter extends BaseQuickAdapter {


    public AddMeAdapter(@Nullable List data) {
        super(R.layout.addme_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        final FollowBean followBean = (FollowBean) item;
        helper.setText(R.id.userName, followBean.account.nickname);
        helper.setText(R.id.signTv, followBean.account.sign_text);
        GlideUtils.load((ImageView) helper.getView(R.id.userImg), followBean.account.thumb);


        // Opening runs from width 0 to 60dp over 200 ms. Because the check compares each bean's
        // own selectPosition, the owner must write the chosen position into the beans and then
        // rebind.
        if (followBean.selectPosition == helper.getAdapterPosition()) {
            ViewAnimator.animate(helper.getView(R.id.deleteTv))
                    .width(0, DensityUtil.dip2px(60))
                    .duration(200)
                    .start();
        } else {
            // Only a delete view that currently has width is collapsed. Rows that are already
            // closed do not replay the closing animation on every rebind.
            if (helper.getView(R.id.deleteTv).getWidth() > 0) {
                ViewAnimator.animate(helper.getView(R.id.deleteTv))
                        .width(DensityUtil.dip2px(60), 0)
                        .duration(200)
                        .start();
            }
        }
        helper.addOnClickListener(R.id.addImg);
        helper.addOnClickListener(R.id.deleteTv);
    }
}
