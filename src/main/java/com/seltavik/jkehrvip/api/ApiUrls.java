package com.seltavik.jkehrvip.api;

/**
 * The name some presenters use for {@link com.seltavik.jkehrvip.config.ApiUrls}.
 */
public interface ApiUrls extends com.seltavik.jkehrvip.config.ApiUrls {
}
