/*
 * Mutable holder the SDK fills with the connected ring's identity; only name and mac can be read
 * back, and the other fields show only through toString.
 */
package io.mega.megablelib.model;

/**
 * The connected ring: name and address from the scan, the rest from its READ characteristic.
 */
public class MegaBleDevice {

    private String name;
    private String mac;
    private String sn;
    private String hwVer;
    private String fwVer;
    private String blVer;
    private String otherInfo;
    /**
     * False both before any READ data is set and after clear, so it cannot tell a stopped monitor
     * from an unknown state.
     */
    private boolean isRunning;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setHwVer(String hwVer) {
        this.hwVer = hwVer;
    }

    public void setFwVer(String fwVer) {
        this.fwVer = fwVer;
    }

    public void setBlVer(String blVer) {
        this.blVer = blVer;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    public void setRunning(boolean running) {
        isRunning = running;
    }

    /**
     * Resets every field to its initial value, after which the object reads as newly constructed.
     */
    public void clear() {
        name = null;
        mac = null;
        sn = null;
        hwVer = null;
        fwVer = null;
        blVer = null;
        otherInfo = null;
        isRunning = false;
    }

    @Override
    public String toString() {
        // Unset strings print as null inside the quotes.
        return "MegaBleDevice{name='" + name + "', mac='" + mac + "', sn='" + sn + "', hwVer='" + hwVer
                + "', fwVer='" + fwVer + "', blVer='" + blVer + "', otherInfo='" + otherInfo
                + "', isRunning=" + isRunning + '}';
    }
}
