/*
 * Binds a mixed list of HomeBean items to three layouts (product, background article and ad)
 * chosen by each bean's item type. onBindViewHolder handles each case by holder class. Product
 * rows show price, a discount badge, optional report and goods-info links, and a checkbox whose
 * state and visibility come from the inherited selection state (type, listener, setItemChecked).
 * Background rows pass taps to the adapter's item click listener. Ad rows show one entry from
 * bean.ads per bind, cycling through the entries with a counter shared by all ad rows.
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
import android.widget.TextView;

import cn.prironor.app.R;
import cn.prironor.app.activity.GoodsInfoActivity;
import cn.prironor.app.activity.OptionActivity;
import cn.prironor.app.activity.ProductShowActivity;
import cn.prironor.app.bace.BaseQuickItemAdapter;
import cn.prironor.app.bean.ElanBean;
import cn.prironor.app.bean.HomeBean;
import cn.prironor.app.utils.ElanIntentUtil;
import cn.prironor.app.utils.GlideUtils;

import com.chad.library.adapter.base.BaseViewHolder;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

import java.util.List;

public class ProductAdapter extends BaseQuickItemAdapter{
    /**
     * Shared by all ad rows and advanced on every ad bind, so the ad row shows the next entry each
     * time it is bound.
     */
    private int picIndex = 0;
    /**
     * Set by the caller. When true, product rows show their quantity and the goods layout.
     */
    public boolean myGoods = false;

    public ProductAdapter(@Nullable List data) {
        super(data);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than these three gives a null holder, so getItemViewType must only return
        // these constants.
        if (viewType == HomeBean._MALLL_BG) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.artical_bg_item, parent, false);
            return new MallBgHolder(view);
        } else if (viewType == HomeBean._PRODUCT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_item, parent, false);
            return new ContentHolder(view);
        } else if (viewType == HomeBean._ELAN) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.elan_item, parent, false);
            return new ElanHolder(view);
        } else
            return null;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder,
                                 @SuppressLint("RecyclerView") final int position) {
        // Handles each row by holder class, which matches the type chosen in onCreateViewHolder.
        if (holder instanceof ContentHolder) {
            HomeBean bean = (HomeBean) getData().get(position);
            // A discount of "0" hides the badge and leaves the title unpadded. Any other value
            // shows the badge and puts leading spaces before the title.
            if (bean.discount.equals("0")) {
                holder.setVisible(R.id.etbarImg, false);
                holder.setText(R.id.titleTv, bean.title);
            } else {
                holder.setVisible(R.id.etbarImg, true);
                holder.setText(R.id.titleTv, "               " + bean.title);
            }
            // Shows the price after the "¥" sign (U+00A5) and a space.
            holder.setText(R.id.moneyTv, "\u00A5" + " " + bean.price);
            holder.setText(R.id.typeTv, bean.duration);
            GlideUtils.load((ImageView) holder.getView(R.id.productImg), bean.thumb);

            CheckBox checkBox = holder.getView(R.id.checkbox);
            LinearLayout goods_lyt = holder.getView(R.id.goods_lyt);
            TextView goodsInfoTv = holder.getView(R.id.goodsInfoTv);
            TextView commentTv = holder.getView(R.id.commentTv);
            TextView goodsSizeTv = holder.getView(R.id.goodsSizeTv);
            // The report link is shown only when vertical is "7".
            if (bean.vertical.equals("7")){
                commentTv.setVisibility(View.VISIBLE);
            }else {
                commentTv.setVisibility(View.GONE);
            }
            // Quantity is shown as "x " plus total, for example "x 3".
            if (myGoods) {
                goodsSizeTv.setVisibility(View.VISIBLE);
                goodsSizeTv.setText("x " + bean.total);
                goods_lyt.setVisibility(View.VISIBLE);
            }

            holder.getView(R.id.commentTv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), OptionActivity.class);
                    // The bean id is appended to the action string as "&id=" so the option screen
                    // receives both in one extra.
                    intent.putExtra("action", "report_post_mall" + "&id=" + bean.info_id);
                    view.getContext().startActivity(intent);
                }
            });


            holder.getView(R.id.goodsInfoTv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), GoodsInfoActivity.class);
                    intent.putExtra("id", bean.info_id);
                    view.getContext().startActivity(intent);
                }
            });

            // Re-stores and shows the checked state for this position, because a recycled view's
            // checkbox may still hold another row's state.
            setItemChecked(position, isItemChecked(position));
            checkBox.setChecked(isItemChecked(position));
            // The inherited type controls the checkbox: 0 hides it, any other value shows it.
            if (type == 0) {
                checkBox.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.VISIBLE);
            }
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the stored state for the position captured at bind time, then reports
                    // the new number of selected items.
                    if (isItemChecked(position)) {
                        setItemChecked(position, false);
                        checkBox.setChecked(false);
                    } else {
                        setItemChecked(position, true);
                        checkBox.setChecked(true);
                    }
                    if (listener != null) {
                        listener.onSelect(getSelectedItem().size());
                    }
                }
            });

            //条目点击事件
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rows whose type is "order" ignore taps; all other rows open the product
                    // detail screen.
                    if (!bean.type.equals("order")) {
                        Intent intent = new Intent(view.getContext(), ProductShowActivity.class);
                        intent.putExtra("id", bean.info_id);
                        view.getContext().startActivity(intent);
                    }
                }
            });
        } else if (holder instanceof MallBgHolder) {
            HomeBean bean = (HomeBean) getData().get(position);
            holder.setText(R.id.titleTv, bean.title);
            holder.setText(R.id.timeTv, bean.update_time);
            // Shows the comment count followed by a fixed label.
            holder.setText(R.id.commentTv, bean.comment + " باھا ");
            GlideUtils.load((ImageView) holder.getView(R.id.imgPic), bean.thumb);
            GlideUtils.load((ImageView) holder.getView(R.id.userImg), bean.account.thumb);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Requires an item click listener to be set on the adapter, otherwise tapping
                    // this row throws.
                    getOnItemClickListener().onItemClick(ProductAdapter.this, view, position);
                }
            });
        } else if (holder instanceof ElanHolder) {
            HomeBean bean = (HomeBean) getData().get(position);
            List<ElanBean> ads = bean.ads;
            // Wraps the counter back to the first ad when it runs past the end. With 3 ads, a
            // value of 3 becomes 0. An empty ads list makes the get below throw.
            if (ads.size() <= picIndex) {
                picIndex = 0;
            }
            holder.setText(R.id.titleTv, ads.get(picIndex).title);
            QMUIRadiusImageView imgPic = holder.getView(R.id.imgPic);
            GlideUtils.load(imgPic, ads.get(picIndex).pic);
            View viewTv = holder.getView(R.id.titleTv);
            // Stores the index shown in this bind on the view, because the shared counter moves on
            // before any tap happens.
            viewTv.setTag(picIndex);
            imgPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int picIndex = (int) viewTv.getTag();
                    new ElanIntentUtil().start(v.getContext(), ads.get(picIndex).open_type, ads.get(picIndex).url);
                }
            });
            // Moves on so the next ad bind shows the following entry.
            picIndex++;
        }

    }

    /**
     * Left empty because onBindViewHolder is overridden and does all the binding.
     */
    @Override
    protected void convert(BaseViewHolder helper, Object item) {

    }

    @Override
    public int getItemViewType(int position) {
        //这里直接获取我们在集合里面写好的type就行了
        HomeBean homeBean = (HomeBean) getData().get(position);
        // The bean supplies its own layout type, which must be one of the three handled in
        // onCreateViewHolder.
        return homeBean.getItemType();
    }

    @Override
    public int getItemCount() {
        // Counts only data items.
        return getData().size();
    }

    class ContentHolder extends BaseViewHolder {
        ContentHolder(View itemView) {
            super(itemView);
        }
    }

    class MallBgHolder extends BaseViewHolder {
        MallBgHolder(View itemView) {
            super(itemView);
        }
    }

    class ElanHolder extends BaseViewHolder {
        ElanHolder(View itemView) {
            super(itemView);
        }
    }

}
