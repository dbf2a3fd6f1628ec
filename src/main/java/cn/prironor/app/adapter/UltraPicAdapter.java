/*
 * Shows an image-only banner of SliderBean thumbnails in a ViewPager, with no click handling. Each
 * page inflates banner_pic_item, loads the bean's thumb, and is added to the container.
 * destroyItem removes that same view, which also serves as the page's key.
 */
package cn.prironor.app.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.prironor.app.R;
import cn.prironor.app.bean.SliderBean;
import cn.prironor.app.utils.GlideUtils;

import java.util.List;

public class UltraPicAdapter extends PagerAdapter {
    /**
     * Held by reference. The page count follows this list's size and is picked up by the pager
     * after notifyDataSetChanged.
     */
    private final List<SliderBean>list;

    public UltraPicAdapter(List<SliderBean>mlist){
        list = mlist;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity works because instantiateItem returns the page view itself.
        return view==object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {//container:父类容器  position:正在显示的条目位置
        LayoutInflater layoutInflater=LayoutInflater.from(container.getContext());
        // Inflated without a parent, so the root's XML layout_* attributes are not applied when it
        // is added to the container.
        LinearLayout viewRoot = (LinearLayout) layoutInflater.inflate(R.layout.banner_pic_item,null);
        SliderBean sliderBean = list.get(position);
        ImageView itemIv = viewRoot.findViewById(R.id.itemImg);
        GlideUtils.load(itemIv,sliderBean.thumb);
        container.addView(viewRoot);
        return viewRoot;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The cast matches the LinearLayout added in instantiateItem.
        container.removeView((LinearLayout)object);
    }
}
