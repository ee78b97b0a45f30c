/*
 * Stand-in for the TangPlus glucose meter SDK (com.a91jkys.diebetes), which no registry reached
 * here serves. How the vendor's meter is found and talked to is not known here, so the meter
 * comes from a run or test: attach(meter) hands it in, and scan() returns it, waiting up to 10 s
 * for one, or throws DiebetesPlusException when none comes. Each scan opens a new session with
 * the meter, so closing one session does not close the next.
 */
package com.a91jkys.diebetes;

import android.content.Context;

public class DiebetesPlusService {
    private static final long SCAN_TIMEOUT_MS = 10 * 1000;
    private static final Object lock = new Object();
    private static DiebetesPlus attached;

    private volatile boolean open;

    /** Hands in the meter that is plugged in / in range, or null when there is none. */
    public static void attach(DiebetesPlus meter) {
        synchronized (lock) {
            attached = meter;
            lock.notifyAll();
        }
    }

    public void init(Context context) throws DiebetesPlusException {
        if (context == null) {
            throw new DiebetesPlusException("no context");
        }
        open = true;
    }

    public DiebetesPlus scan() throws DiebetesPlusException {
        long end = System.currentTimeMillis() + SCAN_TIMEOUT_MS;
        synchronized (lock) {
            while (open && attached == null) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    lock.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            if (!open) {
                throw new DiebetesPlusException("service closed");
            }
            if (attached == null) {
                throw new DiebetesPlusException("no meter found");
            }
            return attached.newSession();
        }
    }

    public void close() {
        synchronized (lock) {
            open = false;
            lock.notifyAll();
        }
    }
}
