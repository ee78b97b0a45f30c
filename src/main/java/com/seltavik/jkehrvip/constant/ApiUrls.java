package com.seltavik.jkehrvip.constant;

/**
 * The name LoginPresenter uses for {@link com.seltavik.jkehrvip.config.ApiUrls}.
 */
public interface ApiUrls extends com.seltavik.jkehrvip.config.ApiUrls {
}
