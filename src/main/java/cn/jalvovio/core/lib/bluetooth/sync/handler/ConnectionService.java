package cn.jalvovio.core.lib.bluetooth.sync.handler;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Serial link (SPP, RFCOMM) to a classic Bluetooth device. connect opens the socket on a thread
 * of its own; once it is up, every chunk read from the device goes to the parser together with the
 * socket's output stream for the answers. States: 0 none, 1 listen (started, no link),
 * 2 connecting, 3 connected.
 */
public class ConnectionService {

    private static final String TAG = "ConnectionService";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static final int STATE_NONE = 0;
    private static final int STATE_LISTEN = 1;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;

    /**
     * onBleConnected when the link is up; onBleDisConnected when connecting fails or the link is
     * lost (not after stop()).
     */
    public interface ConnectionListener {
        void onBleConnected();

        void onBleDisConnected();
    }

    private final ProtocolParser parser;
    private int state = STATE_NONE;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;

    public ConnectionService(Context context, ProtocolParser parser) {
        this.parser = parser;
    }

    public synchronized int getState() {
        return state;
    }

    /**
     * Drops any link and waits for connect.
     */
    public synchronized void start() {
        cancelThreads();
        state = STATE_LISTEN;
    }

    /**
     * Drops any link; the listener is not told.
     */
    public synchronized void stop() {
        cancelThreads();
        state = STATE_NONE;
    }

    public synchronized void connect(BluetoothDevice device, ConnectionListener listener) {
        cancelThreads();
        state = STATE_CONNECTING;
        connectThread = new ConnectThread(device, listener);
        connectThread.start();
    }

    private void cancelThreads() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
    }

    private synchronized ConnectedThread connected(ConnectThread from, BluetoothSocket socket,
            ConnectionListener listener) throws IOException {
        if (connectThread != from) {
            return null;
        }
        connectThread = null;
        connectedThread = new ConnectedThread(socket, listener);
        state = STATE_CONNECTED;
        return connectedThread;
    }

    /**
     * A failure of the current attempt or link; threads that were cancelled report nothing.
     */
    private void lost(Thread from, ConnectionListener listener) {
        synchronized (this) {
            if (connectThread != from && connectedThread != from) {
                return;
            }
            connectThread = null;
            connectedThread = null;
            state = STATE_LISTEN;
        }
        listener.onBleDisConnected();
    }

    private static void close(BluetoothSocket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            Logger.e(TAG, "close failed", e);
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice device;
        private final ConnectionListener listener;
        private volatile BluetoothSocket socket;

        ConnectThread(BluetoothDevice device, ConnectionListener listener) {
            this.device = device;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                socket.connect();
                ConnectedThread reader = connected(this, socket, listener);
                if (reader != null) {
                    // The listener hands the driver its data callback before the first read.
                    listener.onBleConnected();
                    reader.start();
                } else {
                    close(socket);
                }
            } catch (IOException e) {
                Logger.e(TAG, "connect failed", e);
                if (socket != null) {
                    close(socket);
                }
                lost(this, listener);
            }
        }

        void cancel() {
            if (socket != null) {
                close(socket);
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;
        private final ConnectionListener listener;

        ConnectedThread(BluetoothSocket socket, ConnectionListener listener) {
            this.socket = socket;
            this.listener = listener;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            try {
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                int len;
                while ((len = in.read(buffer)) != -1) {
                    parser.parse(Arrays.copyOf(buffer, len), len, out);
                }
            } catch (IOException e) {
                Logger.e(TAG, "link lost", e);
            }
            close(socket);
            lost(this, listener);
        }

        void cancel() {
            close(socket);
        }
    }
}
