package com.dortano.util;

import com.dortano.handler.ErrorHandler;

/**
 * A tick source: posts its message every period (200 ms for the fast timer 32768, 1 s for the
 * others) and counts the ticks since the count was last set.
 */
public class TickTimer implements Runnable {
    private final int what;
    private final long period;
    private volatile boolean running = true;
    private volatile int count;

    public TickTimer(int what) {
        this.what = what;
        this.period = what == 32768 ? 200 : 1000;
    }

    @Override
    public void run() {
        while (running) {
            try {
                Thread.sleep(period);
            } catch (InterruptedException e) {
                return;
            }
            count++;
            ErrorHandler.send(what);
        }
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void stop() {
        running = false;
    }
}
