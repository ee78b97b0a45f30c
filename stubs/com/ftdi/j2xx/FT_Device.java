// Stand-in for the FTDI D2xx driver's device (com.ftdi.j2xx), which ships only as a jar from the
// chip maker and is not served by any registry reached here. It drives an FTDI chip through
// Android's USB host API: vendor control requests for the line settings and bulk transfers for
// the data, with the two modem-status bytes of each incoming packet stripped.
package com.ftdi.j2xx;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.ByteArrayOutputStream;

public class FT_Device {
    private static final int REQUEST_TYPE_OUT = 0x40;
    private static final int SIO_RESET = 0;
    private static final int SIO_SET_FLOW_CTRL = 2;
    private static final int SIO_SET_BAUD_RATE = 3;
    private static final int SIO_SET_DATA = 4;
    private static final int SIO_SET_LATENCY_TIMER = 9;
    private static final int SIO_SET_BITMODE = 11;
    private static final int TIMEOUT_MS = 100;
    private static final int POLL_TIMEOUT_MS = 1;
    private static final int STATUS_BYTES = 2;
    /**
     * Fractions of the baud-rate divisor in eighths, as the chip encodes them.
     */
    private static final int[] FRACTION_CODES = {0, 3, 2, 4, 1, 5, 6, 7};

    private final UsbDeviceConnection connection;
    private final UsbInterface usbInterface;
    private final UsbEndpoint in;
    private final UsbEndpoint out;
    private final ByteArrayOutputStream queue = new ByteArrayOutputStream();
    private boolean open = true;

    FT_Device(UsbDeviceConnection connection, UsbInterface usbInterface, UsbEndpoint in, UsbEndpoint out) {
        this.connection = connection;
        this.usbInterface = usbInterface;
        this.in = in;
        this.out = out;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public synchronized void close() {
        if (open) {
            connection.releaseInterface(usbInterface);
            connection.close();
            open = false;
        }
    }

    private boolean control(int request, int value, int index) {
        return open && connection.controlTransfer(REQUEST_TYPE_OUT, request, value, index, null, 0, TIMEOUT_MS) >= 0;
    }

    public synchronized boolean resetDevice() {
        queue.reset();
        return control(SIO_RESET, 0, 0);
    }

    public synchronized boolean setBitMode(byte mask, byte mode) {
        return control(SIO_SET_BITMODE, ((mode & 0xFF) << 8) | (mask & 0xFF), 0);
    }

    public synchronized boolean setBaudRate(int baudRate) {
        int value;
        int index = 0;
        if (baudRate >= 3000000) {
            value = 0;
        } else if (baudRate >= 2000000) {
            value = 1;
        } else {
            int eighths = 3000000 * 8 / baudRate;
            int code = FRACTION_CODES[eighths & 7];
            value = (eighths >> 3) | ((code & 3) << 14);
            index = code >> 2;
        }
        return control(SIO_SET_BAUD_RATE, value, index);
    }

    public synchronized boolean setDataCharacteristics(byte dataBits, byte stopBits, byte parity) {
        return control(SIO_SET_DATA, (dataBits & 0xFF) | ((parity & 0xFF) << 8) | ((stopBits & 0xFF) << 11), 0);
    }

    public synchronized boolean setFlowControl(short flowControl, byte xon, byte xoff) {
        return control(SIO_SET_FLOW_CTRL, (xon & 0xFF) | ((xoff & 0xFF) << 8), flowControl & 0xFFFF);
    }

    public synchronized boolean setLatencyTimer(byte latency) {
        return control(SIO_SET_LATENCY_TIMER, latency & 0xFF, 0);
    }

    /**
     * Moves whatever the chip has sent into the receive queue and returns the queued byte count.
     */
    public synchronized int getQueueStatus() {
        if (!open) {
            return 0;
        }
        int packetSize = in.getMaxPacketSize();
        byte[] buffer = new byte[packetSize * 8];
        int length = connection.bulkTransfer(in, buffer, buffer.length, POLL_TIMEOUT_MS);
        for (int offset = 0; offset < length; offset += packetSize) {
            int end = Math.min(length, offset + packetSize);
            if (end - offset > STATUS_BYTES) {
                queue.write(buffer, offset + STATUS_BYTES, end - offset - STATUS_BYTES);
            }
        }
        return queue.size();
    }

    public synchronized int read(byte[] data, int length) {
        byte[] queued = queue.toByteArray();
        int count = Math.min(length, queued.length);
        System.arraycopy(queued, 0, data, 0, count);
        queue.reset();
        queue.write(queued, count, queued.length - count);
        return count;
    }

    public synchronized int write(byte[] data, int length) {
        if (!open) {
            return -1;
        }
        return connection.bulkTransfer(out, data, length, TIMEOUT_MS);
    }
}
