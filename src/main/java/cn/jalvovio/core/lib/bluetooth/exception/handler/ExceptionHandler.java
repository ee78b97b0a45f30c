/*
 * Dispatches a BleException to one of five abstract callbacks, chosen by its runtime subtype, so
 * that subclasses decide how each kind of failure is reported. handleException returns the handler
 * itself, which allows chained calls.
 */
package cn.jalvovio.core.lib.bluetooth.exception.handler;

import cn.jalvovio.core.lib.bluetooth.exception.BleException;
import cn.jalvovio.core.lib.bluetooth.exception.ConnectException;
import cn.jalvovio.core.lib.bluetooth.exception.GattException;
import cn.jalvovio.core.lib.bluetooth.exception.InitiatedException;
import cn.jalvovio.core.lib.bluetooth.exception.OtherException;
import cn.jalvovio.core.lib.bluetooth.exception.TimeoutException;

public abstract class ExceptionHandler {

    /**
     * Value for Message.what that marks posted exception messages; MessageExceptionHandler tags
     * every message it sends with it.
     */
    public static final int MESSAGE_WHAT = 678;

    protected abstract void onConnectException(ConnectException e);

    protected abstract void onGattException(GattException e);

    protected abstract void onInitiatedException(InitiatedException e);

    protected abstract void onOtherException(OtherException e);

    protected abstract void onTimeoutException(TimeoutException e);

    public ExceptionHandler handleException(BleException e) {
        // A null exception is ignored, and the handler is still returned.
        if (e != null) {
            if (e instanceof ConnectException) {
                onConnectException((ConnectException) e);
            } else if (e instanceof GattException) {
                onGattException((GattException) e);
            } else if (e instanceof TimeoutException) {
                onTimeoutException((TimeoutException) e);
            } else if (e instanceof InitiatedException) {
                onInitiatedException((InitiatedException) e);
            } else {
                // Any subtype not matched by the four checks above reaches this branch and is cast
                // to OtherException.
                onOtherException((OtherException) e);
            }
        }
        return this;
    }
}
