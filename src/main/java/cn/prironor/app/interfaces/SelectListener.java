/*
 * Callback passing one integer position, the same shape as OnItemClickListener.
 */
package cn.prironor.app.interfaces;

public interface SelectListener{
    void onSelect(int position);
}
