/*
 * Stand-in for the glucose meter driver of the lanya SDK (com.lanya.open), which no registry
 * reached here serves. BleDeviceManager uses it as one of its drivers, so it extends
 * BaseBleDevice. The vendor meter's own protocol is not known here; this stand-in speaks the
 * Bluetooth SIG Glucose Profile over the base class's GATT helpers: it subscribes to Glucose
 * Measurement (0x2A18) notifications and Record Access Control Point (0x2A52) indications, asks
 * the meter for all stored records, and turns each measurement the meter sends into
 * {"deviceType":4, "glucoseValue": mmol/L}.
 */
package com.lanya.open;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.device.BaseBleDevice;

import org.json.JSONException;
import org.json.JSONObject;

public class BleGlucoseDevice extends BaseBleDevice {
    private static final String SERVICE_UUID = "00001808-0000-1000-8000-00805f9b34fb";
    private static final String MEASUREMENT_UUID = "00002a18-0000-1000-8000-00805f9b34fb";
    private static final String RACP_UUID = "00002a52-0000-1000-8000-00805f9b34fb";
    private static final String CLIENT_CONFIG_UUID = "00002902-0000-1000-8000-00805f9b34fb";
    /** RACP "report stored records", operator "all records". */
    private static final byte[] REPORT_ALL_RECORDS = {0x01, 0x01};
    /** Milligrams of glucose per decilitre in one mmol/L. */
    private static final double MG_DL_PER_MMOL_L = 18.016;

    private DataCallback dataCallback;

    public BleGlucoseDevice(Context context) {
        this(context, null);
    }

    public BleGlucoseDevice(Context context, DeviceConfig config) {
        super(context, config);
    }

    @Override
    public void onServicesDiscovered(final DataCallback callback) {
        this.dataCallback = callback;
        enableNotificationOfCharacteristic(callback);
        enableIndicateOfCharacteristic(callback);
        // The enables above run one second after they are asked for; the request follows them.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                writeDataToCharacteristic(callback, REPORT_ALL_RECORDS);
            }
        }, 2000);
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback callback) {
        this.dataCallback = callback;
        super.enableNotificationOfCharacteristic(callback, SERVICE_UUID, MEASUREMENT_UUID);
    }

    @Override
    public void enableIndicateOfCharacteristic(DataCallback callback) {
        this.dataCallback = callback;
        super.enableIndicateOfCharacteristic(callback, SERVICE_UUID, RACP_UUID);
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback callback) {
        this.dataCallback = callback;
        super.enableNotificationOfDescriptor(callback, SERVICE_UUID, MEASUREMENT_UUID, CLIENT_CONFIG_UUID);
    }

    @Override
    public void readDataFromCharacteristic(DataCallback callback) {
        this.dataCallback = callback;
        super.readDataFromCharacteristic(callback, SERVICE_UUID, MEASUREMENT_UUID);
    }

    @Override
    public void writeDataToCharacteristic(DataCallback callback, byte[] data) {
        this.dataCallback = callback;
        super.writeDataToCharacteristic(callback, SERVICE_UUID, RACP_UUID, data);
    }

    @Override
    public void readDataFromDescriptor(DataCallback callback) {
        this.dataCallback = callback;
        super.readDataFromDescriptor(callback, SERVICE_UUID, MEASUREMENT_UUID, CLIENT_CONFIG_UUID);
    }

    @Override
    public void writeDataToDescriptor(DataCallback callback, byte[] data) {
        this.dataCallback = callback;
        super.writeDataToDescriptor(callback, SERVICE_UUID, MEASUREMENT_UUID, CLIENT_CONFIG_UUID, data);
    }

    /**
     * Decodes a Glucose Measurement notification (styleType 4); everything else (write results,
     * RACP answers) gives null. The concentration is an SFLOAT in kg/L or, with flag bit 2, in
     * mol/L; a measurement without one, or with a special SFLOAT value, gives null.
     */
    @Override
    public String parse(int styleType, String data) {
        if (styleType != 4 || data == null) {
            return null;
        }
        byte[] b = hexToBytes(data);
        if (b.length < 10) {
            return null;
        }
        int flags = b[0] & 0xFF;
        int pos = 10; // flags, sequence number (2), base time (7)
        if ((flags & 0x01) != 0) {
            pos += 2; // time offset
        }
        if ((flags & 0x02) == 0 || b.length < pos + 2) {
            return null;
        }
        Double value = sfloat((b[pos] & 0xFF) | ((b[pos + 1] & 0xFF) << 8));
        if (value == null) {
            return null;
        }
        double mmolPerL = (flags & 0x04) != 0 ? value * 1000 : value * 100000 / MG_DL_PER_MMOL_L;
        JSONObject json = new JSONObject();
        try {
            json.put("deviceType", 4);
            json.put("glucoseValue", Math.round(mmolPerL * 10) / 10.0);
        } catch (JSONException e) {
            return null;
        }
        return json.toString();
    }

    private static Double sfloat(int raw) {
        int mantissa = raw & 0x0FFF;
        int exponent = (raw >> 12) & 0x0F;
        if (mantissa >= 0x07FE && mantissa <= 0x0802) {
            return null; // NaN, NRes, +/-INFINITY, reserved
        }
        if (mantissa >= 0x0800) {
            mantissa -= 0x1000;
        }
        if (exponent >= 0x08) {
            exponent -= 0x10;
        }
        return mantissa * Math.pow(10, exponent);
    }

    private static byte[] hexToBytes(String hex) {
        String[] parts = hex.trim().split("\\s+");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }
}
