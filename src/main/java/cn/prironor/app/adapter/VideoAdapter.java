/*
 * Feeds a RecyclerView list that mixes ad rows and video rows built from HomeBean data.
 * getItemViewType picks the row kind from each bean, and onCreateViewHolder inflates the matching
 * layout. onBindViewHolder fills an ad row itself, rotating through that bean's ads with the
 * shared picIndex counter, and hands each video row to convert. convert fills the player and text
 * fields and wires the share, comment, user, lock and image-box taps. When type is not 0 it also
 * turns on a selection mode, where tapping a row toggles its checked state and reports the
 * selected count to listener.
 */
package cn.prironor.app.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.prironor.app.R;
import cn.prironor.app.activity.AllFriendActivity;
import cn.prironor.app.activity.LoginActivity;
import cn.prironor.app.activity.VideoShowActivity;
import cn.prironor.app.activity.VipActivity;
import cn.prironor.app.bace.BaseQuickItemAdapter;
import cn.prironor.app.bean.ElanBean;
import cn.prironor.app.bean.HomeBean;
import cn.prironor.app.dialog.ShareDialog;
import cn.prironor.app.dialog.WarningDialog;
import cn.prironor.app.interfaces.ListOnItemClickListener;
import cn.prironor.app.jzVideo.MyJZVideoPlayerNew;
import cn.prironor.app.utils.ElanIntentUtil;
import cn.prironor.app.utils.GlideUtils;
import cn.prironor.app.utils.SpUserInfo;
import cn.jzvd.JZVideoPlayer;

import com.chad.library.adapter.base.BaseViewHolder;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

import java.util.List;

/**
 * Rows are HomeBean objects held in a raw List by the base adapter, so every read casts each item
 * back to HomeBean.
 */
public class VideoAdapter extends BaseQuickItemAdapter {
    /**
     * Gets taps on a video row's image box together with that row's position. It stays null until
     * setOnItemListeners is called, and taps are ignored until then.
     */
    private ListOnItemClickListener itemClickListener;
    public VideoAdapter(@Nullable List data) {
        super(data);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HomeBean._ELAN) {
            View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.elan_item,parent,false);
            return new ElanHolder(view);
        }else if (viewType == HomeBean._VIDEO)
        {
            View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item,parent,false);
            return new BaseViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (holder instanceof ElanHolder)
        {
            // The bean at this position supplies the ad list. Which ad is shown depends on
            // picIndex, which every ad row shares, and not on position.
            final List<ElanBean> ads = ((HomeBean) getData().get(position)).ads;
            // Wraps the shared counter once it has run past this bean's list. With three ads and
            // picIndex 3, the row shows ads[0] and the counter then moves to 1.
            if(ads.size()<=picIndex)
            {
                picIndex=0;
            }
            holder.setText(R.id.titleTv,ads.get(picIndex).title);
            QMUIRadiusImageView qView = holder.getView(R.id.imgPic);
            GlideUtils.load(qView, ads.get(picIndex).pic);
            final View viewTv = holder.getView(R.id.titleTv);
            // Saves the shown index on the title view so the click handler opens the ad on screen.
            // By the time of the tap, picIndex will already have moved on.
            viewTv.setTag(picIndex);
            qView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int tag = (int) viewTv.getTag();
                    new ElanIntentUtil().start(view.getContext(),ads.get(tag).open_type,ads.get(tag).url);
                }
            });
            // Moves on so the next ad row bound shows the following ad. That includes this same
            // row when it is rebound after scrolling.
            picIndex++;

        }else {
            convert(holder, getData().get(position));
        }
    }

    // Index of the ad shown next; advances on each ad bind and wraps around.
    private int picIndex=0;

    @Override
    protected void convert(final BaseViewHolder helper, Object item) {
        helper.setVisible(R.id.lineView,false);
        final HomeBean bean= (HomeBean) item;

        // Captured once at bind time. The image-box and checkbox handlers below use this value,
        // not the position at the moment of the tap.
        final int position = helper.getAdapterPosition();
        helper.setText(R.id.titleTv,bean.title);
        helper.setText(R.id.durationTv,bean.duration);
        helper.setText(R.id.freeTimeTV,bean.free_time);
        helper.setText(R.id.commentSizeTv,bean.comment);
        helper.setText(R.id.nameTv,bean.account.nickname );

        GlideUtils.load((ImageView) helper.getView(R.id.videoImg), bean.thumb);
        // The player view keeps its own free flag, comment count, retry layout and thumbnail. Each
        // is set again here because the view may be recycled from another row.
        final MyJZVideoPlayerNew view = helper.getView(R.id.videoPlayer);
        view.is_free = bean.is_free;
        view.commentSizeTv.setText(bean.comment);
        view.reSetRetryLayout();
        GlideUtils.load(view.thumbImageView, bean.thumb);

        GlideUtils.load((ImageView) helper.getView(R.id.userImg), bean.account.thumb);

        view.shareLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ShareDialog(view.getContext(),bean.share_thumb,bean.title,bean.share_url).show();
            }
        });

        view.commentLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), VideoShowActivity.class);
                intent.putExtra("id",bean.info_id);
                view.getContext().startActivity(intent);
            }
        });

        // With no login token, shows a dialog whose OK button opens the login screen and closes
        // the dialog. With a token, opens the friend screen with the poster's user_id.
        helper.getView(R.id.userInfoLyt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SpUserInfo.getToken().isEmpty()) {
                    final WarningDialog warningDialog = new WarningDialog(view.getContext());
                    warningDialog.content.setText(view.getContext().getResources().getString(R.string.show_login));
                    warningDialog.okTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(view.getContext(), LoginActivity.class);
                            view.getContext().startActivity(intent);
                            warningDialog.dismiss();
                        }
                    });
                    warningDialog.show();
                } else {
                    Intent intent = new Intent(view.getContext(), AllFriendActivity.class);
                    intent.putExtra("id",bean.user_id);
                    view.getContext().startActivity(intent);
                }
            }
        });

        // Tapping the lock stops every playing video, shows the image box again and opens the VIP
        // screen.
        view.lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JZVideoPlayer.releaseAllVideos();
                helper.getView(R.id.videoImageBox).setVisibility(View.VISIBLE);
                Intent intent1 = new Intent(view.getContext(), VipActivity.class);
                view.getContext().startActivity(intent1);
            }
        });


        helper.getView(R.id.videoImageBox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(helper.itemView, position);
                }
            }
        });

        final CheckBox checkbox = helper.getView(R.id.checkbox);
        final LinearLayout videoBox = helper.getView(R.id.videoBox);
        // Reads the row's checked state from the base adapter so a recycled view gets the right
        // checkbox state and dimming. An alpha of 0.2 marks a selected row.
        setItemChecked(position,isItemChecked(position));
        boolean itemChecked = isItemChecked(position);
        checkbox.setChecked(itemChecked);
        if (itemChecked)
        {
            videoBox.setAlpha(0.2f);
        }else {
            videoBox.setAlpha(1);
        }
        // Type 0 hides the checkbox. Any other type makes a tap anywhere on the row go to the
        // checkbox's click handler, so the row and the box toggle the same way.
        if(type==0)
        {
            checkbox.setVisibility(View.GONE);
        }else {
            videoBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkbox.callOnClick();
                }
            });
            checkbox.setVisibility(View.VISIBLE);
        }
        checkBoxInfo(position,checkbox, videoBox);
    }

    /**
     * On each checkbox click, flips the selection for position, updates the box and the dimming,
     * then sends the selected count to listener. It also sends the count once per bind, so the
     * listener stays current as rows appear.
     */
    private void checkBoxInfo(final int position, final CheckBox checkbox, final LinearLayout videoBox) {
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isItemChecked(position)) {
                    setItemChecked(position,false);
                    checkbox.setChecked(false);
                    videoBox.setAlpha(1);
                } else {
                    videoBox.setAlpha(0.2f);
                    setItemChecked(position,true);
                    checkbox.setChecked(true);
                }
                if(listener!=null)
                {
                    listener.onSelect(getSelectedItem().size());
                }
            }
        });
        if(listener!=null)
        {
            listener.onSelect(getSelectedItem().size());
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Only a bean whose item type is _ELAN gets an ad row, and every other bean becomes a
        // video row. onCreateViewHolder therefore only receives these two types from here.
        final HomeBean bean= (HomeBean) getData().get(position);
        if (bean.getItemType() == HomeBean._ELAN) {
            return HomeBean._ELAN;
        } else {
            return HomeBean._VIDEO;
        }
    }

    @Override
    public int getItemCount() {
        return getData().size();
    }


    public void setOnItemListeners(ListOnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Has no members of its own. onBindViewHolder uses an instanceof check on it to tell ad rows
     * from video rows.
     */
    class ElanHolder extends BaseViewHolder {

        ElanHolder(View view) {
            super(view);
        }
    }

}
