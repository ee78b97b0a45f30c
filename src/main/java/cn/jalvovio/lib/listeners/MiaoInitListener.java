/*
 * Reports that initialisation succeeded, or an error code and message.
 */
package cn.jalvovio.lib.listeners;

public interface MiaoInitListener {
    void onSuccess();

    void onError(int code, String msg);
}
