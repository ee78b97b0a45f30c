/*
 * Builds the heart-rate alarm frame sent to the device and turns the device's reply into a
 * HeartWarningData for a HeartWarningListener. settingHeartWarning encodes a HeartWarningSetting
 * as four bytes, and readHeartWarning sends a fixed read command. Replies come back through
 * handler, which parses the status, the open flag and both limits. The two-argument handler must
 * run before the one-argument one, because it stores the listener that the latter reports to.
 */
package com.evmero.protocol.operate;

import com.inuker.bluetooth.library.a_2;
import com.inuker.bluetooth.library.connect.c.i;
import com.evmero.protocol.BaseOperate;
import com.evmero.protocol.command.CommandCode;
import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.listener.data.HeartWarningListener;
import com.evmero.protocol.model.data.HeartWarningData;
import com.evmero.protocol.model.setting.HeartWarningSetting;
import com.evmero.protocol.util.ByteUtils2;
import com.evmero.protocol.util.EvmeroLog;

//设备心率超限警告
public class HeartWarningOperate extends BaseOperate {
    /**
     * Set only by handler(byte[], BaseListener), and null until then.
     */
    HeartWarningListener heartWarningListener;

    //报警开关状态
    public enum HWStatus {
        /**
         * 打开成功
         */
        OPEN_SUCCESS,
        /**
         * 打开失败
         */
        OPEN_FAIL,
        /**
         * 关闭成功
         */
        CLOSE_SUCCESS,
        /**
         * 关闭失败
         */
        CLOSE_FAIL,
        /**
         * 读取成功
         */
        READ_SUCCESS,
        /**
         * 读取失败
         */
        READ_FAIL,
        /**
         *不支持
         */
        UNSUPPORT,
        /**
         * 未知
         */
        UNKONW;
    }

    /**设置心率报警
     * @param heartWaringSetting
     */
    private byte[] buildHeartWarningCommand(HeartWarningSetting heartWaringSetting) {
        // Frame layout is header 0xAC, upper limit, lower limit, then 0x01 for on or 0x00 for off.
        // Only element 3 of each ByteUtils2.intToBytes result is kept, so each limit must fit in
        // one byte.
        byte[] tmps = new byte[4];
        tmps[0] = (byte) 0xAC;

        byte[] bpHighTmps = ByteUtils2.intToBytes(heartWaringSetting.getHeartHigh());
        tmps[1] = bpHighTmps[3];
        byte[] bpLowTmps = ByteUtils2.intToBytes(heartWaringSetting.getHeartLow());
        tmps[2] = bpLowTmps[3];
        if (heartWaringSetting.isOpen()) {
            tmps[3] = (byte) 0x01;
        } else {
            tmps[3] = (byte) 0x00;
        }
        return tmps;
    }

    /**开关转换
     * @param isOpen
     * @return
     */
    private boolean parseOpenFlag(byte isOpen) {
        // Only 0x01 means on; 0x00 and any other value read as off.
        if (isOpen == (byte) 0x00) {
            return false;
        } else if (isOpen == (byte) 0x01) {
            return true;
        } else {
            return false;
        }
    }

    private HWStatus parseHWStatus(byte[] datas) {
        // The byte at index 3 gives the result (0x01 success, 0x00 fail, 0x10 unsupported whatever
        // the rest), and index 4 gives the operation (0x01 open, 0x00 close, 0x02 read). For
        // example, key 0x01 with value 0x02 gives READ_SUCCESS, and key 0x00 with value 0x00 gives
        // CLOSE_FAIL.
        byte key = datas[3];
        byte value = datas[4];
        if (key == (byte) 0x10) {
            return HWStatus.UNSUPPORT;
        }
        if (value == (byte) 0x01 && key == (byte) 0x1) {
            return HWStatus.OPEN_SUCCESS;
        }
        if (value == (byte) 0x01 && key == (byte) 0x0) {
            return HWStatus.OPEN_FAIL;
        }

        if (value == (byte) 0x0 && key == (byte) 0x1) {
            return HWStatus.CLOSE_SUCCESS;
        }
        if (value == (byte) 0x0 && key == (byte) 0x0) {
            return HWStatus.CLOSE_FAIL;
        }

        if (value == (byte) 0x2 && key == (byte) 0x1) {
            return HWStatus.READ_SUCCESS;
        }
        if (value == (byte) 0x2 && key == (byte) 0x0) {
            return HWStatus.READ_FAIL;
        }

        // Any other pair ends here, such as a key above 0x01 other than 0x10, or an operation code
        // above 0x02.
        return HWStatus.UNKONW;
    }

    private HeartWarningData parseHeartWarning(byte[] datas) {

        HeartWarningData hWData = new HeartWarningData();
        // Indexes 1 to 5 are read below, so a reply shorter than 6 bytes gets only status UNKONW
        // and keeps its other fields at their defaults.
        if (datas.length < 6) {
            hWData.setStatus(HWStatus.UNKONW);
            return hWData;
        }
        // The limits sit at indexes 1 and 2, the same positions they take in the frame built by
        // buildHeartWarningCommand.
        int[] result = ByteUtils2.byte2HexToIntArr(datas);
        int high = result[1];
        int low = result[2];
        hWData.setStatus(parseHWStatus(datas));
        hWData.setOpen(parseOpenFlag(datas[5]));
        hWData.setHeartHigh(high);
        hWData.setHeartLow(low);
        return hWData;
    }




    @Override
    public void handler(byte[] datas) {
        super.handler(datas);
        HeartWarningData AFData = parseHeartWarning(datas);
        heartWarningListener.onHeartWaringDataChange(AFData);
    }


    @Override
    public void handler(byte[] datas, BaseListener listener) {
        heartWarningListener = (HeartWarningListener) listener;
        handler(datas);
    }

    @Override
    public void readHeartWarning(a_2 bleClient, String mac, i response) {
        super.send(CommandCode.HEART_WARN_READ, bleClient, mac, response);
    }

    /**设置心率报警
     * @param bleClient
     * @param mac
     * @param response
     * @param heartWarningSetting
     */
    @Override
    public void settingHeartWarning(a_2 bleClient, String mac, i response, HeartWarningSetting heartWarningSetting) {
        EvmeroLog.i("心率报警，写入命令="+ByteUtils2.byte2HexForShow(buildHeartWarningCommand(heartWarningSetting)));
        // The frame is built a second time rather than reusing the logged one; both calls give the
        // same bytes for the same setting.
        super.send(buildHeartWarningCommand(heartWarningSetting), bleClient, mac, response);
    }
}
