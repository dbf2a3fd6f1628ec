/*
 * Single-method callback that hands one text string to its implementer.
 */
package cn.prironor.app.interfaces;

public interface InputListener {
    void str(String text);
}
