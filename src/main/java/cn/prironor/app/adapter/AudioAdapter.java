/*
 * Shows AudioBean albums in audio_item cells with title, episode count, cover and VIP badge. It
 * adds a selection mode that runs on the checked-item state, type and listener inherited from
 * BaseQuickItemAdapter. When type is 0 the checkbox is hidden. Otherwise a tap on the cell or the
 * checkbox toggles that position, dims checked cells and reports the selected count to listener.
 */
package cn.prironor.app.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.prironor.app.R;
import cn.prironor.app.bace.BaseQuickItemAdapter;
import cn.prironor.app.bean.AudioBean;
import cn.prironor.app.utils.GlideUtils;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AudioAdapter extends BaseQuickItemAdapter {
    /**
     * When true, each cell is resized to a third of the display width with wrap-content height.
     * HomeAdapter sets this for its horizontal audio rows.
     */
    public boolean isHome = false;

    public AudioAdapter(@Nullable List data) {
        super(R.layout.audio_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        final int position = helper.getAdapterPosition();
        final AudioBean audioBean = (AudioBean) item;
        helper.setText(R.id.titleTv, audioBean.title);
        helper.setText(R.id.totalTv, audioBean.total + " قىسىم ");
        // A null thumb is replaced by an empty list, so the loader never receives null here.
        GlideUtils.load((ImageView) helper.getView(R.id.audioImg), audioBean.thumb == null ? new ArrayList<>() : audioBean.thumb);

        // The VIP badge is visible only when is_free equals "1".
        helper.setVisible(R.id.vipIv, audioBean.is_free.equals("1"));

        final CheckBox checkbox = helper.getView(R.id.checkbox);
        final LinearLayout alphaLyt = helper.getView(R.id.alphaLyt);


        if (isHome) {
            int width = alphaLyt.getContext().getResources().getDisplayMetrics().widthPixels / 3;
            alphaLyt.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // The stored checked state is re-applied and then read back. The checkbox and alpha set
        // below then match the selection state on each rebind of a recycled view.
        setItemChecked(position, isItemChecked(position));
        final boolean checked = isItemChecked(position);

        checkbox.setChecked(checked);

        // Checked cells are drawn at 20% opacity and unchecked cells at full opacity.
        if (checked) {
            alphaLyt.setAlpha(0.2f);
        } else {
            alphaLyt.setAlpha(1f);
        }

        // For any non-zero type, a tap on the whole cell is forwarded to the checkbox through
        // callOnClick. Both paths then run the same toggle handler installed by checkBoxInfo.
        if (type == 0) {
            checkbox.setVisibility(View.GONE);
        } else {
            alphaLyt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkbox.callOnClick();
                }
            });
            checkbox.setVisibility(View.VISIBLE);
        }
        checkBoxInfo(position, checkbox, alphaLyt);
    }

    /**
     * The handler captures the position from bind time. Each tap flips that position's checked
     * state, the checkbox and the alpha together, then reports getSelectedItem().size() to
     * listener; selecting a third item reports 3.
     */
    private void checkBoxInfo(final int position, final CheckBox checkbox, final LinearLayout alphaLyt) {
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isItemChecked(position)) {
                    setItemChecked(position, false);
                    checkbox.setChecked(false);
                    alphaLyt.setAlpha(1f);
                } else {
                    alphaLyt.setAlpha(0.2f);
                    setItemChecked(position, true);
                    checkbox.setChecked(true);
                }
                if (listener != null) {
                    listener.onSelect(getSelectedItem().size());
                }
            }
        });
    }
}
