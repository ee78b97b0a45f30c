package com.pelrerex.sdk.domain;

import java.io.Serializable;

/**
 * 数据实体基类
 */
public class BaseBean implements Serializable {
}
