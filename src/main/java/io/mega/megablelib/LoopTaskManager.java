package io.mega.megablelib;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps a bound connection alive: a heartbeat to the ring and a periodic RSSI read, until the
 * connection ends.
 */
class LoopTaskManager {

    private static final long HEART_BEAT_PERIOD = 10 * 1000;
    private static final long RSSI_PERIOD = 5 * 1000;

    interface ILoopTask {

        void sendHeartBeat();

        void readRssi();
    }

    private Timer timer = new Timer();

    LoopTaskManager(final ILoopTask task) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                task.sendHeartBeat();
            }
        }, HEART_BEAT_PERIOD, HEART_BEAT_PERIOD);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                task.readRssi();
            }
        }, RSSI_PERIOD, RSSI_PERIOD);
    }

    void cleatLoops() {
        timer.cancel();
    }
}
