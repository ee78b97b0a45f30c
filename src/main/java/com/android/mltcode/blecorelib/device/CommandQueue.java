/*
 * Feeds Commands into BaseDevice.sendCommand one at a time, with no callback attached. postCommand
 * queues a command and starts it when idle. processNext sends the head and arms a 30-second timer.
 * commandCompleted stops the timer, clears busy and sends the next command. If nobody calls
 * commandCompleted, the timer calls it, so one command holds the queue for at most 30 seconds.
 */
package com.android.mltcode.blecorelib.device;

import android.os.Handler;
import android.os.Looper;

import com.android.mltcode.blecorelib.cmd.Command;
import com.android.mltcode.blecorelib.util.BleLog;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CommandQueue {
    private final String logTag = CommandQueue.class.getName();
    protected final Queue<Command> commandQueue = new ConcurrentLinkedQueue<>();
    protected final Handler handler = new Handler(Looper.getMainLooper());
    private BaseDevice gattCallback;
    private final Runnable completionTask = new CompletionTask();
    private final int timeoutMs = 30000;
    private final Object lock = new Object();
    protected Boolean busy = false;

    public CommandQueue(BaseDevice gattCallback) {
        this.gattCallback = gattCallback;
    }

    private void processNext() {
        BleLog.d(logTag, "processing : " + busy);
        Command command;
        synchronized (commandQueue) {
            if (commandQueue.isEmpty()) {
                return;
            }
            command = commandQueue.poll();
        }

        if (command == null) {
            return;
        }
        synchronized (lock){
            if (!busy){
                busy = true;
            }
        }
        // The boolean result is not checked, so a refused command still holds the queue until
        // commandCompleted or the timer fires.
        gattCallback.sendCommand(null, command);
        startTimeout();
    }

    public void commandCompleted(){
        BleLog.d(logTag, "commandCompleted");
        cancelTimeout();
        synchronized (lock){
            if (busy){
                busy = false;
            }
            processNext();
        }
    }

    public void postCommand(Command command) {
        BleLog.d(logTag, "postCommand");
        commandQueue.add(command);
        synchronized (lock){
            if (!busy){
                processNext();
            }
        }
    }

    /**
     * Clears any earlier timer first, so only one is ever pending.
     */
    protected void startTimeout() {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(completionTask, timeoutMs);
    }

    protected void cancelTimeout() {
        handler.removeCallbacksAndMessages(null);
    }

    private final class CompletionTask implements Runnable {

        @Override
        public void run() {
            commandCompleted();
        }
    }
}
