/*
 * Single-method callback with no arguments, implemented to signal completion.
 */
package cn.prironor.app.interfaces;

public interface ComplateListener {
    void onComplate();
}
