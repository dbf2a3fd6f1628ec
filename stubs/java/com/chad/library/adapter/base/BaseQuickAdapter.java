// Stand-in for BaseRecyclerViewAdapterHelper (not served by Maven Central): list adapter with one header row and click listeners.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    private static int headerTypes = 0x40000000;
    private final int layoutResId;
    private List<T> mData;
    private View mHeader;
    private int headerType;
    private OnItemClickListener itemClick;
    private OnItemChildClickListener childClick;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    /** Keeps the given list itself (null becomes a new empty ArrayList). */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    /**
     * Reports a full data change, where the library announces only the inserted range.
     */
    public void addData(Collection<? extends T> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /** A single header at adapter position 0; a new one replaces the old (new view type, new holder). */
    public void setHeaderView(View header) {
        mHeader = header;
        headerType = ++headerTypes;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        itemClick = l;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener l) {
        childClick = l;
    }

    public OnItemClickListener getOnItemClickListener() {
        return itemClick;
    }

    private int headers() {
        return mHeader == null ? 0 : 1;
    }

    public int getHeaderLayoutCount() {
        return headers();
    }

    int typeOf(T item) {
        return 0;
    }

    int layoutFor(int viewType) {
        return layoutResId;
    }

    void bind(K holder, T item) {
        convert(holder, item);
    }

    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mHeader != null && viewType == headerType) {
            if (mHeader.getLayoutParams() == null) {
                mHeader.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return (K) new BaseViewHolder(mHeader);
        }
        final K holder = (K) new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutFor(viewType), parent, false));
        holder.adapter = this;
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition() - headers();
            if (itemClick != null && position >= 0) itemClick.onItemClick(this, v, position);
        });
        return holder;
    }

    void childClick(BaseViewHolder holder, View v) {
        int position = holder.getAdapterPosition() - headers();
        if (childClick != null && position >= 0) childClick.onItemChildClick(this, v, position);
    }

    public void onBindViewHolder(K holder, int position) {
        if (mHeader == null || position > 0) bind(holder, mData.get(position - headers()));
    }

    public int getItemViewType(int position) {
        return mHeader != null && position == 0 ? headerType : typeOf(mData.get(position - headers()));
    }

    /**
     * Counts the data rows plus at most one header; the library also counts footer, empty-view and
     * load-more rows, which this stub does not have.
     */
    public int getItemCount() {
        return mData.size() + headers();
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }
}
