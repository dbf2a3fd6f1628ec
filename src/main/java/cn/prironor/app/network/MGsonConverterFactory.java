package cn.prironor.app.network;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Turns every response body into a JsonObject. A body that is not a JSON object throws, so the
 * request ends in onError.
 */
public class MGsonConverterFactory extends Converter.Factory {

    public static MGsonConverterFactory create() {
        return new MGsonConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, JsonObject>() {
            @Override
            public JsonObject convert(ResponseBody value) throws IOException {
                try {
                    return new JsonParser().parse(value.string()).getAsJsonObject();
                } finally {
                    value.close();
                }
            }
        };
    }
}
