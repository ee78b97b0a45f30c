/*
 * Stand-in for part of com.lidroid.sn, the obfuscated ORM and HTTP library that the dortano SDK
 * (com.dortano.upload) was built on. No registry reached here serves it, so this does its work for
 * those callers: SQLite storage of annotated classes and HTTP requests with callbacks.
 */
package com.lidroid.sn.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The headers and body of a request.
 */
public class f {
    final Map<String, String> headers = new LinkedHashMap<String, String>();
    Object body;

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * body is an org.apache.http entity (httpcore, which the callers bring); the request writes it
     * through its writeTo(OutputStream).
     */
    public void setBodyEntity(Object body) {
        this.body = body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Object getBodyEntity() {
        return body;
    }
}
