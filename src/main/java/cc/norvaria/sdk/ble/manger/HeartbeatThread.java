package cc.norvaria.sdk.ble.manger;

/**
 * Watches the command queue while connected: a command the garment leaves unanswered for 3 s is
 * sent again, up to 3 times, and then given up so the queue moves on.
 */
class HeartbeatThread extends Thread {
    private static final long PERIOD = 1000;
    private static final int ACK_TIMEOUT = 3;
    private static final int MAX_RETRY = 3;

    private final BleGattManager manager;

    HeartbeatThread(BleGattManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        while (manager.heartbeatRunning) {
            try {
                Thread.sleep(PERIOD);
            } catch (InterruptedException e) {
                break;
            }
            if (!manager.commandBusy || manager.currentCommand == null) {
                continue;
            }
            if (++manager.ackTimeoutCount < ACK_TIMEOUT) {
                continue;
            }
            manager.ackTimeoutCount = 0;
            if (manager.retryCount < MAX_RETRY) {
                manager.retryCount++;
                manager.executeCommand(manager.currentCommand);
            } else {
                manager.retryCount = 0;
                manager.releaseCommandLock();
            }
        }
        manager.heartbeatThread = null;
    }
}
