/*
 * Drives a multi-type feed in which each HomeBean's item type selects one of fourteen registered
 * layouts, and convert fills that layout from the bean. Some types build nested RecyclerViews on
 * every bind. Horizontal videos open HorizontalVideoShowActivity, picture grids open
 * MultiImgShowActivity, and audio groups reuse AudioAdapter and post a MessageEvent on EventBus.
 * Ad rows rotate through the shared picIndex. Author and video child taps are forwarded to the
 * item click listener.
 */
package cn.prironor.app.adapter;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cn.prironor.app.R;
import cn.prironor.app.activity.HorizontalVideoShowActivity;
import cn.prironor.app.audio.player.MessageEvent;
import cn.prironor.app.bean.AudioBean;
import cn.prironor.app.bean.ElanBean;
import cn.prironor.app.bean.HomeBean;
import cn.prironor.app.utils.ElanIntentUtil;
import cn.prironor.app.utils.GlideUtils;
import cn.prironor.app.utils.GsonUtils;
import cn.prironor.app.widget.preview.MultiImgShowActivity;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;

public class HomeAdapter extends BaseMultiItemQuickAdapter<HomeBean, BaseViewHolder> {
    /**
     * Index of the next ad to show. It is shared by every _ELAN row and every bind, advances after
     * each one and wraps to 0 at the end. With 3 ads, successive binds show ads 0, 1, 2, 0.
     */
    private int picIndex = 0;

    public HomeAdapter(List<HomeBean> data) {
        super(data);

        // _NEWS_BG and _MALLL_BG share one layout. _COMMENT and _DEFUI fall to the default case in
        // convert, so their layouts show no bound data.
        addItemType(HomeBean._NEWS, R.layout.news_item);
        addItemType(HomeBean._NEWS_IMG, R.layout.news_image_item);
        addItemType(HomeBean._VIDEO_H, R.layout.video_hor_item);
        addItemType(HomeBean._ELAN, R.layout.elan_item);
        addItemType(HomeBean._VIDEO, R.layout.video_item);
        addItemType(HomeBean._COMMENT, R.layout.my_comment_item);
        addItemType(HomeBean._PRODUCT, R.layout.product_item);
        addItemType(HomeBean._AUDIO, R.layout.list_audio_item);
        addItemType(HomeBean._AUDIO_GROUP, R.layout.audio_group_item);
        addItemType(HomeBean._AUDIO_SINGLE, R.layout.audio_single_item);
        addItemType(HomeBean._IMG_COMMENT, R.layout.image_comment_item);
        addItemType(HomeBean._NEWS_BG, R.layout.artical_bg_item);
        addItemType(HomeBean._MALLL_BG, R.layout.artical_bg_item);
        addItemType(HomeBean._DEFUI, R.layout.def_ui_item);
        // Owners without their own child handler get author/video taps as taps on the row.
        setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped child view is passed on, so the listener's view argument is the child
                // itself rather than the row.
                if (getOnItemClickListener() != null) getOnItemClickListener().onItemClick(adapter, view, position);
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeBean bean) {
        switch (helper.getItemViewType()) {
            case HomeBean._NEWS: {
                // Subtracting the header count turns the adapter position into a data index, which
                // hides the divider only on the last data row. With 1 header and 5 items, adapter
                // position 5 gives index 4, which equals size minus 1.
                helper.setVisible(R.id.lineView, helper.getAdapterPosition() - getHeaderLayoutCount() != getData().size() - 1);
                helper.setText(R.id.titleTv, bean.title);
                helper.setText(R.id.timeTv, bean.update_time);
                helper.setText(R.id.commentTv, bean.comment + " باھا ");
                helper.setText(R.id.userName, bean.account.nickname);
                GlideUtils.load((ImageView) helper.getView(R.id.imgPic), bean.thumb);
                GlideUtils.load((ImageView) helper.getView(R.id.userImg), bean.account.thumb);
                helper.addOnClickListener(R.id.userInfoLyt);
            }
            break;
            case HomeBean._NEWS_IMG:
                helper.setText(R.id.titleTv, bean.title);
                helper.setText(R.id.timeTv, bean.update_time);
                helper.setText(R.id.commentTv, bean.comment + " باھا ");
                // Three thumbnails are expected. With fewer, get throws and the exception is
                // printed, so the remaining image views keep whatever they last showed.
                try {
                    GlideUtils.load((ImageView) helper.getView(R.id.item_img1), bean.thumb.get(0));
                    GlideUtils.load((ImageView) helper.getView(R.id.item_img2), bean.thumb.get(1));
                    GlideUtils.load((ImageView) helper.getView(R.id.item_img3), bean.thumb.get(2));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                helper.setText(R.id.userName, bean.account.nickname);
                GlideUtils.load((ImageView) helper.getView(R.id.userImg), bean.account.thumb);
                helper.addOnClickListener(R.id.userInfoLyt);
                break;
            case HomeBean._VIDEO_H:
                RecyclerView recyclerView = helper.getView(R.id.recyclerView);
                // A new layout manager and adapter are created on each bind. reverseLayout is
                // true, so the first video sits at the far end from a left-to-right start.
                recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, true));
                HorizontalVideoAdapter videoAdapter = new HorizontalVideoAdapter(bean.list);
                videoAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // The tapped nested item's info_id is passed to the player screen as the
                        // "id" extra.
                        HomeBean bean = (HomeBean) adapter.getData().get(position);
                        Intent intent = new Intent(view.getContext(), HorizontalVideoShowActivity.class);
                        intent.putExtra("id", bean.info_id);
                        view.getContext().startActivity(intent);
                    }
                });
                recyclerView.setAdapter(videoAdapter);
                break;
            case HomeBean._ELAN:
                final List<ElanBean> ads = bean.ads;
                // ads must be non-empty; the wrap only resets an index that has run past the end
                // of this row's list.
                if (ads.size() <= picIndex) {
                    picIndex = 0;
                }
                helper.setText(R.id.titleTv, ads.get(picIndex).title);
                final ImageView imageView = helper.getView(R.id.imgPic);
                GlideUtils.load(imageView, ads.get(picIndex).pic);
                final View viewTv = helper.getView(R.id.titleTv);
                // The index used in this bind is stored on the title view, so the image click
                // handler reads the ad that this row shows now, even after picIndex has moved on.
                viewTv.setTag(picIndex);//在View中设置一个标签
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int index = (int) viewTv.getTag();
                        // The ad's open_type and url are handed to ElanIntentUtil, which chooses
                        // what to open.
                        new ElanIntentUtil().start(view.getContext(), ads.get(index).open_type, ads.get(index).url);
                    }
                });
                // The index is advanced after binding, so the next ad row shows the following ad.
                picIndex++;
                break;
            case HomeBean._VIDEO:
                helper.setText(R.id.titleTv, bean.title);
                helper.setText(R.id.durationTv, bean.duration);
                helper.setText(R.id.nameTv, bean.account.nickname);
                // Only the first thumbnail is used, and thumb must hold at least one entry.
                GlideUtils.load((ImageView) helper.getView(R.id.videoImg), bean.thumb.get(0));
                GlideUtils.load((ImageView) helper.getView(R.id.userImg), bean.account.thumb);
                // The video image and the author area are registered as child clicks and reach the
                // item listener through the forwarder in the constructor.
                helper.addOnClickListener(R.id.videoImageBox);
                helper.addOnClickListener(R.id.userInfoLyt);
                break;
            case HomeBean._PRODUCT:
                // Discount "0" hides the badge and shows the plain title. Any other value shows
                // the badge and adds leading spaces to the title while it is shown.
                if (bean.discount.equals("0")) {
                    helper.setVisible(R.id.etbarImg, false);
                    helper.setText(R.id.titleTv, bean.title);
                } else {
                    helper.setVisible(R.id.etbarImg, true);
                    helper.setText(R.id.titleTv, "               " + bean.title);
                }
                helper.setText(R.id.moneyTv, "¥ " + bean.price);
                GlideUtils.load((ImageView) helper.getView(R.id.productImg), bean.thumb);
                break;
            case HomeBean._AUDIO:
                // This is the data index. rightView is hidden only on the first item, and leftView
                // is hidden only on the last item unless it is also the first. With 3 items, index
                // 0 shows only left, index 1 shows both and index 2 shows only right.
                int position = helper.getAdapterPosition() - getHeaderLayoutCount();
                helper.setVisible(R.id.rightView, position != 0);
                helper.setVisible(R.id.leftView, position == 0 || position != getData().size() - 1);
                helper.setText(R.id.titleTv, bean.title);
                helper.setText(R.id.partTv, bean.total + " قىسىم ");
                GlideUtils.load((ImageView) helper.getView(R.id.imgPic), bean.thumb);
                break;
            case HomeBean._IMG_COMMENT:
                helper.setText(R.id.nameTv, bean.account.nickname);
                helper.setText(R.id.title, bean.title);
                GlideUtils.load((ImageView) helper.getView(R.id.userImg), bean.account.thumb);
                RecyclerView pictureRecycler = helper.getView(R.id.pictureRecycler);
                pictureRecycler.setLayoutManager(new GridLayoutManager(pictureRecycler.getContext(), 3));
                // A three-column grid adapter in which each item is an image URL string.
                final BaseQuickAdapter picAdapter = new BaseQuickAdapter(R.layout.grd_pic_item) {
                    @Override
                    protected void convert(BaseViewHolder helper, Object item) {
                        String imgUrl = (String) item;
                        GlideUtils.load((ImageView) helper.getView(R.id.itemImg), imgUrl);
                    }
                };
                pictureRecycler.setAdapter(picAdapter);

                // thumb must hold strings, since each grid item is cast to String when bound.
                picAdapter.setNewData(bean.thumb);
                picAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        Intent intent = new Intent(view.getContext(), MultiImgShowActivity.class);
                        // The whole URL list and the tapped index are sent so the viewer opens on
                        // the tapped image.
                        intent.putStringArrayListExtra("photos", (ArrayList<String>) picAdapter.getData());
                        intent.putExtra("position", position);
                        view.getContext().startActivity(intent);
                    }
                });
                break;
            case HomeBean._NEWS_BG:
                helper.setText(R.id.titleTv, bean.title);
                helper.setText(R.id.timeTv, bean.update_time);
                helper.setText(R.id.commentTv, bean.comment + " باھا ");
                GlideUtils.load((ImageView) helper.getView(R.id.imgPic), bean.thumb);
                GlideUtils.load((ImageView) helper.getView(R.id.userImg), bean.account.thumb);
                helper.addOnClickListener(R.id.userInfoLyt);
                break;
            case HomeBean._AUDIO_SINGLE:
                helper.setText(R.id.titleTv, bean.title);
                helper.setText(R.id.nameTv, bean.freight);
                helper.setText(R.id.totalTv, bean.total);
                GlideUtils.load((ImageView) helper.getView(R.id.imgPic), bean.thumb);
                break;
            case HomeBean._MALLL_BG:
                helper.setText(R.id.titleTv, bean.title);
                helper.setText(R.id.timeTv, bean.update_time);
                helper.setText(R.id.commentTv, bean.comment + " باھا ");
                GlideUtils.load((ImageView) helper.getView(R.id.imgPic), bean.thumb);
                GlideUtils.load((ImageView) helper.getView(R.id.userImg), bean.account.thumb);
                helper.addOnClickListener(R.id.userInfoLyt);
                break;
            case HomeBean._AUDIO_GROUP:
                RecyclerView recyclerView1 = helper.getView(R.id.recyclerView);
                // Adds 16dp horizontal padding around the nested audio row.
                int padding = DensityUtil.dip2px(16f);

                recyclerView1.setPadding(padding, 0, padding, 0);
                recyclerView1.setLayoutManager(new LinearLayoutManager(recyclerView1.getContext(), LinearLayoutManager.HORIZONTAL, true));
                // bean.list is serialised and parsed back as AudioBean objects, so the same field
                // can feed AudioAdapter's AudioBean cast.
                String json = new Gson().toJson(bean.list);
                List<AudioBean> audioBeans = GsonUtils.parseJsonArrayWithGson(json, AudioBean.class);
                AudioAdapter adapter = new AudioAdapter(audioBeans);
                // Narrows each audio cell to a third of the screen width.
                adapter.isHome = true;
                adapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        AudioBean bean = (AudioBean) adapter.getData().get(position);
                        // An "audio" message carrying the album's info_id is posted to the default
                        // EventBus for any MessageEvent subscriber.
                        MessageEvent event = new MessageEvent();
                        event.setMessage("audio");
                        event.id = bean.info_id;
                        EventBus.getDefault().post(event);
                    }
                });
                recyclerView1.setAdapter(adapter);
                break;
            default:
                break;
        }
    }

}
