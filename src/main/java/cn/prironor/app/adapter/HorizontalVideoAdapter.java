/*
 * Binds each HomeBean into a video card and sizes the card in one of two ways, chosen by
 * isHorizontalVideo: a wide card for a horizontal strip, or a full-width card of fixed height
 * where the first two positions get a top margin. Every card also gets a multi-select layer. The
 * checked state lives in the inherited isItemChecked/setItemChecked store, and `type` decides
 * whether the checkbox shows. Tapping the checkbox, or the overlay when selection is on, flips the
 * stored state, updates the checkbox and the dim overlay, and reports the new selected count to
 * the inherited listener.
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
import cn.prironor.app.bean.HomeBean;
import cn.prironor.app.utils.GlideUtils;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.xutils.common.util.DensityUtil;

public class HorizontalVideoAdapter extends BaseQuickItemAdapter {

    /**
     * Read on every convert, so changing it only restyles rows that are bound afterwards; rows
     * already on screen keep their old layout params until they are rebound.
     */
    public boolean isHorizontalVideo = true;

    public HorizontalVideoAdapter(@Nullable List data) {
        super(R.layout.video_horizontal_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object data) {
        HomeBean item = (HomeBean) data;
        ///水平滚动视频
        helper.setText(R.id.titleTv, item.title);
        // item.account must be non-null here and on the avatar line below.
        helper.setText(R.id.nameTv, item.account.nickname);
        GlideUtils.load((ImageView) helper.getView(R.id.videoImg), item.thumb);
        GlideUtils.load((ImageView) helper.getView(R.id.userImg), item.account.thumb);

        //两种列表样式：水平滚动或纵向网格
        FrameLayout itemBox = helper.getView(R.id.itemBox);
        if (isHorizontalVideo) {
            // The card width is half the screen width in pixels plus DensityUtil.px2dip(170); on a
            // 1080 px screen the base is 540.
            int width = DensityUtil.getScreenWidth() / 2;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width + DensityUtil.px2dip(170), ViewGroup.LayoutParams.MATCH_PARENT);
            /////左右margin
            if (helper.getAdapterPosition() == 0) {
                // Position 0 gets 14dp on its right and the last position gets 14dp on its left.
                // In a one-item list both apply, because 0 equals size-1.
                layoutParams.rightMargin = DensityUtil.dip2px(14);
            }
            if (helper.getAdapterPosition() == (getData().size()-1)) {
                layoutParams.leftMargin = DensityUtil.dip2px(14);

            }
            itemBox.setLayoutParams(layoutParams);
        } else {

            //修改列表项的高度值
            LinearLayout viewBox = helper.getView(R.id.viewBox);
            // Forces the outer box to full width and wrapped height, so the 250dp item box below
            // sets the row height.
            viewBox.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ///布局样式2
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(250));
            //////上下margin
            if (helper.getAdapterPosition() < 2) {
                layoutParams.topMargin = DensityUtil.dip2px(14);
            }
            layoutParams.leftMargin = DensityUtil.dip2px(1);
            layoutParams.rightMargin = DensityUtil.dip2px(1);

            itemBox.setLayoutParams(layoutParams);

            // The user-info area reports taps through the adapter's child-click listener, and only
            // in this layout.
            helper.addOnClickListener(R.id.userInfoLyt);
        }


        //多选
        int position = helper.getAdapterPosition();

        final CheckBox checkbox = helper.getView(R.id.checkbox);
        final View alphaView = helper.getView(R.id.alphaView);

        // Writes the current state back through setItemChecked before reading it to draw the
        // checkbox.
        setItemChecked(position,isItemChecked(position));
        boolean isChecked=isItemChecked(position);
        checkbox.setChecked(isChecked);

        // Checked cards get their overlay at 0.8 alpha and unchecked cards at 0. Both branches run
        // so that a recycled view never keeps the previous row's look.
        if(isChecked){
            alphaView.setAlpha(0.8F);
        }else {
            alphaView.setAlpha(0F);
        }

        // With type 0 the checkbox is hidden and no overlay listener is set in this bind.
        if(type==0){
            checkbox.setVisibility(View.GONE);
        }else {

            alphaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwards the overlay tap to the checkbox's own listener, so tapping the card
                    // toggles selection in the same way.
                    checkbox.callOnClick();
                }
            });

            checkbox.setVisibility(View.VISIBLE);
        }

        // Captures the position at bind time. The toggle changes the store, the checkbox and the
        // overlay together, then passes the total selected count to the listener.
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /////处理选中状态
                if(isItemChecked(position)){
                    setItemChecked(position,false);
                    checkbox.setChecked(false);
                    alphaView.setAlpha(0F);
                }else {
                    alphaView.setAlpha(0.8F);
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
