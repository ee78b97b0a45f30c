package com.landicorp.robert.comm.link;

import java.util.LinkedList;

/**
 * A queue between threads: increase adds, decrease takes the oldest item, waiting for one.
 */
public class SyncQueue<T> {

    private final LinkedList<T> items = new LinkedList<T>();

    public synchronized void increase(T item) {
        items.add(item);
        notifyAll();
    }

    /**
     * Waits until an item is there; null when the thread is interrupted.
     */
    public synchronized T decrease() {
        while (items.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException e) {
                return null;
            }
        }
        return items.removeFirst();
    }

    /**
     * Waits at most timeout ms (0 waits without limit); null when none came.
     */
    public synchronized T decrease(long timeout) {
        if (timeout <= 0) {
            return decrease();
        }
        long end = System.currentTimeMillis() + timeout;
        long left = timeout;
        while (items.isEmpty() && left > 0) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                return null;
            }
            left = end - System.currentTimeMillis();
        }
        return items.isEmpty() ? null : items.removeFirst();
    }

    public synchronized void clear() {
        items.clear();
    }
}
