/*
 * Turns each kind of BLE exception into an Android Message that carries the exception's
 * description string, and posts it to the supplied Handler. The Handler's thread receives it
 * there. All five callbacks share sendDescription, which sets what to MESSAGE_WHAT so the receiver
 * can tell these messages apart from its other traffic.
 */
package cn.jalvovio.core.lib.bluetooth.exception.handler;

import android.os.Handler;
import android.os.Message;

import cn.jalvovio.core.lib.bluetooth.exception.ConnectException;
import cn.jalvovio.core.lib.bluetooth.exception.GattException;
import cn.jalvovio.core.lib.bluetooth.exception.InitiatedException;
import cn.jalvovio.core.lib.bluetooth.exception.OtherException;
import cn.jalvovio.core.lib.bluetooth.exception.TimeoutException;

public class MessageExceptionHandler extends ExceptionHandler {

    private Handler handler;

    public MessageExceptionHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * The handler given to the constructor must be non-null here. The description string is
     * delivered as the message's obj field.
     */
    private void sendDescription(String description) {
        Message message = new Message();
        message.what = MESSAGE_WHAT;
        message.obj = description;
        handler.sendMessage(message);
    }

    @Override
    protected void onConnectException(ConnectException e) {
        sendDescription(e.getDescription());
    }

    @Override
    protected void onGattException(GattException e) {
        sendDescription(e.getDescription());
    }

    @Override
    protected void onInitiatedException(InitiatedException e) {
        sendDescription(e.getDescription());
    }

    @Override
    protected void onOtherException(OtherException e) {
        sendDescription(e.getDescription());
    }

    @Override
    protected void onTimeoutException(TimeoutException e) {
        sendDescription(e.getDescription());
    }
}
