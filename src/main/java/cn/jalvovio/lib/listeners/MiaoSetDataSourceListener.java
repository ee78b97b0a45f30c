/*
 * Receives the status of setting a data source, or an error code and message.
 */
package cn.jalvovio.lib.listeners;

public interface MiaoSetDataSourceListener {
    void onSetDataSourceResult(int status);

    void onError(int code, String msg);
}
