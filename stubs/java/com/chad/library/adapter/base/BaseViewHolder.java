// Stand-in for BaseRecyclerViewAdapterHelper (not served by Maven Central): row holder with cached view lookups and setters.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    BaseQuickAdapter adapter;

    public BaseViewHolder(View view) {
        super(view);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View v = views.get(viewId);
        if (v == null) {
            v = itemView.findViewById(viewId);
            views.put(viewId, v);
        }
        return (T) v;
    }

    /**
     * The setters here return nothing, while the library's return the holder so that calls can be
     * chained.
     */
    public void setText(int viewId, CharSequence text) {
        TextView v = getView(viewId);
        v.setText(text);
    }

    public void setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setTextColor(int viewId, int color) {
        TextView v = getView(viewId);
        v.setTextColor(color);
    }

    public void setImageResource(int viewId, int resId) {
        ImageView v = getView(viewId);
        v.setImageResource(resId);
    }

    /** The child's taps go to the adapter's OnItemChildClickListener with the data position. */
    public void addOnClickListener(int viewId) {
        getView(viewId).setOnClickListener(v -> {
            if (adapter != null) adapter.childClick(this, v);
        });
    }
}
