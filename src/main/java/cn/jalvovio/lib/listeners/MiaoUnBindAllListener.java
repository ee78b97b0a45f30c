/*
 * Receives the status of unbinding all devices, or an error code and message.
 */
package cn.jalvovio.lib.listeners;

public interface MiaoUnBindAllListener {
    void onUnBindResponse(int status);

    void onError(int code, String msg);
}
