package com.seltavik.jkehrvip.http;

/**
 * What every answer of the app's server carries: a code (200 is success) and a message. Each
 * response model extends it with its own fields, read from the same flat JSON object.
 */
public class BaseResponse<T> {
    int code;
    String message;

    public String getMessage() {
        return message;
    }
}
