/*
 * Keeps a checked flag for each adapter position beside the list data, and turns the checked rows
 * into an id list or a comma-joined id string. setType and isSelect reset or fill the flags and
 * then refresh the list; setItemChecked changes a single flag without refreshing.
 */
package cn.prironor.app.bace;

import android.support.annotation.Nullable;
import android.util.SparseBooleanArray;

import cn.prironor.app.bean.AudioBean;
import cn.prironor.app.bean.HomeBean;
import cn.prironor.app.bean.MsgBean;
import cn.prironor.app.interfaces.SelectListener;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter with a per-position checked state, used for multi-select of HomeBean, AudioBean or
 * MsgBean items.
 */
public abstract class BaseQuickItemAdapter extends BaseQuickAdapter {
    /**
     * Keyed by position, not by item, so a flag stays with its position when items are inserted or
     * removed. Positions that were never set read as false.
     */
    private SparseBooleanArray mSelectedPositions = new SparseBooleanArray();
    /**
     * Changing this through setType also unchecks every row.
     */
    protected int type = 0;
    public SelectListener listener;

    public BaseQuickItemAdapter(@Nullable List data) {
        super(data);
    }

    public BaseQuickItemAdapter(int layoutResId, @Nullable List data) {
        super(layoutResId, data);
    }

    public void setType(int type) {
        this.type = type;
        isSelect(false);
        notifyDataSetChanged();
    }

    /**
     * 选择所有
     *
     * @param isAll
     */
    public void isSelect(boolean isAll) {
        // Entries left from a longer earlier list are dropped first, so items loaded later start
        // unchecked.
        mSelectedPositions.clear();
        // Both branches write an entry for each current position; an empty list leaves the map
        // empty.
        if (isAll) {
            for (int i = 0; i < getData().size(); i++) {
                setItemChecked(i, true);
            }
        } else {
            for (int i = 0; i < getData().size(); i++) {
                setItemChecked(i, false);
            }
        }

        notifyDataSetChanged();
    }

    public boolean isItemChecked(int position) {
        return mSelectedPositions.get(position);
    }

    /**
     * Does not refresh the row; call notifyDataSetChanged or similar to show the change.
     */
    public void setItemChecked(int position, boolean isChecked) {
        mSelectedPositions.put(position, isChecked);
    }

    /**
     * 所有选中的id
     *
     * @return
     */
    public List<String> getSelectedItem() {
        List<String> list = new ArrayList<>();
        // Ids come out in list order; if nothing is checked, the result is an empty list.
        for (int i = 0; i < getData().size(); i++) {
            if (isItemChecked(i)) {
                // HomeBean and AudioBean info_id and MsgBean id are collected; checked items of
                // other types are skipped.
                if (getData().get(i) instanceof HomeBean)
                    list.add(((HomeBean) getData().get(i)).info_id);
                else if (getData().get(i) instanceof AudioBean)
                    list.add(((AudioBean) getData().get(i)).info_id);
                else if (getData().get(i) instanceof MsgBean)
                    list.add(((MsgBean) getData().get(i)).id);
            }
        }
        return list;
    }

    /**
     * 选中的id
     *
     * @return
     */
    public String selectedId() {
        // Each id is followed by a comma: checked ids "5" and "9" give "5,9,", and no checked item
        // gives an empty string.
        StringBuilder idStr = new StringBuilder();
        for (int i = 0; i < getData().size(); i++) {
            if (isItemChecked(i)) {
                if (getData().get(i) instanceof HomeBean) {
                    idStr.append(((HomeBean) getData().get(i)).info_id);
                    idStr.append(",");
                } else if (getData().get(i) instanceof MsgBean) {
                    idStr.append(((MsgBean) getData().get(i)).id);
                    idStr.append(",");
                } else if (getData().get(i) instanceof AudioBean) {
                    idStr.append(((AudioBean) getData().get(i)).info_id);
                    idStr.append(",");
                }
            }
        }
        return idStr.toString();
    }

    public void setSelect(SelectListener select) {
        this.listener = select;
    }
}
