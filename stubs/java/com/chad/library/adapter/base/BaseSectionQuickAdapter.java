// Stand-in for BaseRecyclerViewAdapterHelper (not served by Maven Central): adapter with section head rows and item rows.
package com.chad.library.adapter.base;

import com.chad.library.adapter.base.entity.SectionEntity;

import java.util.List;

public abstract class BaseSectionQuickAdapter<T extends SectionEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    private static final int HEAD = 0x3ffffff1;
    private final int sectionHeadResId;

    public BaseSectionQuickAdapter(int layoutResId, int sectionHeadResId, List<T> data) {
        super(layoutResId, data);
        this.sectionHeadResId = sectionHeadResId;
    }

    protected abstract void convertHead(K helper, T item);

    @Override
    int typeOf(T item) {
        return item.isHeader ? HEAD : 0;
    }

    @Override
    int layoutFor(int viewType) {
        return viewType == HEAD ? sectionHeadResId : super.layoutFor(viewType);
    }

    @Override
    void bind(K holder, T item) {
        if (item.isHeader) convertHead(holder, item);
        else convert(holder, item);
    }
}
