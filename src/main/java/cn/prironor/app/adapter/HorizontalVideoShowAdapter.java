/*
 * Binds each HomeBean into a full-screen video row. It loads the same thumbnail into both the
 * static image and the player's thumbnail view, loads the avatar, fills the text fields, tints the
 * like icon by hand_status, and shows the follow button only for accounts that are not yet
 * followed. Taps on the action views are not handled here. They are registered as child clicks, so
 * the host reacts to them through BaseQuickAdapter's child-click listener.
 */
package cn.prironor.app.adapter;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import cn.prironor.app.R;
import cn.prironor.app.bean.HomeBean;
import cn.prironor.app.jzVideo.MyJZVideoPlayerDouyin;
import cn.prironor.app.utils.GlideUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class HorizontalVideoShowAdapter extends BaseQuickAdapter {

    public HorizontalVideoShowAdapter(@Nullable List data) {
        super(R.layout.horizontal_video_show_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object data) {
        HomeBean item = (HomeBean) data;
        ///水平滚动视频
        GlideUtils.load((ImageView) helper.getView(R.id.videoImage), item.thumb);
        GlideUtils.load(((MyJZVideoPlayerDouyin) helper.getView(R.id.videoPlayer)).thumbImageView, item.thumb);
        GlideUtils.load((ImageView) helper.getView(R.id.userAvatar), item.account.thumb);
        helper.setText(R.id.titleTv, item.title);
        helper.setText(R.id.commentTV, item.comment);
        helper.setText(R.id.handTv, item.hand);
        helper.setText(R.id.userName, item.account.nickname);
        // hand_status must be non-null. The value "1" tints the icon with color_ff4d44; any other
        // value tints it with a near-white color. Both branches set a filter, so a recycled row
        // never keeps the last row's tint.
        if(item.hand_status.equals("1"))
        {
            ImageView handIv=helper.getView(R.id.handIv);
            handIv.setColorFilter(ContextCompat.getColor(handIv.getContext(), R.color.color_ff4d44), PorterDuff.Mode.SRC_IN);
        }
        else
        {
            ((ImageView) helper.getView(R.id.handIv)).setColorFilter(Color.parseColor("#fdfdfd"), PorterDuff.Mode.SRC_IN);
        }

        // Null-safe: the follow button is hidden only when follow_status is "1", and it shows for
        // null or any other value.
        if(item.follow_status!=null&&item.follow_status.equals("1")){
            helper.setVisible(R.id.addImg,false);
        }else{
            helper.setVisible(R.id.addImg,true);
        }

        // Every id below reports its taps through the adapter's child-click listener, with this
        // row's position.
        helper.addOnClickListener(R.id.handLyt);
        helper.addOnClickListener(R.id.commentLyt);
        helper.addOnClickListener(R.id.shareImg);
        helper.addOnClickListener(R.id.close);
        helper.addOnClickListener(R.id.addImg);
        helper.addOnClickListener(R.id.commentEdtTv);
        helper.addOnClickListener(R.id.userAvatar);
    }

}
