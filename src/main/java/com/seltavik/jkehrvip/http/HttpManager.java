package com.seltavik.jkehrvip.http;

/**
 * The name some presenters use for {@link HttpClient}.
 */
public class HttpManager extends HttpClient {
}
