package cn.jalvovio.core.lib.bluetooth.sync.callback;

/**
 * EventBus event with the oximeter sync's progress report.
 */
public class MessageEvent {

    private final String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
