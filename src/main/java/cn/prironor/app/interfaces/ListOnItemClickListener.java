/*
 * Callback receiving a clicked view together with its list position.
 */
package cn.prironor.app.interfaces;

import android.view.View;

public interface ListOnItemClickListener {
    public void onItemClick(View v, int position);
}
