package com.seltavik.jkehrvip.http;

/**
 * An answer that carries nothing but its code and message.
 */
public class HttpError extends BaseResponse<HttpError> {
}
