/*
 * Posted by ErrorPoster to ActionQueue's main handler. It reports status -2 with a null result to
 * the callback, skipping a null callback.
 */
package com.zalvelio.sportwatch.ble;

final class TimeoutNotifier implements Runnable {
    private final ErrorPoster poster;

    TimeoutNotifier(ErrorPoster poster) {
        super();
        this.poster = poster;
    }

    public final void run() {
        if (poster.callback != null) {
            poster.callback.onCallback(-2, null);
        }
    }
}
