/*
 * Stand-in for part of com.lidroid.sn, the obfuscated ORM and HTTP library that the dortano SDK
 * (com.dortano.upload) was built on. No registry reached here serves it, so this does its work for
 * those callers: SQLite storage of annotated classes and HTTP requests with callbacks.
 */
package com.lidroid.sn.http.a;

import com.lidroid.sn.exception.HttpException;
import com.lidroid.sn.http.h;

/**
 * The outcome of a request, delivered on the main thread.
 */
public abstract class d<T> {
    public abstract void onSuccess(h<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
