/*
 * Drives a firmware update over one characteristic as a chain of commands, each started from the
 * previous one's success callback. Data packets ("1") are sent one after another with progress
 * reports until the packet source is empty, then come a read ("10"), a final command carrying the
 * checksum ("3") and a reset ("8"); a successful reset releases the firmware and reports FINISH.
 * Any error or timeout releases the firmware and reports ERROR, except on the reset command, which
 * is still reported as FINISH.
 */
package com.android.mltcode.blecorelib.ota;

import com.android.mltcode.blecorelib.cmd.Command;
import com.android.mltcode.blecorelib.device.BaseDevice;
import com.android.mltcode.blecorelib.device.DeviceControl;
import com.android.mltcode.blecorelib.listener.CommandCallback;
import com.android.mltcode.blecorelib.mode.OtaMode;
import com.android.mltcode.blecorelib.util.CryptoUtils;
import com.android.mltcode.blecorelib.util.LogUtil;

import java.util.UUID;

public class OtaUpdater {

    private UUID serviceUuid;
    private UUID characteristicUuid;
    private DeviceControl commandSender;
    private OtaPacketData firmwareData;
    private OtaCallback callback = new OtaCallback();
    /**
     * Byte count read from the packet source after each data packet is sent, used by
     * reportProgress.
     */
    private int sentBytes;


    /**
     * 重置设备
     */
    private void sendResetCommand() {
        Command command = Command.newInstance();
        command.serviceUuid = serviceUuid;
        command.characteristicUuid = characteristicUuid;
        command.type = Command.CommandType.WRITE_NO_RESPONSE;
        // cmdId tags each command so OtaCallback can choose the next step when it completes.
        command.cmdId = "8";
        byte[] sendData = new byte[]{(byte) 0x02, (byte) 0xFF};
        command.data = sendData;
        commandSender.sendCommand(callback, command);
    }

    /**
     * 发送ota剩余固件数据包命令
     */
    private void sendNextPacket(int packetLength) {
        // Returns without sending anything when there is no packet source, so the chain stops
        // here.
        if (firmwareData == null) {
            return;
        }
        if (firmwareData.hasNextPacket()) {
            LogUtil.i("OtaUpdate","sendNextOtaPacketCommand");
            Command command = Command.newInstance();
            command.serviceUuid = serviceUuid;
            command.characteristicUuid = characteristicUuid;
            command.type = Command.CommandType.WRITE_NO_RESPONSE;
            command.data = firmwareData.nextPacket();
            command.cmdId = "1";
            command.packetLength = packetLength;
            commandSender.sendCommand(callback, command);
            // Taken after nextPacket() so it includes the packet just queued.
            sentBytes = firmwareData.getSentLength();
        } else {
            // Once no packets remain the chain moves on to the read command, whose success in turn
            // sends the final checksum command.
            sendReadCommand();
        }
    }

    private void sendLastCommand() {
        LogUtil.i("OtaUpdate","sendOTALastCommand");
        Command command = Command.newInstance();
        command.serviceUuid = serviceUuid;
        command.characteristicUuid = characteristicUuid;
        command.type = Command.CommandType.WRITE_NO_RESPONSE;
        command.cmdId = "3";
        command.packetLength = 0;
        byte[] bytes = new byte[6];
        bytes[0] = (byte) 0x02;
        bytes[1] = (byte) 0xFF;
        // Bytes 2 to 5 are the low and high checksum bytes followed by the ones' complement of
        // each. Example: checksum 0x1234 gives 34 12 CB ED.
        int currentVerCheck = firmwareData.getChecksum();
        bytes[2] = (byte) (currentVerCheck & 0xFF);
        bytes[3] = (byte) ((currentVerCheck >> 8) & 0xFF);
        bytes[4] = (byte) ((0xFF - currentVerCheck) & 0xFF);
        bytes[5] = (byte) ((0xFF - (currentVerCheck >> 8)) & 0xFF);
        command.data = bytes;
        commandSender.sendCommand(callback, command);
    }

    private void sendReadCommand() {
        Command command = Command.newInstance();
        command.serviceUuid = serviceUuid;
        command.characteristicUuid = characteristicUuid;
        // The only command sent as READ; the other commands here are writes without response.
        command.type = Command.CommandType.READ;
        command.cmdId = "10";
        commandSender.sendCommand(callback, command);
    }

    private void reportFinish(BaseDevice device) {
        device.getGattManager().onOtaUpdateReceived(OtaMode.FINISH, 100.0F);
    }

    private void reportProgress(BaseDevice device) {
        float percent = sentBytes / firmwareData.getTotalLength() * 100.0F;
        device.getGattManager().onOtaUpdateReceived(OtaMode.PROGRESS, percent);
    }

    private void reportError(BaseDevice device) {
        device.getGattManager().onOtaUpdateReceived(OtaMode.ERROR, 100.0F);
    }

    private void releaseFirmware() {
        firmwareData.release();
    }

    /**
     * Routes each completed command by its cmdId to the next step of the chain; a success with a
     * cmdId not listed sends nothing further.
     */
    private final class OtaCallback implements CommandCallback {
        @Override
        public void success(BaseDevice device, Command cmd, Object response) {
            // Responses to "4" are only logged as hex and start no further step.
            if (cmd.cmdId.equals("4")){
                LogUtil.d("OtaUpdate","read =========> "+CryptoUtils.bytesToHexString((byte[]) response,"-"));
            }else{
                // "7", "1" and "2" all continue with the next packet; only "1" also reports
                // progress.
                if (cmd.cmdId.equals("7")) {
                    sendNextPacket(0);
                } else if (cmd.cmdId.equals("8")) {
                    releaseFirmware();
                    reportFinish(device);
                } else if (cmd.cmdId.equals("3")) {
                    sendResetCommand();
                } else if (cmd.cmdId.equals("1")) {
                    sendNextPacket(0);
                    reportProgress(device);
                } else if (cmd.cmdId.equals("2")) {
                    sendNextPacket(0);
                } else if (cmd.cmdId.equals("10")) {
                    sendLastCommand();
                }
            }
        }

        @Override
        public void error(BaseDevice device, Command cmd, String errorMsg) {
            LogUtil.d("OtaUpdate","error packet : " + cmd.cmdId + " errorMsg : " + errorMsg);
            // A failed reset is still reported as a finished update, after the firmware is
            // released.
            if (cmd.cmdId.equals("8")) {
                releaseFirmware();
                reportFinish(device);
            } else {
                releaseFirmware();
                reportError(device);
            }
        }

        @Override
        public boolean timeout(BaseDevice device, Command cmd) {
            LogUtil.d("OtaUpdate","timeout : " + CryptoUtils.bytesToHexString(cmd.data,":"));
            // Same routing as error(): the reset command maps to FINISH, every other command to
            // ERROR.
            if (cmd.cmdId.equals("8")) {
                releaseFirmware();
                reportFinish(device);
            } else {
                releaseFirmware();
                reportError(device);
            }
            // Returns false for every command, after the firmware is released and the result
            // reported.
            return false;
        }
    }
}
