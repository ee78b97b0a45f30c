// Stand-in for the FTDI D2xx driver (com.ftdi.j2xx), which ships only as a jar from the chip
// maker and is not served by any registry reached here. It lists FTDI chips (vendor id 0x0403)
// attached through Android's USB host API and opens them as FT_Device.
package com.ftdi.j2xx;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class D2xxManager {
    private static final int FTDI_VENDOR_ID = 0x0403;
    private static D2xxManager instance;

    private final UsbManager usbManager;
    private final List<UsbDevice> devices = new ArrayList<>();

    public static class D2xxException extends Exception {
        public D2xxException(String message) {
            super(message);
        }
    }

    private D2xxManager(UsbManager usbManager) {
        this.usbManager = usbManager;
    }

    public static synchronized D2xxManager getInstance(Context context) throws D2xxException {
        if (instance == null) {
            UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            if (manager == null) {
                throw new D2xxException("USB host not supported");
            }
            instance = new D2xxManager(manager);
        }
        return instance;
    }

    public synchronized int createDeviceInfoList(Context context) {
        devices.clear();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getVendorId() == FTDI_VENDOR_ID) {
                devices.add(device);
            }
        }
        return devices.size();
    }

    /**
     * Returns null when the index is out of range, the app has no permission for the device, or
     * the device has no bulk endpoint pair.
     */
    public synchronized FT_Device openByIndex(Context context, int index) {
        if (index < 0 || index >= devices.size()) {
            return null;
        }
        UsbDevice device = devices.get(index);
        if (device.getInterfaceCount() == 0) {
            return null;
        }
        UsbInterface usbInterface = device.getInterface(0);
        UsbEndpoint in = null;
        UsbEndpoint out = null;
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                continue;
            }
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                in = endpoint;
            } else {
                out = endpoint;
            }
        }
        if (in == null || out == null) {
            return null;
        }
        UsbDeviceConnection connection = usbManager.openDevice(device);
        if (connection == null) {
            return null;
        }
        if (!connection.claimInterface(usbInterface, true)) {
            connection.close();
            return null;
        }
        return new FT_Device(connection, usbInterface, in, out);
    }
}
