/*
 * Receives the bound device number, or an error code and message.
 */
package cn.jalvovio.lib.listeners;

public interface MiaoBindListener {
    void onBindDeviceSuccess(String deviceno);

    void onError(int code, String msg);
}
