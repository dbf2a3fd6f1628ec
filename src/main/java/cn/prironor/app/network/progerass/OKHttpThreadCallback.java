package cn.prironor.app.network.progerass;

import android.os.Handler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Hands OkHttp's worker-thread results to an OKHttpUICallback on the handler's (main) thread.
 * The third onSuccess argument (callname) is the request's action, its "a" query parameter.
 * setPostFile passes false for isDownload; only text bodies are delivered.
 */
public class OKHttpThreadCallback implements Callback {
    private final Handler handler;
    private final OKHttpUICallback callback;

    public OKHttpThreadCallback(Handler handler, OKHttpUICallback callback, boolean isDownload) {
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e);
            }
        });
    }

    @Override
    public void onResponse(final Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            response.close();
            onFailure(call, new IOException("HTTP " + response.code()));
            return;
        }
        final String body = response.body().string();
        final String callname = call.request().url().queryParameter("a");
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(call, body, callname);
            }
        });
    }
}
