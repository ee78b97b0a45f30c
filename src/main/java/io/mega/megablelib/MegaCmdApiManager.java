package io.mega.megablelib;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.TimeZone;

/**
 * Writes the ring's commands. A command is one frame {type, payload length, payload...} on the
 * WRITE pipe; the ring answers on the INDICATE pipe with {type, length, status, ...}, which
 * MegaBleResponseManager reads.
 */
class MegaCmdApiManager {

    private static final String TAG = MegaCmdApiManager.class.getSimpleName();

    static final int CMD_BIND = 0xB0;
    static final int CMD_MONITOR = 0xD0;
    static final int CMD_HEART_BEAT = 0xD2;
    static final int CMD_TIME = 0xE0;
    static final int CMD_USER_INFO = 0xE3;
    static final int CMD_SYNC_MONITOR = 0xEB;
    static final int CMD_LIVE = 0xED;

    private static final int BIND_WITH_TOKEN = 0;
    private static final int BIND_WITHOUT_TOKEN = 1;

    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic characteristicRead;
    private BluetoothGattCharacteristic characteristicWrite;
    private BluetoothGattCharacteristic characteristicWriteN;

    /**
     * The indicate and notify pipes are only read from, so they are not kept here.
     */
    MegaCmdApiManager(BluetoothGatt gatt, BluetoothGattCharacteristic indicate,
                      BluetoothGattCharacteristic notify, BluetoothGattCharacteristic read,
                      BluetoothGattCharacteristic write, BluetoothGattCharacteristic writeN) {
        this.mGatt = gatt;
        this.characteristicRead = read;
        this.characteristicWrite = write;
        this.characteristicWriteN = writeN;
    }

    /**
     * Turns on notification (or indication, where the characteristic indicates) of the pipe.
     */
    static boolean openUpdatePipe(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        boolean indicate = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
        return setPipe(gatt, characteristic, true, indicate
                ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    static boolean closeUpdatePipe(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        return setPipe(gatt, characteristic, false, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
    }

    private static boolean setPipe(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                   boolean enable, byte[] value) {
        if (!gatt.setCharacteristicNotification(characteristic, enable)) return false;
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(MegaBleConfig.CCCD);
        if (descriptor == null) return false;
        descriptor.setValue(value);
        return gatt.writeDescriptor(descriptor);
    }

    /**
     * Binds with the token the ring handed out on an earlier bind.
     *
     * @param account the app's client id
     * @param token   six numbers joined by ",", as MegaBleCallback.onTokenReceived delivered them
     */
    void bindWithToken(String account, String token) {
        String[] parts = token.split(",");
        byte[] key = new byte[6];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) Integer.parseInt(parts[i].trim());
        }
        bind(BIND_WITH_TOKEN, key, account);
    }

    /**
     * First bind: the ring asks to be knocked (MegaBleCallback.onKnockDevice), then hands out a
     * token.
     *
     * @param account the app's client id
     * @param mac     the ring's address
     */
    void bindWithoutToken(String account, String mac) {
        String[] parts = mac.split(":");
        byte[] key = new byte[6];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        bind(BIND_WITHOUT_TOKEN, key, account);
    }

    private void bind(int mode, byte[] key, String account) {
        byte[] payload = new byte[11];
        payload[0] = (byte) mode;
        System.arraycopy(key, 0, payload, 1, key.length);
        System.arraycopy(UtilsData.intToByte4(account.hashCode()), 0, payload, 7, 4);
        write(CMD_BIND, payload);
    }

    /**
     * Seconds since the epoch (big-endian) and the phone's offset from UTC in quarter hours.
     */
    void setTime() {
        long now = System.currentTimeMillis();
        byte[] payload = new byte[5];
        System.arraycopy(UtilsData.intToByte4((int) (now / 1000)), 0, payload, 0, 4);
        payload[4] = (byte) (TimeZone.getDefault().getOffset(now) / (15 * 60 * 1000));
        write(CMD_TIME, payload);
    }

    /**
     * Age, gender, height (cm), weight (kg) and step length, one byte each.
     */
    void setUserInfo(byte age, byte gender, byte height, byte weight, byte stepLength) {
        write(CMD_USER_INFO, new byte[]{age, gender, height, weight, stepLength});
    }

    void toggleLiveData(boolean enable) {
        write(CMD_LIVE, new byte[]{(byte) (enable ? 1 : 0)});
    }

    void toggleMonitor(boolean enable) {
        write(CMD_MONITOR, new byte[]{(byte) (enable ? 1 : 0)});
    }

    /**
     * Asks for the stored monitor data; the ring answers with a permission (0xEB) and then sends
     * it in sub packets.
     */
    void syncMonitorData() {
        write(CMD_SYNC_MONITOR, new byte[0]);
    }

    /**
     * Tells the ring which packets of a sub packet arrived, or that it passed its CRC.
     */
    void writeReportPack(byte[] data) {
        writeCharacteristic(characteristicWrite, data);
    }

    /**
     * Keeps the bond alive; the ring answers with its battery state on the notify pipe.
     */
    void sendHeartBeat() {
        byte[] frame = {(byte) CMD_HEART_BEAT, 0};
        characteristicWriteN.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        characteristicWriteN.setValue(frame);
        mGatt.writeCharacteristic(characteristicWriteN);
    }

    void readRssi() {
        mGatt.readRemoteRssi();
    }

    void readDeviceInfo() {
        mGatt.readCharacteristic(characteristicRead);
    }

    private void write(int type, byte[] payload) {
        byte[] frame = new byte[payload.length + 2];
        frame[0] = (byte) type;
        frame[1] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 2, payload.length);
        writeCharacteristic(characteristicWrite, frame);
    }

    private void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data) {
        MLog.d(TAG, "write -> " + UtilsData.bytesToHexString(data));
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        characteristic.setValue(data);
        mGatt.writeCharacteristic(characteristic);
    }
}
