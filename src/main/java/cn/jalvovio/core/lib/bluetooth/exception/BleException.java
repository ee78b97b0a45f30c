package cn.jalvovio.core.lib.bluetooth.exception;

/**
 * Base of the failures the Bluetooth layer reports through its callbacks (it is passed, not
 * thrown). ExceptionHandler tells the five kinds apart.
 */
public abstract class BleException extends Exception {

    private final String description;

    protected BleException(String description) {
        super(description);
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
