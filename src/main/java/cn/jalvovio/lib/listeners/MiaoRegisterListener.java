/*
 * Reports that registering the user succeeded, or an error code and message.
 */
package cn.jalvovio.lib.listeners;

public interface MiaoRegisterListener {
    void onSuccess();

    void onError(int code, String msg);
}
