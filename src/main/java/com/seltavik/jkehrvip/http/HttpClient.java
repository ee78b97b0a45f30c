/*
 * Sends the app's requests through one shared OkHttp client and turns each answer into a callback.
 * The public calls build a Request (query string, JSON body or multipart form, optionally with the
 * stored token), take the response class from the callback's type argument or an explicit Class,
 * and hand both to send. send parses the body with Gson, and deliver posts onSuccess or onFailure
 * to the main looper. Response classes must extend BaseResponse and have a public no-argument
 * constructor, since failures are built by reflection.
 */
package com.seltavik.jkehrvip.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.seltavik.jkehrvip.utils.PreferenceUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's HTTP client. GET sends its parameters in the query string, POST as a JSON body (or as
 * a multipart form when files go with them); the calls "WithToken" carry the stored login token in
 * the header "token". The flat JSON answer is parsed into the callback's type; it succeeds when
 * its code is 200. Callbacks run on the main thread.
 */
public class HttpClient {
    private static final int SUCCESS = 200;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Created on first use and then shared by every caller.
     */
    private static HttpClient instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();
    /**
     * Callbacks are posted through this handler because OkHttp runs enqueued callbacks on its own
     * threads.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public <T> void httpGet(String url, Map<String, ?> params, HttpCallback<T> callback) {
        send(get(url, params).build(), typeOf(callback), callback);
    }

    public <T> void httpGetWithToken(String url, Map<String, ?> params, HttpCallback<T> callback) {
        send(withToken(get(url, params)).build(), typeOf(callback), callback);
    }

    public <T> void httpPostWithToken(String url, Map<String, ?> params, HttpCallback<T> callback) {
        send(postWithToken(url, params), typeOf(callback), callback);
    }

    /** A multipart form: a File or a List of Files goes as file parts of the given type. */
    public <T> void httpPostFilesWithParams(String url, Map<String, ?> params, String mimeType, HttpCallback<T> callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Each entry becomes form parts: a File gives one file part, a List gives one file part
        // per element under the same key, and anything else is sent as its text, with null sent as
        // "null".
        for (Map.Entry<String, ?> param : params.entrySet()) {
            if (param.getValue() instanceof File) {
                addFile(body, param.getKey(), (File) param.getValue(), mimeType);
            } else if (param.getValue() instanceof List) {
                for (Object file : (List<?>) param.getValue()) {
                    // Every element of a List value must be a File; any other element fails the
                    // cast.
                    addFile(body, param.getKey(), (File) file, mimeType);
                }
            } else {
                body.addFormDataPart(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        send(withToken(new Request.Builder().url(url).post(body.build())).build(), typeOf(callback), callback);
    }

    /** A POST whose answer is parsed into the given class, for RxHttp. */
    public <T> void httpPostWithToken(String url, Map<String, ?> params, Class<T> type, HttpCallback<T> callback) {
        send(postWithToken(url, params), type, callback);
    }

    private Request postWithToken(String url, Map<String, ?> params) {
        return withToken(new Request.Builder().url(url).post(RequestBody.create(JSON, gson.toJson(params)))).build();
    }

    private static void addFile(MultipartBody.Builder body, String name, File file, String mimeType) {
        body.addFormDataPart(name, file.getName(), RequestBody.create(MediaType.parse(mimeType), file));
    }

    private static Request.Builder get(String url, Map<String, ?> params) {
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> param : params.entrySet()) {
                // Values go through String.valueOf, so null is sent as the text "null"; a null map
                // sends the bare URL.
                builder.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        return new Request.Builder().url(builder.build());
    }

    private static Request.Builder withToken(Request.Builder request) {
        // With no stored token the header is still sent, holding the empty default.
        String token = PreferenceUtils.getInstance().getString("token", "");
        return request.header("token", token);
    }

    /** The type the callback names as T; BaseResponse where it names none. */
    private static Type typeOf(HttpCallback<?> callback) {
        // Only a class that implements HttpCallback<X> directly carries X here. For example, new
        // HttpCallback<LoginResult>() {...} yields LoginResult, while a class that inherits
        // HttpCallback from a superclass or implements it raw finds nothing and falls back to
        // BaseResponse.
        for (Type type : callback.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == HttpCallback.class) {
                Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                // A generic argument such as Wrapper<X> yields the raw Wrapper class, because
                // failure needs a plain Class to instantiate.
                return argument instanceof ParameterizedType ? ((ParameterizedType) argument).getRawType() : argument;
            }
        }
        return BaseResponse.class;
    }

    private <T> void send(Request request, Type type, HttpCallback<T> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, failure(type, "网络连接失败，请稍后重试"), false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An empty or missing body parses to null. Like a body of the wrong shape, it then
                // takes the failure path below, with the HTTP status in the message.
                String body = response.body() == null ? "" : response.body().string();
                T data;
                try {
                    data = gson.fromJson(body, type);
                } catch (RuntimeException e) {
                    data = null;
                }
                if (!(data instanceof BaseResponse)) {
                    deliver(callback, failure(type, "服务器异常(" + response.code() + ")"), false);
                } else {
                    // Success is decided by the code field in the JSON, not by the HTTP status:
                    // {"code":401,"message":"expired"} sent with HTTP 200 goes to onFailure with
                    // that parsed object.
                    deliver(callback, data, ((BaseResponse<?>) data).code == SUCCESS);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T failure(Type type, String message) {
        try {
            // The type must be a concrete BaseResponse subclass with a public no-argument
            // constructor. Otherwise this throws on the OkHttp thread and no callback runs.
            BaseResponse<?> data = (BaseResponse<?>) ((Class<?>) type).newInstance();
            data.message = message;
            return (T) data;
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("Response types need a public no-argument constructor", e);
        }
    }

    /**
     * Both outcomes pass through here, so callbacks always run on the main thread.
     */
    private <T> void deliver(HttpCallback<T> callback, T data, boolean success) {
        mainHandler.post(() -> {
            if (success) {
                callback.onSuccess(data);
            } else {
                callback.onFailure(data);
            }
        });
    }
}
