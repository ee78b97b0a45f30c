/*
 * Owns one HealthConfig made with it; getHealthConfig always returns that instance, so edits to it
 * persist.
 */
package com.garmetor.wristband.bean;

import com.garmetor.wristband.HealthConfig;

/**
 * 手环的配置，含健康设置
 */
public class WristbandConfig {
    private final HealthConfig healthConfig = new HealthConfig();

    public HealthConfig getHealthConfig() {
        return healthConfig;
    }
}
