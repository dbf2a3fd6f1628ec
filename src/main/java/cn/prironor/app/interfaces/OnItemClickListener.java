/*
 * Callback receiving only an item position, with no view attached.
 */
package cn.prironor.app.interfaces;

public interface OnItemClickListener {
    void onItemClick(int position);
}
