/*
 * Declares no members, so holders can use it only as a marker type.
 */
package cn.jalvovio.lib.model;

public interface DeviceListBean {
}
