/*
 * Stand-in for part of com.lidroid.sn, the obfuscated ORM and HTTP library that the dortano SDK
 * (com.dortano.upload) was built on. No registry reached here serves it, so this does its work for
 * those callers: SQLite storage of annotated classes and HTTP requests with callbacks.
 */
package com.lidroid.sn.http.client;

public class HttpRequest {
    public enum HttpMethod {
        POST
    }
}
