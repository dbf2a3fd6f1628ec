/*
 * Shows the user's own comments, one row each with title, time, text and like count. The like icon
 * is tinted red when hand_status is "1". Selection state comes from the inherited
 * isItemChecked/setItemChecked store, and `type` decides whether the checkbox appears. Tapping the
 * checkbox flips the stored state and reports the new selected count to the listener.
 */
package cn.prironor.app.adapter;

import android.graphics.PorterDuff;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.prironor.app.R;
import cn.prironor.app.bace.BaseQuickItemAdapter;
import cn.prironor.app.bean.HomeBean;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class MyCommentAdapter extends BaseQuickItemAdapter {

    public MyCommentAdapter(@Nullable List data) {
        super(R.layout.my_comment_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object data) {
        HomeBean homeBean = (HomeBean) data;
        helper.setText(R.id.titleTv, homeBean.title);
        helper.setText(R.id.timeTv, homeBean.update_time);
        ImageView handIv = helper.getView(R.id.handIv);
        // hand_status must be non-null. The else branch clears the filter so that a recycled row
        // loses a red tint from an earlier item.
        if (homeBean.hand_status.equals("1")) {
            handIv.setColorFilter(ContextCompat.getColor(handIv.getContext(), R.color.color_ff4d44), PorterDuff.Mode.SRC_IN);
        } else {
            handIv.clearColorFilter();
        }
        helper.setText(R.id.contentTv, homeBean.content);
        helper.setText(R.id.handTv, homeBean.hand);
        //多选
        int position = helper.getAdapterPosition();
        final CheckBox checkbox = helper.getView(R.id.checkbox);
        // Writes the stored state back to itself before the checkbox is drawn from it.
        setItemChecked(position,isItemChecked(position));
        checkbox.setChecked(isItemChecked(position));

        // Type 0 means normal browsing, so the checkbox is hidden; any other value shows it.
        if(type==0){
            checkbox.setVisibility(View.GONE);
        }else {
            checkbox.setVisibility(View.VISIBLE);
        }

        // Uses the position captured at bind time. It flips the state, keeps the checkbox in step,
        // and then reports the total count of selected items.
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /////处理选中状态
                if(isItemChecked(position)){
                    setItemChecked(position,false);
                    checkbox.setChecked(false);
                }else {
                    setItemChecked(position,true);
                    checkbox.setChecked(true);
                }
                if(listener!=null){
                    listener.onSelect(getSelectedItem().size());
                }
            }
        });
    }
}
