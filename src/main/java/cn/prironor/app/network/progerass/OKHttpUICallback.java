/*
 * Abstract upload callback handed to RetrofitHelper.setPostFile; subclasses receive progress, an
 * IOException on failure, or the response text and a call name.
 */
package cn.prironor.app.network.progerass;

import java.io.IOException;

import okhttp3.Call;

/**
 * <p>
 * 封装的UI回调
 * <p>
 */
public abstract class OKHttpUICallback {
    public abstract void onProgress(long total, long current, boolean done);

    /**
     * 主要是封装成这个，当调用 onError  进行处理
     */
    public abstract void onError(final Call call, final IOException e);

    /**
     * 返回结果，调用这个方法
     */
    public abstract void onSuccess(final Call call, final String response, String callname);
}
