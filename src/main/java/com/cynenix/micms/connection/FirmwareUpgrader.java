/*
 * Reads a file from a device over the FTDI serial link, driven by a message handler. start opens
 * the port, posts a handshake and registers this object as the single watcher. The handler reacts
 * to codes posted by FtdiConnection and by this class. An acked handshake leads to a read request.
 * A length reply creates the file and asks for data frames one at a time, which update appends
 * until totalLength bytes are written. Success and every reported error both disconnect the device
 * before calling the listener.
 */
package com.cynenix.micms.connection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cynenix.micms.R;
import com.cynenix.micms.connection.command.BleCommands;
import com.cynenix.micms.interfaces.ImportListener;
import com.cynenix.micms.interfaces.SerialWatcher;
import com.cynenix.micms.utils.ByteUtils2;
import com.cynenix.micms.utils.FileUtils;

import java.io.IOException;

public class FirmwareUpgrader implements SerialWatcher {
    /**
     * filePath and filePrefix are static, so setter values persist and build the file name on each
     * length reply.
     */
    private static String filePath;
    private ImportListener listener;
    private static String filePrefix;
    private String fileName;
    private Context context;
    /**
     * Last frame written to the device; the 4002 branch writes it again, so each write path stores
     * its frame here first.
     */
    private byte[] pendingFrame = null;
    /**
     * Resends since the last good reply; cleared by any ack, length reply, data frame or 9002.
     */
    private int retryCount = 0;
    private int totalLength = 0;
    private int writtenLength = 0;
    /**
     * cancelled becomes true only in reportSuccess, so late timeout, write, port and file errors
     * are then ignored; start and reportError set it back to false.
     */
    private boolean connected = false, cancelled = false;
    private static volatile FirmwareUpgrader instance;

    private FirmwareUpgrader(Context context) {
        this.context = context;
    }


    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that first
     * creates the singleton, while FtdiConnection posts to it from timer threads.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9001:
                    if (!cancelled) {
                        reportError(context.getString(R.string.sp_error_time_out));
                    }
                    break;
                // A partial frame stalled for 300 ms; the counter is cleared first so the resend
                // request gets its own three attempts.
                case 9002:
                    retryCount = 0;
                    pendingFrame = BleCommands.RESEND_COMMAND;
                    sendToHandler(4002, 0, null);
                    break;
                // Checksum failure; the counter is not cleared, so repeated bad frames share the
                // same three attempts.
                case 9003:
                    pendingFrame = BleCommands.RESEND_COMMAND;
                    sendToHandler(4002, -1, null);
                    break;
                case 4002:
                    // 最多重发三次
                    if (3 > retryCount) {
                        FtdiConnection.getInstance().write(pendingFrame);
                        retryCount++;
                    } else {
                        reportError(context.getString(R.string.sp_error_device_acho));
                    }
                    break;
                case 4004:
                    retryCount = 0;
                    byte[] data = (byte[]) msg.obj;
                    totalLength = ByteUtils2.bytes2Int(data);
                    if (totalLength > 0) {
                        writtenLength = 0;
                        // arg1 is the response type in force, so the suffix follows the request
                        // this reply answers.
                        fileName = filePrefix + FileUtils.getFileNameSuf(msg.arg1);
                        try {
                            FileUtils.createFile(filePath, fileName);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            reportError(ex.getMessage());
                            // Leaving the branch skips the data request, as there is no file to
                            // append to.
                            break;
                        }
                        pendingFrame = BleCommands.NEXT_DATA_COMMAND;
                        FtdiConnection.getInstance().write(pendingFrame);
                    } else {
                        // A zero or negative length is handled like an ack of the same type.
                        sendToHandler(4003, msg.arg1, null);
                    }
                    break;
                case 4003:
                    retryCount = 0;
                    if (msg.arg1 == 4007) {
                        // Handshake acked: send the read request and tag the following replies as
                        // 4008.
                        sendToHandler(4006, 4008, BleCommands.READ_REQUEST_COMMAND);
                    } else if (msg.arg1 == 4008 || msg.arg1 == 4009) {
                        reportSuccess();
                    }
                    break;
                case 4005:
                    pendingFrame = BleCommands.READ_FINISH_COMMAND;
                    FtdiConnection.getInstance().write(pendingFrame);
                    break;
                case 4006:
                    if (connected) {
                        pendingFrame = (byte[]) msg.obj;
                        // The type is set before the write so the reply is posted with it as arg1.
                        FtdiConnection.getInstance().setMResponseType(msg.arg1);
                        FtdiConnection.getInstance().write(pendingFrame);
                    } else {
                        reportError(context.getString(R.string.device_serial_port_connect_fail));
                    }
                    break;
                case 4010:
                    if (!cancelled) {
                        reportError(context.getString(R.string.sp_error_write));
                    }
                    break;
                case 4001:
                    if (!cancelled) {
                        reportError(context.getString(R.string.sp_error_open_port));
                    }
                    break;

                case 4011:
                    if (!cancelled) {
                        reportError((String) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Queues instead of running inline, so work from the timer thread moves to the handler thread.
     */
    private void sendToHandler(int what, int arg1, Object msg) {
        Message message = handler.obtainMessage();
        message.what = what;
        message.arg1 = arg1;
        message.obj = msg;
        handler.sendMessage(message);
    }

    private void reportError(String errString) {
        cancelled = false;
        resetTransfer();
        listener.result(cancelled, errString);
    }

    private void reportSuccess() {
        cancelled = true;
        resetTransfer();
        listener.result(cancelled, "");
    }

    private void resetTransfer() {
        retryCount = 0;
        disconnectDevice();
    }

    /**
     * removeWatcher must come first because disConnect drops the FtdiConnection singleton.
     */
    private void disconnectDevice() {
        if (FtdiConnection.getInstance() != null) {
            FtdiConnection.getInstance().removeWatcher(this);
            FtdiConnection.getInstance().disConnect();
        }
    }

    /**
     * Only the first call's context is kept.
     */
    public static FirmwareUpgrader getInstance(Context context) {
        if (instance == null) {
            synchronized (FirmwareUpgrader.class) {
                if (null == instance) {
                    instance = new FirmwareUpgrader(context);
                }
            }
        }
        return instance;
    }

    public FirmwareUpgrader setFilePath(String filePath) {
        FirmwareUpgrader.filePath = filePath;
        return instance;
    }

    public FirmwareUpgrader setImportListener(ImportListener listener) {
        this.listener = listener;
        return instance;
    }

    public FirmwareUpgrader setPreFileName(String filePrefix) {
        FirmwareUpgrader.filePrefix = filePrefix;
        return instance;
    }

    /**
     * Setters must run first: listener is used without a null check, and the path and prefix build
     * the file.
     */
    public void start() {
        cancelled = false;
        connected = false;
        FtdiConnection con = FtdiConnection.getInstance().init(context, handler);
        if (con.connect()) {
            connected = true;
            con.startCOMListener();
            // Posted instead of written so the 4006 branch sets response type 4007 before the
            // write.
            sendToHandler(4006, 4007, BleCommands.HANDSHAKE_COMMAND);
            con.addWatcher(this);
        } else {
            listener.result(cancelled, context.getString(R.string.sp_error_open_port));
        }
    }

    @Override
    public void update(byte[] data) {
        retryCount = 0;
        try {
            FileUtils.writeFile(data, filePath, fileName);
            writtenLength += data.length;
            listener.progress(writtenLength, totalLength);
            if (writtenLength < totalLength) {
                pendingFrame = BleCommands.NEXT_DATA_COMMAND;
                FtdiConnection.getInstance().write(pendingFrame);
            } else {
                sendToHandler(4005, 0, null);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            sendToHandler(4011, 0, ex.getMessage());
        }
    }
}
