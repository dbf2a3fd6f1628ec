/*
 * Binds HomeBean items as article rows: title, update time, author name and avatar, comment count
 * and cover image. It adds a checkbox whose state is kept in the inherited selection store.
 * checkBoxInfo wires the toggle, and on every bind it also reports the current selected count to
 * the listener, so the host hears the count both after each tap and whenever rows are bound.
 */
package cn.prironor.app.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.prironor.app.R;
import cn.prironor.app.bace.BaseQuickItemAdapter;
import cn.prironor.app.bean.HomeBean;
import cn.prironor.app.utils.GlideUtils;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class NewsAdapter extends BaseQuickItemAdapter {

    public NewsAdapter(@Nullable List data) {
        super(R.layout.news_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object data) {
        final int position = helper.getAdapterPosition();
        helper.setText(R.id.titleTv, ((HomeBean) data).title);
        //设置首页文章的发布时间
        helper.setText(R.id.timeTv, ((HomeBean) data).update_time);
        helper.setText(R.id.userName, ((HomeBean) data).account.nickname);
        // Appends a fixed label after the comment count.
        helper.setText(R.id.commentTv, ((HomeBean) data).comment + " باھا ");
        GlideUtils.load(((ImageView) helper.getView(R.id.imgPic)), ((HomeBean) data).thumb);

        GlideUtils.load(((ImageView) helper.getView(R.id.userImg)), ((HomeBean) data).account.thumb);
        final CheckBox checkbox = helper.getView(R.id.checkbox);

        // Writes the stored state back to itself before the checkbox reads it.
        setItemChecked(position, isItemChecked(position));

        checkbox.setChecked(isItemChecked(position));

        if (type == 0) {
            checkbox.setVisibility(View.GONE);
        } else {
            checkbox.setVisibility(View.VISIBLE);
        }

        // Must run after the state is synced above, because it reports getSelectedItem().size()
        // straight away.
        checkBoxInfo(position, checkbox);

    }

    /**
     * Sets the click toggle for this row's position. It then also calls onSelect once without any
     * tap, so scrolling alone sends the listener the count again.
     */
    private void checkBoxInfo(final int position, final CheckBox checkbox) {
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /////处理选中状态
                if (isItemChecked(position)) {
                    setItemChecked(position, false);
                    checkbox.setChecked(false);

                } else {
                    setItemChecked(position, true);
                    checkbox.setChecked(true);

                }
                if (listener != null) {
                    listener.onSelect(getSelectedItem().size());
                }
            }
        });

        // This report happens on every bind, not only on a click.
        if (listener != null) {
            listener.onSelect(getSelectedItem().size());
        }
    }
}
