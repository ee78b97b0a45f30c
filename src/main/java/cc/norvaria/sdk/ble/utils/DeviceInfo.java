package cc.norvaria.sdk.ble.utils;

/**
 * The garment's core: serial number (read from the Device Information service on connect) and
 * the hardware, software and BLE versions the handshake asks for.
 */
public class DeviceInfo {
    public String sn = "";
    public String hwVn;
    public String swVn;
    public String bleVn;

    @Override
    public String toString() {
        return "DeviceInfo{sn='" + sn + "', hwVn='" + hwVn + "', swVn='" + swVn + "', bleVn='" + bleVn + "'}";
    }
}
