package com.seltavik.jkehrvip.http.rx;

import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;

import java.util.Map;

import io.reactivex.Observable;

/**
 * The app's HTTP calls as Observables: one answer, or an error carrying the failed answer, which
 * RxCallback hands to onFailure.
 */
public class RxHttp {

    public static <T> Observable<T> httpPostWithToken(String url, Map<String, ?> params, Class<T> type) {
        return Observable.create(emitter -> HttpClient.getInstance().httpPostWithToken(url, params, type, new HttpCallback<T>() {
            @Override
            public void onSuccess(T data) {
                emitter.onNext(data);
                emitter.onComplete();
            }

            @Override
            public void onFailure(T data) {
                emitter.onError(new Failure(data));
            }
        }));
    }

    /** A failed answer, as an error of the Observable. */
    public static class Failure extends Exception {
        public final Object response;

        Failure(Object response) {
            this.response = response;
        }
    }
}
