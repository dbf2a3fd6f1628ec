/*
 * Shows one row per ParamsBean and highlights at most one row at a time, chosen by the current
 * selection index. On every bind it copies the selected bean into, or removes it from, the list
 * passed in as `selected`, which is the caller's own list. It then sorts that list by numeric
 * value and sends its values, joined with "_", to the InputListener. The selection starts at the
 * first bound bean whose check is "1" and is later replaced through changeState. selectIndex and
 * isCheck are shared by convert and changeState.
 */
package cn.prironor.app.adapter;

import android.widget.TextView;

import cn.prironor.app.R;
import cn.prironor.app.bean.ParamsBean;
import cn.prironor.app.interfaces.InputListener;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Binds one row per ParamsBean and writes the selection into the shared list passed in as selected,
 * then reports the selected values to inputListener.
 */
public class ParamsSectionAdapter extends BaseQuickAdapter {
    /**
     * Same list object the caller passed in, so the adds, removes and sorting in convert change
     * the caller's list directly.
     */
    private final List<ParamsBean> list;
    private int selectIndex = 0;
    /**
     * Stays true until a bean with check "1" has been bound or changeState runs; after that, check
     * flags on later beans are ignored.
     */
    private boolean isCheck = true;
    private InputListener inputListener;

    public ParamsSectionAdapter(List data, List<ParamsBean> selected) {
        super(R.layout.params_section_item, data);
        list = selected;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        //绑定控件数据
        final ParamsBean bean = (ParamsBean) item;
        helper.setText(R.id.titleTv, bean.title);
        TextView nameTv = helper.getView(R.id.titleTv);

        int adapterPosition = helper.getAdapterPosition();
        // Uses the non-short-circuit &, so bean.check is read on every bind and must not be null.
        // Example: if position 2 is the first bound bean with check "1", selectIndex becomes 2 and
        // later preselected beans no longer move it.
        if (bean.check.equals("1") & isCheck) {
            selectIndex = adapterPosition;
            isCheck = false;
        }
        // Nothing is activated until a preselected bean has been seen or an item is tapped.
        if (selectIndex == adapterPosition && !isCheck) {
            nameTv.setActivated(true);
            // The contains check stops duplicates when the same row is bound again, for example
            // after scrolling.
            if (!list.contains(bean)) list.add(bean);
        } else {
            nameTv.setActivated(false);
            // Removing a bean that is not in the list has no effect, so unselected rows can be
            // bound any number of times.
            list.remove(bean);
        }
        StringBuilder sb = new StringBuilder();
        StringBuilder allSb = new StringBuilder();
        // Sorts the shared list in place before the values are joined, so both the string and the
        // caller's list end up in ascending numeric order.
        List<ParamsBean> lastList = getLastPriceDescList(list);
        for (int i = 0; i < lastList.size(); i++) {
            String value = lastList.get(i).value;
            sb.append(value).append("_");
            allSb.append(value).append(",");
        }
        String param = sb.toString();
        // Strips the trailing separator: values 5 and 12 build "5_12_", which becomes "5_12". An
        // empty list gives "", and the listener still receives it.
        if (!param.isEmpty()) {
            param = sb.toString().substring(0, param.length() - 1);
        }
        if (inputListener != null) {
            inputListener.str(param);
        }
    }

    /**
     * Turns off the preselect logic and rebinds every row, so each row's convert call updates its
     * activated state and the shared list.
     */
    public void changeState(int selectIndex) {
        this.selectIndex = selectIndex;
        isCheck = false;
        notifyDataSetChanged();
    }

    //按数值升序排序
    public List<ParamsBean> getLastPriceDescList(List<ParamsBean> mlist) {
        Collections.sort(mlist, new Comparator<ParamsBean>() {
            @Override
            public int compare(ParamsBean lhs, ParamsBean rhs) {
                Integer first = Integer.valueOf(lhs.value);
                Integer second = Integer.valueOf(rhs.value);
                return first.compareTo(second);
            }
        });
        return mlist;
    }

    /**
     * Called on every bind with the current joined value string, so it can fire many times for one
     * selection.
     */
    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }
}
