/*
 * Receives a request's outcome, split by the reply's state field as RetrofitHelper reads it.
 */
package cn.prironor.app.network;

public interface HttpCallback {
    void onError(Throwable e);
    void onSuccess(String json);
    void login(String json);
    void bindPhone(String json);
}
