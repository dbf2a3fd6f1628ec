/*
 * Renders HomeBean video entries in the news_item layout with title, update time, suffixed comment
 * count, author nickname and avatar, cover and duration. The duration label is always made
 * visible. No child clicks are registered, so taps reach only the owner's item listener.
 */
package cn.prironor.app.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import cn.prironor.app.R;
import cn.prironor.app.bean.HomeBean;
import cn.prironor.app.utils.GlideUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class CommentVideoAdapter extends BaseQuickAdapter {

    public CommentVideoAdapter(@Nullable List data) {
        super(R.layout.news_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        HomeBean homeBean = (HomeBean) item;
        helper.setText(R.id.titleTv, homeBean.title);
        helper.setText(R.id.timeTv, homeBean.update_time);
        // The comment count carries the same " باھا " suffix that HomeAdapter uses for news rows.
        helper.setText(R.id.commentTv, homeBean.comment + " باھا ");

        helper.setText(R.id.userName, homeBean.account.nickname);
        GlideUtils.load((ImageView) helper.getView(R.id.imgPic), homeBean.thumb);
        GlideUtils.load((ImageView) helper.getView(R.id.userImg), homeBean.account.thumb);
        helper.setText(R.id.durationTv, homeBean.duration);
        helper.setVisible(R.id.durationTv, true);
    }
}
