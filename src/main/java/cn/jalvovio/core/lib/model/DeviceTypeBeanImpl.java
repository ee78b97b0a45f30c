package cn.jalvovio.core.lib.model;

/**
 * A kind of device in the catalogue (scales, thermometers ...), whose id lists its devices.
 */
public class DeviceTypeBeanImpl {
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
