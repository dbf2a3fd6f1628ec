/*
 * Adapts a list of arbitrary objects to single-line, centred TextViews set in the app's UIFont,
 * showing each item through String.valueOf. Item ids are just positions.
 */
package cn.prironor.app.address;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.prironor.app.application.App;

import java.util.List;

/**
 * Search history words for SearchActivity's grid, one TextView each. The list is the caller's,
 * so notifyDataSetChanged shows its changes.
 */
public class SearchAdapter extends BaseAdapter {

    private final List<Object> list;

    public SearchAdapter(List<Object> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        // Padding, gravity and font are set only on a freshly made view; a recycled convertView
        // already has them and only gets new text.
        if (textView == null) {
            textView = new TextView(parent.getContext());
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, parent.getResources().getDisplayMetrics());
            textView.setPadding(pad, pad, pad, pad);
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
            textView.setTypeface(App.getInstance().UIFont);
        }
        // String.valueOf shows a null item as "null" instead of throwing.
        textView.setText(String.valueOf(list.get(position)));
        return textView;
    }
}
