/*
 * Sends the app's HTTP requests and routes each JSON reply by its "state" field. getRequest and
 * post build a token-bearing URL and run it through a Retrofit ApiService on an IO thread. On the
 * main thread they pass the reply to jsonInfo, which dispatches to the per-request HttpCallback
 * and the optional shared listener. setPostFile instead builds a multipart upload with plain
 * OkHttp and reports through an OKHttpUICallback and the main-looper handler. One OkHttpClient,
 * built in the static initializer, backs every Retrofit call.
 */
package cn.prironor.app.network;

import android.annotation.TargetApi;
import android.os.Handler;
import android.os.Looper;

import cn.prironor.app.audio.player.MessageEvent;
import cn.prironor.app.bace.BaseActivity;
import cn.prironor.app.config.Constants;
import cn.prironor.app.dialog.StartLoginDialog;
import cn.prironor.app.network.progerass.OKHttpThreadCallback;
import cn.prironor.app.network.progerass.OKHttpUICallback;
import cn.prironor.app.network.progerass.ProgressBody;
import cn.prironor.app.utils.GsonUtils;
import cn.prironor.app.utils.LogUtils;
import cn.prironor.app.utils.SpUserInfo;
import cn.prironor.app.utils.ToastUtils;

import com.google.gson.JsonObject;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.LogUtil;

import retrofit2.Retrofit;

/**
 * ApiService = Retrofit.create(ApiService.class);
 * <p>
 * progress, 上传 回调
 * json 回调
 */

public class RetrofitHelper {
    /**
     * One helper per process; its listener and mContext apply to every request.
     */
    private static RetrofitHelper helper;
    /**
     * Bound to the main looper and handed to the upload body and its OkHttp callback.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Built once by initOkHttpClient and shared by every ApiService this class creates.
     */
    private static OkHttpClient mOkHttpClient;
    /**
     * Activity passed to StartLoginDialog when a reply has state "login"; callers must set it, as
     * nothing here does.
     */
    public BaseActivity mContext;
    /**
     * Receives login, error and bind_phone replies in addition to each request's own callback; it
     * never receives "normal" replies.
     */
    private HttpCallback listener;

    static {
        initOkHttpClient();
    }

    /**
     * Creates the shared helper on the first call and returns the same one afterwards.
     */
    public static RetrofitHelper getInstance() {
        if (helper == null)
            helper = new RetrofitHelper();
        return helper;
    }


    /**
     * Builds a new Retrofit and ApiService on each call but reuses the shared OkHttpClient;
     * relative URLs resolve against Constants.BASE_URL.
     */
    private ApiService apiService() {
        return new Retrofit.Builder().baseUrl(Constants.BASE_URL)
                .client(mOkHttpClient)
                .addConverterFactory(MGsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(ApiService.class);
    }

    public void getRequest(String action, final HttpCallback callback) {
        String access_token = SpUserInfo.getToken();
        // The token is joined with "&", so BASE_ACTION plus action must already end inside a query
        // string.
        String url = Constants.BASE_ACTION + action + "&access_token=" + access_token;
        // The request runs on an IO thread, while onNext and onError run on the main thread, so
        // callbacks may touch views.
        apiService().get(url)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(JsonObject value) {
                        System.out.println("====----sssssss----" + value);
                        // Every reply goes through jsonInfo; a reply whose state is not one of the
                        // four handled there reaches no callback.
                        jsonInfo(value.toString(), callback);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport and parse failures reach only this callback, not listener.
                        callback.onError(e);
                        System.out.println("====----Throwable----" + e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Follows the same flow as getRequest, but sends map as a form-encoded POST body.
     */
    public void post(String action, Map<String, Object> map, final HttpCallback callback) {
        String access_token = SpUserInfo.getToken();
        String url = Constants.BASE_ACTION + action + "&access_token=" + access_token;
        // These two actions are sent with no access_token parameter at all.
        if (action.equals("sms_send_code") || action.equals("login_fast_sms")) {
            url = Constants.BASE_ACTION + action;
        }
        // the access token is kept out of the log
        LogUtils.d("url===" + action + "===" + map.toString());
        apiService().post(url, map)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonObject o) {
                        String json = o.toString();
                        jsonInfo(json, callback);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        LogUtil.e("--------this isSelectedIndex get method");
                    }
                });
    }

    /**
     * 上传文件，注意参数固定
     */
    @TargetApi(19)
    public void setPostFile(String action, Map<String, Object> hashMap, String url_file, String fill_name, final OKHttpUICallback callback) {
        String access_token = SpUserInfo.getToken();
        // The URL is absolute here, with BASE_URL prepended, because this request bypasses
        // Retrofit and its base URL.
        String url = Constants.BASE_URL + Constants.BASE_ACTION + action + "&access_token=" + access_token;
        // the access token is kept out of the log
        LogUtils.d("url=======" + action + "-----" + hashMap.toString() + "--" + url_file + "---" + fill_name);

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        for (String key : hashMap.keySet()) {
            // Every map value must be a non-null String: a null throws NullPointerException and
            // another type throws ClassCastException, both before anything is sent.
            builder.addFormDataPart(key, (String) Objects.requireNonNull(hashMap.get(key)));
        }

        File file = new File(url_file); // 生成文件
        // The file goes under the form field fill_name with its own name as the filename.
        builder.addFormDataPart(fill_name, file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder().url(url).post(new ProgressBody.ProgressRequestBody(requestBody, callback, handler)).build();
        OkHttpClient uploadClient = new OkHttpClient();
        // A separate client without the logging interceptor and with a 20-second read timeout; its
        // other timeouts stay at OkHttp's defaults.
        uploadClient = uploadClient.newBuilder().readTimeout(20000, TimeUnit.MILLISECONDS).build();
        Call call = uploadClient.newCall(request);
        // enqueue returns at once; OKHttpThreadCallback receives the result on an OkHttp
        // dispatcher thread, together with the main-looper handler.
        call.enqueue(new OKHttpThreadCallback(handler, callback, false));
    }


    /**
     * 获取json的状态，有没有登录，token 有没有过期
     */
    private void jsonInfo(String json, HttpCallback callback) {
        System.out.println("-----============" + json);
        try {
            // A missing state becomes "" so the switch never sees null. If the lookup or the
            // String cast throws, the outer catch prints it and no callback runs.
            String state = (String) GsonUtils.get(json, "state");
            if (state == null)
                state = "";
            switch (state) {
                case "normal":
                    try {
                        // An exception thrown inside onSuccess is printed here, so it never turns
                        // into an onError call.
                        callback.onSuccess(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case "login":
                    try {
                        // Any exception from opening the dialog is swallowed so that both login
                        // callbacks below still run.
                        StartLoginDialog.startLogin(mContext);
                    } catch (Exception e) {

                    }
                    // listener is notified before the per-request callback here, but after it for
                    // error and bind_phone.
                    if (listener != null)
                        listener.login(json);
                    callback.login(json);
                    break;
                case "error":
                    // The whole reply text becomes the Throwable's message, so onError receivers
                    // can read the server's reply from it.
                    Throwable throwable = new Throwable(json);
                    callback.onError(throwable);
                    if (listener != null)
                        listener.onError(throwable);
                    break;

                case "bind_phone": {
                    // Shows the reply's title, then informs the callback, the listener and
                    // EventBus subscribers with the message "bind_phone".
                    ToastUtils.showToast((String) GsonUtils.get(json, "title"));
                    callback.bindPhone(json);
                    if (listener != null)
                        listener.bindPhone(json);
                    MessageEvent event = new MessageEvent();
                    event.setMessage("bind_phone");
                    EventBus.getDefault().post(event);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called from the static block; the double null check under the class lock makes any later
     * call build nothing.
     */
    private static void initOkHttpClient() {
        // The logger discards every line, so the BODY level only makes the interceptor read bodies
        // and prints nothing.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
            }
        });
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        if (mOkHttpClient == null) {
            synchronized (RetrofitHelper.class) {
                if (mOkHttpClient == null) {
                    // Connecting may take up to 30 seconds, and reads and writes may each take up
                    // to 20 seconds; failed connections are retried.
                    OkHttpClient.Builder builder = new OkHttpClient.Builder()
                            .addInterceptor(interceptor)
                            .retryOnConnectionFailure(true)

                            .connectTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(20, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS);
                    mOkHttpClient = builder.build();
                }
            }
        }
    }

    /**
     * Replaces any previous listener; passing null stops the shared notifications, since jsonInfo
     * checks for null.
     */
    public void setListener(HttpCallback callback) {
        listener = callback;
    }
}
