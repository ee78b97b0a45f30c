/*
 * Runs a modal dialog that opens a serial connection, steps through a command handshake, then
 * pulls a file in chunks into a local file while showing progress. Every step is a message posted
 * to messageHandler. show() connects on an io thread and posts the first command. Each
 * acknowledgement sends the next command. A size message creates the file and asks for data.
 * update() appends each chunk and asks for more until fileSize is reached. createDialog must run
 * before show() or the setCustom methods, because it fills the static views and paths they use.
 * importResult() reports the outcome once the dialog closes.
 */
package com.cynenix.micms.transfer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cynenix.micms.R;
import com.cynenix.micms.connection.FtdiConnection;
import com.cynenix.micms.connection.command.BleCommands;
import com.cynenix.micms.watcher.SerialWatcher;
import com.cynenix.micms.util.ByteUtils2;
import com.cynenix.micms.util.FileUtils;
import com.cynenix.micms.util.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.io.IOException;
import java.math.BigDecimal;

public class FileTransferDialog extends Dialog implements SerialWatcher {
    /**
     * These are static, so every instance shares the views, folder and prefix set by the most
     * recent createDialog call.
     */
    private static FileTransferDialog instance;
    private static ProgressBar progressBar;
    private static TextView percentText;
    private static TextView titleText;
    private static TextView maxText;
    private static String folderPath;
    private static String filePrefix;
    private Context context;
    private String fileName;
    private FtdiConnection serial = null;
    /**
     * Holds the last command written, so the retry case can write the same bytes again.
     */
    byte[] command = null;
    /**
     * Counts resends of command. It is cleared to zero whenever data, a size or an acknowledgement
     * arrives, and when the dialog closes.
     */
    int retryCount = 0;
    /**
     * Taken from the size message and compared with receivedSize to decide when to stop requesting
     * data.
     */
    private int fileSize = 0;
    private int receivedSize = 0;
    private boolean connected = false;
    /**
     * Becomes true only when the final handshake step is acknowledged. Error cases check it, so a
     * late error cannot undo a finished import.
     */
    private boolean importSucceeded = false;

    public FileTransferDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Handler() with no looper argument binds to the looper of the thread that builds the dialog,
     * so handleMessage and the state it changes run on that thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 4001:
                    if (!importSucceeded) {
                        Toast.makeText(context, context.getString(R.string.sp_error_open_port), Toast.LENGTH_SHORT).show();
                        failImport();
                    }
                    break;
                case 9001:
                    if (!importSucceeded) {
                        failImport();
                    }
                    break;
                case 4010:
                    if (!importSucceeded) {
                        Toast.makeText(context, context.getString(R.string.sp_error_write), Toast.LENGTH_SHORT).show();
                        failImport();
                    }
                    break;
                // Writes command again while retryCount is below three. With retries 0, 1 and 2 it
                // writes; the fourth request finds 3 and fails the import.
                case 4002:
                    if (3 > retryCount) {
                        serial.write(command);
                        retryCount++;
                    } else
                        failImport();
                    break;
                case 4003:
                    retryCount = 0;
                    // handshake: each acknowledged step sends the next command
                    if (msg.arg1 == 4007) {
                        FileTransferDialog.this.sendMessage(4006, 4008, BleCommands.BUILD_CONNECTION);
                    }
                    else if (msg.arg1 == 4008) {
                        FileTransferDialog.this.sendMessage(4006, 4009, BleCommands.FT_RUN);
                    } else if (msg.arg1 == 4009) {
                        completeImport();
                    }
                    break;
                // Sets the expected response type before writing, so the reply comes back as an
                // acknowledgement carrying that type in arg1. connected is set in show() before
                // the first command is posted.
                case 4006:
                    if (connected) {
                        command = (byte[]) msg.obj;
                        serial.setMResponseType(msg.arg1);
                        serial.write(command);
                    } else {
                        Toast.makeText(context, context.getString(R.string.device_serial_port_connect_fail), Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                    break;
                // arg1 is used twice here: as the file-type flag for the file name suffix and,
                // when the size is zero, as the response type passed on.
                case 4004:
                    retryCount = 0;
                    byte[] sizeArray = (byte[]) msg.obj;
                    fileSize = ByteUtils2.bytes2Int(sizeArray);
                    if (fileSize > 0) {
                        receivedSize = 0;
                        // The view updates and name building run on the main thread. File creation
                        // and the first data request then move to a computation thread. A creation
                        // failure posts 9001, which fails the import.
                        Observable.just(msg.arg1)
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .map(new Function<Integer, String>() {
                                    @Override
                                    public String apply(Integer fileFlag) {
                                        setCustomMax(fileSize);
                                        setCustomProgress(receivedSize);
                                        fileName = filePrefix + FileUtils.getFileNameSuf(fileFlag);
                                        return fileName;
                                    }
                                })
                                .observeOn(Schedulers.computation())
                                .subscribe(new Consumer<String>() {
                                    @Override
                                    public void accept(String s) {
                                        try {
                                            FileUtils.createFile(folderPath, fileName);
                                            command = BleCommands.FT_GET_DATA;
                                            serial.write(command);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            FileTransferDialog.this.sendMessage(9001, 0, null);
                                        }
                                    }
                                });
                    } else {
                        // A zero or negative size skips the download and is treated as an
                        // acknowledgement. For example, a size message with arg1 4009 and size 0
                        // completes the import.
                        FileTransferDialog.this.sendMessage(4003, msg.arg1, null);
                    }
                    break;
                case 4005:
                    // Posted by update() once receivedSize reaches fileSize, to close the transfer
                    // on the device.
                    command = BleCommands.FT_END;
                    serial.write(command);
                    break;
                case 9002:
                    // Both cases queue a resend through the retry path. They differ only in arg1,
                    // which that path does not read.
                    command = BleCommands.FT_RESEND;
                    FileTransferDialog.this.sendMessage(4002, 0, null);
                    break;
                case 9003:
                    command = BleCommands.FT_RESEND;
                    FileTransferDialog.this.sendMessage(4002, -1, null);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Wraps the arguments in a pooled Message: what is the step, arg1 the response type or flag,
     * obj the payload.
     */
    private void sendMessage(int type, int responseType, Object obj) {
        Message msg = messageHandler.obtainMessage();
        msg.what = type;
        msg.arg1 = responseType;
        msg.obj = obj;
        messageHandler.sendMessage(msg);
    }

    private void completeImport() {
        importSucceeded = true;
        closeDialog();
    }

    /**
     * Builds the dialog and stores it, its views, the target folder and the file prefix in static
     * fields. The returned object is the same one the setters return.
     */
    public static FileTransferDialog createDialog(Context context, String filePath, String filePrefix) {
        instance = new FileTransferDialog(context, R.style.CustomProgressDialog);
        instance.setContentView(R.layout.custom_progress_dialog);
        instance.getWindow()
                .setLayout(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        titleText = (TextView) instance.findViewById(R.id.progress_dialog_title);
        progressBar = (ProgressBar) instance
                .findViewById(R.id.progress_dialog_progress);
        maxText = (TextView) instance.findViewById(R.id.progress_max);
        percentText = (TextView) instance.findViewById(R.id.current_percent);
        FileTransferDialog.folderPath = filePath;
        FileTransferDialog.filePrefix = filePrefix;
        return instance;
    }

    private void failImport() {
        importSucceeded = false;
        closeDialog();
    }

    /**
     * Clears retries, hides the dialog and releases the connection. Both success and failure end
     * here.
     */
    private void closeDialog() {
        retryCount = 0;
        dismiss();
        disconnect();
    }

    /**
     * Detaches this dialog as watcher before closing the port, and nulls serial so a second call
     * does nothing.
     */
    private void disconnect() {
        if (serial != null) {
            serial.removeWatcher(this);
            serial.disConnect();
        }
        serial = null;
    }

    /**
     * Meaningful after the dialog closes. It is false while the transfer runs and after any
     * failure.
     */
    public boolean importResult() {
        return importSucceeded;
    }

    /**
     * Resets the counter text to "0/max". Returns the shared static instance for chaining.
     */
    public FileTransferDialog setCustomMax(int max) {
        progressBar.setMax(max);
        maxText.setText("0/" + max);
        return instance;
    }

    public void setCustomProgress(int progress) {
        progressBar.setProgress(progress);
        int maxValue = progressBar.getMax();
        maxText.setText(progress + "/" + maxValue);
        if (maxValue > 0) {
            // The ratio is computed as a float, then rounded half up to one decimal. For example,
            // 2 of 3 gives 66.666…, shown as "66.7%", and 512 of 2048 gives "25.0%".
            float f = (new BigDecimal((float) progress / maxValue * 100))
                    .setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            percentText.setText(f + "%");
        } else
            percentText.setText("0%");
    }

    public FileTransferDialog setCustomTitle(String title) {
        titleText.setText(title);
        return instance;
    }

    @Override
    public void show() {
        // Resets the result so a reused dialog does not report an earlier success. Back presses
        // and outside taps are blocked so the transfer cannot be cancelled midway.
        importSucceeded = false;
        instance.setCancelable(false);
        instance.setCanceledOnTouchOutside(false);
        super.show();
        // Connection setup runs on an io thread. When StringUtils.isEmpty reports the folder path
        // empty, the filter stops the chain and no connection is attempted.
        Observable.just(folderPath)
                .subscribeOn(Schedulers.io())
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) {
                        return !StringUtils.isEmpty(s);
                    }
                }).doOnNext(new Consumer<String>() {
            @Override
            public void accept(String s) {
                serial = FtdiConnection.getInstance()
                        .init(context, messageHandler);
            }
        }).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) {
                // connected is set before the first command is posted, so the 4006 case sees it.
                // On failure nothing is posted.
                if (serial.connect()) {
                    connected = true;
                    serial.startCOMListener();
                    sendMessage(4006, 4007, BleCommands.REMOTE_CONNECTION);
                    serial.addWatcher(FileTransferDialog.this);
                } else {
                    connected = false;
                }
            }
        });

    }

    /**
     * Called with each received chunk. It writes the chunk on an io thread, updates the progress
     * views on the main thread, then back on io either requests the next chunk or posts 4005 once
     * the total reaches fileSize.
     */
    @Override
    public void update(byte[] data) {
        retryCount = 0;
        Observable.just(data)
                .subscribeOn(Schedulers.io())
                .map(new Function<byte[], Integer>() {
                    @Override
                    public Integer apply(byte[] byteData) throws IOException {
                        FileUtils.writeFile(byteData, folderPath, fileName);
                        receivedSize += byteData.length;
                        return receivedSize;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer recSize) {
                        setCustomProgress(receivedSize);
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) {
                        // The total reaching or passing fileSize ends the transfer. For example,
                        // chunks of 256 against a 1000-byte size stop after the fourth chunk, at
                        // 1024.
                        if (integer < fileSize) {
                            command = BleCommands.FT_GET_DATA;
                            serial.write(command);
                        } else {
                            sendMessage(4005, 0, null);
                        }
                    }
                }, new Consumer<Throwable>() {
                    // A failed write posts 9001, which fails the import unless it already
                    // succeeded.
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        FileTransferDialog.this.sendMessage(9001, 0, null);
                    }
                });
    }

}
