package com.pelrerex.sdk.domain;

/**
 * 设备实体
 */
public class Device extends BaseBean {
}
