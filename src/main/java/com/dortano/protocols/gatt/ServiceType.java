/*
 * Enumerates three service groups, each with a fixed integer code that getCode returns: 0, 1 and 2
 * in declaration order.
 */
package com.dortano.protocols.gatt;

// 服务和特征值类型
public enum ServiceType {
  GLUCOSE(0),// 血糖相关服务
  DEVICEINFOMARTION(1),//设备信息
  TRIVIDIA_CUSTOM_SERVICE(2);// 定制的服务

  private int i;

  private ServiceType(int i) {
    this.i = i;
  }

  public int getCode() {
    return this.i;
  }
}
