/*
 * Declares the Retrofit endpoints, each returning an RxJava Observable of a Gson JsonObject: a GET
 * to a caller-supplied URL, a form-encoded POST of a field map, and a JSON body POST.
 */
package cn.prironor.app.network;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Retrofit Api interface
 * <p>
 */

public interface ApiService {
    @GET
    Observable<JsonObject> get(@Url String action);

    @FormUrlEncoded
    @POST
    Observable<JsonObject> post(@Url String action, @FieldMap Map<String, Object> params);

    /**
     * The "." path resolves to the Retrofit base URL itself, so this body is posted there, marked
     * as JSON both ways.
     */
    @Headers({"Content-Type: application/json","Accept: application/json"})//需要添加头
    @POST(".")
    Observable<JsonObject> json(@Body RequestBody rb);

}
