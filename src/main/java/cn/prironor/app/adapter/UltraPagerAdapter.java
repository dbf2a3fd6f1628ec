/*
 * Shows a banner of SliderBean pages in a ViewPager. Each page is inflated when the pager asks for
 * it, shows the bean's thumbnail, and is removed when the pager discards it. The page view itself
 * is the key object, which is why isViewFromObject compares by identity. A tap on a page is routed
 * by action_type (using param_data) or, when that is null, by type (using id). It either opens a
 * screen, opens a browser, or posts an "audio" MessageEvent on the default EventBus.
 */
package cn.prironor.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.prironor.app.R;
import cn.prironor.app.activity.ArticleShowActivity;
import cn.prironor.app.activity.HorizontalVideoShowActivity;
import cn.prironor.app.activity.ProductShowActivity;
import cn.prironor.app.activity.VideoShowActivity;
import cn.prironor.app.activity.VipActivity;
import cn.prironor.app.audio.player.MessageEvent;
import cn.prironor.app.bean.SliderBean;
import cn.prironor.app.utils.GlideUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UltraPagerAdapter extends PagerAdapter {
    /**
     * Held by reference, so getCount follows the list's size. The pager only picks up changes
     * after notifyDataSetChanged.
     */
    private final List<SliderBean> list;

    public UltraPagerAdapter(List<SliderBean> mlist) {
        list = mlist;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Works because instantiateItem returns the inflated page view itself as the key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {//container:父类容器  position:正在显示的条目位置
        LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
        // Inflated with no parent, so the root's layout_* attributes from XML are not applied when
        // it is added to the container.
        LinearLayout viewRoot = (LinearLayout) layoutInflater.inflate(R.layout.news_banner_item, null);
        SliderBean sliderBean = list.get(position);
        ImageView itemIv = viewRoot.findViewById(R.id.itemImg);
        GlideUtils.load(itemIv, sliderBean.thumb);
        itemClick(viewRoot, sliderBean);
        // The page must be added to the container before it is returned, and destroyItem removes
        // the same view.
        container.addView(viewRoot);
        return viewRoot;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The cast matches the LinearLayout returned by instantiateItem.
        container.removeView((LinearLayout) object);
    }

    private void itemClick(LinearLayout viewRoot, SliderBean sliderBean) {
        viewRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // action_type takes precedence. type is checked only when action_type is null, and
                // if both are null the tap does nothing.
                if (sliderBean.action_type != null) {
                    String param = sliderBean.param_data;
                    switch (sliderBean.action_type) {
                        // Opens param_data as a URI in whatever app handles ACTION_VIEW. If no app
                        // can handle it, startActivity throws ActivityNotFoundException.
                        case "browser":
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(param));
                            context.startActivity(intent);
                            break;
                        case "show_mall":
                            Intent mallIntent = new Intent(context, ProductShowActivity.class);
                            mallIntent.putExtra("id", param);
                            context.startActivity(mallIntent);
                            break;
                        case "show_article":
                            Intent articleIntent = new Intent(context, ArticleShowActivity.class);
                            articleIntent.putExtra("id", param);
                            context.startActivity(articleIntent);
                            break;
                        case "show_video":
                            Intent videoIntent = new Intent(context, VideoShowActivity.class);
                            videoIntent.putExtra("id", param);
                            context.startActivity(videoIntent);
                            break;
                        // Audio starts no screen here. It posts an "audio" event carrying the id
                        // on the default EventBus for a subscriber to handle.
                        case "show_audio":
                            MessageEvent message = new MessageEvent();
                            message.setMessage("audio");
                            message.id = param;
                            EventBus.getDefault().post(message);
                            break;
                        // Opens the VIP screen with no extras; param_data is not used.
                        case "show_vip":
                            Intent vipIntent = new Intent(context, VipActivity.class);
                            context.startActivity(vipIntent);
                            break;
                    }
                } else if (sliderBean.type != null) {
                    String id = sliderBean.id;
                    switch (sliderBean.type) {
                        // The three article variants all open the same article screen with the
                        // bean's id.
                        case "article_big":
                        case "article":
                        case "article_3img":
                            Intent intent = new Intent(context, ArticleShowActivity.class);
                            intent.putExtra("id", id);
                            context.startActivity(intent);
                            break;
                        case "video":
                            Intent videoIntent = new Intent(context, VideoShowActivity.class);
                            videoIntent.putExtra("id", id);
                            context.startActivity(videoIntent);
                            break;
                        case "mall":
                            Intent mallIntent = new Intent(context, ProductShowActivity.class);
                            mallIntent.putExtra("id", id);
                            context.startActivity(mallIntent);
                            break;
                        // A video group opens the horizontal video screen instead of the
                        // single-video one.
                        case "video_group":
                            Intent groupIntent = new Intent(context, HorizontalVideoShowActivity.class);
                            groupIntent.putExtra("id", id);
                            context.startActivity(groupIntent);
                            break;
                        // All three audio types post the same "audio" event with the id, just like
                        // show_audio. Values not listed in either switch do nothing.
                        case "audio":
                        case "audio_single":
                        case "audio_group":
                            MessageEvent message = new MessageEvent();
                            message.setMessage("audio");
                            message.id = id;
                            EventBus.getDefault().post(message);
                            break;
                    }
                }
            }
        });
    }
}
