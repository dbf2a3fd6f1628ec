/*
 * Inflates home_category_item for each data entry but binds nothing in convert, so every row shows
 * only what the layout itself defines.
 */
package cn.prironor.app.adapter;

import android.support.annotation.Nullable;

import cn.prironor.app.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class HomeCategoryAdapter extends BaseQuickAdapter {

    public HomeCategoryAdapter(@Nullable List data) {
        super(R.layout.home_category_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {

    }
}
