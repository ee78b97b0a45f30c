package com.landicorp.android.landibandb3sdk.services;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Binds the device service and sends it requests. sendMessage blocks until the service answers (or
 * REPLY_TIMEOUT passes), so it must not run on the service's own thread; replies arrive on a
 * thread of this helper.
 */
public class DeviceServiceHelper {

    public interface ConnectCallback {
        void onConnected();

        void onFailed();
    }

    private static final long REPLY_TIMEOUT = 30000;

    private final Context context;
    private final Class<? extends Service> serviceClass;
    private final Looper replyLooper;
    private volatile Messenger service;

    public DeviceServiceHelper(Context context, Class<? extends Service> serviceClass) {
        this.context = context;
        this.serviceClass = serviceClass;
        HandlerThread thread = new HandlerThread("DeviceServiceReplies");
        thread.start();
        replyLooper = thread.getLooper();
    }

    /**
     * Binds the service if it is not bound yet; the callback hears when it can take requests.
     */
    public void connect(final ConnectCallback callback) {
        if (service != null) {
            callback.onConnected();
            return;
        }
        boolean bound = context.bindService(new Intent(context, serviceClass), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = new Messenger(binder);
                callback.onConnected();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        }, Context.BIND_AUTO_CREATE);
        if (!bound) {
            callback.onFailed();
        }
    }

    /**
     * Sends the request and waits for the reply; null when the service is not bound or does not
     * answer.
     */
    public synchronized Message sendMessage(Message request) {
        Messenger target = service;
        if (target == null) {
            return null;
        }
        LinkedBlockingQueue<Message> pending = new LinkedBlockingQueue<Message>();
        request.replyTo = newReplyMessenger(pending);
        try {
            target.send(request);
            return pending.poll(REPLY_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (RemoteException | InterruptedException e) {
            return null;
        }
    }

    private Messenger newReplyMessenger(final LinkedBlockingQueue<Message> queue) {
        return new Messenger(new Handler(replyLooper) {
            @Override
            public void handleMessage(Message msg) {
                Message copy = Message.obtain();
                copy.copyFrom(msg);
                queue.offer(copy);
            }
        });
    }
}
