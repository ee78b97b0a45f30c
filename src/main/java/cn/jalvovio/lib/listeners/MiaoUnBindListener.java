/*
 * Receives the status of unbinding one device, or an error code and message.
 */
package cn.jalvovio.lib.listeners;

public interface MiaoUnBindListener {
    void onUnBindResponse(int status);

    void onError(int code, String msg);
}
