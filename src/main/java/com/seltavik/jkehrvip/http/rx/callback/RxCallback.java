package com.seltavik.jkehrvip.http.rx.callback;

import com.seltavik.jkehrvip.http.rx.RxHttp;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An Observer of an RxHttp call: onStart when it is sent, then onSuccess with the answer or
 * onFailure with the failed answer.
 */
public abstract class RxCallback<T> implements Observer<T> {

    public abstract void onStart();

    public abstract void onSuccess(T data);

    public abstract void onFailure(T data);

    @Override
    public void onSubscribe(Disposable d) {
        onStart();
    }

    @Override
    public void onNext(T data) {
        onSuccess(data);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onError(Throwable e) {
        onFailure((T) ((RxHttp.Failure) e).response);
    }

    @Override
    public void onComplete() {
    }
}
