/*
 * Holds one alarm and converts it to and from the band's four-byte form. The setters store values
 * without range checks.
 */
package com.landicorp.android.landibandb3sdk.bean;

/**
 * An alarm of the band: switch, time and weekdays (bit 0 Monday .. bit 6 Sunday).
 * Band bytes: [1 on / 0 off][hour][minute][weekday bits].
 */
public class LDAlarmClockRecord {

    private boolean enabled;
    private int hour;
    private int minute;
    private int weekdays;

    public void generateFromLandiBytes(byte[] bytes) {
        if (bytes == null || bytes.length < 4) {
            throw new IllegalArgumentException("alarm record needs 4 bytes");
        }
        // Only the byte value 1 counts as enabled; any other value means off.
        enabled = bytes[0] == 1;
        hour = bytes[1] & 0xFF;
        minute = bytes[2] & 0xFF;
        // The top bit is dropped so only the seven weekday bits remain. Example: 0x85 gives 0x05,
        // which is Monday and Wednesday.
        weekdays = bytes[3] & 0x7F;
    }

    public byte[] toLandiBytes() {
        // Each value is cut to one byte, so an hour of 256 is written as 0. Weekdays is written
        // without masking.
        return new byte[]{(byte) (enabled ? 1 : 0), (byte) hour, (byte) minute, (byte) weekdays};
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getWeekdays() {
        return weekdays;
    }

    public void setWeekdays(int weekdays) {
        this.weekdays = weekdays;
    }
}
