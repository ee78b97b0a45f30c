package com.zalvelio.sportwatch.ble.action;

import com.zalvelio.sportwatch.ble.ActionQueue;
import com.zalvelio.sportwatch.ble.callback.ProgressCallback;
import com.zalvelio.sportwatch.ble.callback.ResultCallback;

import java.nio.charset.Charset;

/**
 * One exchange with the watch. ActionQueue writes getRequest() (ASCII command text, split into
 * 20-byte writes) and hands every notification to onReceive until it returns true, then reports
 * the result. Callbacks always run on the main thread.
 */
public abstract class BaseAction<T> {

    protected static final Charset ASCII = Charset.forName("US-ASCII");

    private ResultCallback<T> resultCallback;

    private ProgressCallback progressCallback;

    private T result;

    private boolean success;

    public void setResultCallback(ResultCallback<T> resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void setProgressCallback(ProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    public byte[] getRequest() {
        return getCommand().getBytes(ASCII);
    }

    /**
     * The command text sent to the watch.
     */
    protected abstract String getCommand();

    /**
     * Takes one notification of the reply; returns true once the reply is complete, after calling
     * finish.
     */
    public abstract boolean onReceive(byte[] data);

    protected final boolean finish(boolean success, T result) {
        this.success = success;
        this.result = result;
        return true;
    }

    /**
     * The reply as text, without surrounding blanks or padding zeros.
     */
    protected static String text(byte[] data) {
        return new String(data, ASCII).replace("\0", "").trim();
    }

    protected static String flag(boolean enable) {
        return enable ? "E" : "D";
    }

    /**
     * Called by ActionQueue when the request is sent.
     */
    public void notifyStart() {
        final ProgressCallback callback = progressCallback;
        if (callback != null) {
            ActionQueue.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                }
            });
        }
    }

    protected void notifyProgress(final int rate) {
        final ProgressCallback callback = progressCallback;
        if (callback != null) {
            ActionQueue.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onProgress(rate);
                }
            });
        }
    }

    /**
     * Called by ActionQueue when the exchange is over: with 0 after onReceive returned true (turned
     * into -1 if the reply was a failure), -1 when the link failed and -2 on timeout.
     */
    public void notifyResult(int status) {
        final int code = status == 0 && !success ? -1 : status;
        final T value = code == 0 ? result : null;
        final ResultCallback<T> callback = resultCallback;
        final ProgressCallback progress = progressCallback;
        ActionQueue.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (progress != null) {
                    progress.onEnd(code == 0);
                }
                if (callback != null) {
                    callback.onCallback(code, value);
                }
            }
        });
    }
}
