/*
 * Lists MsgBean rows with their title and update time, plus a checkbox whose state is kept by the
 * inherited selection logic. The checkbox is hidden when the inherited type is 0. Tapping it
 * toggles the stored state for the row and reports the total number of selected items to the
 * listener.
 */
package cn.prironor.app.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;

import cn.prironor.app.R;
import cn.prironor.app.bace.BaseQuickItemAdapter;
import cn.prironor.app.bean.MsgBean;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ShortMsgAdapter extends BaseQuickItemAdapter{
    public ShortMsgAdapter(@Nullable List data) {
        super(R.layout.short_msg_item,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Captured at bind time and used later by the click handler to look up and change the
        // stored state.
        final int position = helper.getAdapterPosition();
        final MsgBean bean = (MsgBean) item;
        helper.setText(R.id.titleTv,bean.title);
        helper.setText(R.id.timeTv,bean.update_time_txt);

        CheckBox checkBox = helper.getView(R.id.checkbox);
        // Re-stores and shows this position's checked state, so a recycled checkbox does not keep
        // another row's state.
        setItemChecked(position,isItemChecked(position));
        checkBox.setChecked(isItemChecked(position));
        if (type == 0){
            checkBox.setVisibility(View.GONE);
        }else {
            checkBox.setVisibility(View.VISIBLE);
        }
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the stored state and the checkbox together so they stay in step.
                if (isItemChecked(position)){
                    setItemChecked(position,false);
                    checkBox.setChecked(false);
                }else {
                    setItemChecked(position,true);
                    checkBox.setChecked(true);
                }
                // Reports the selected count after every toggle, if a listener is set.
                if (listener!=null){
                    listener.onSelect(getSelectedItem().size());
                }
            }
        });

    }
}
