/*
 * Starts and stops fatigue measurement on the device and turns its replies into FatigueData for a
 * FatigueListener. The two-argument handler stores the listener, then forwards a reply only while
 * the detecting-fatigue flag read through SpStatusReader is set. The one-argument handler decodes
 * and calls the listener with no such check. Decoding reads bytes 1 to 4 as fatigue state, device
 * state, progress and value, mapping both state codes through lookup methods that fall back on
 * unknown codes.
 */
package com.evmero.protocol.operate;

import com.inuker.bluetooth.library.a_2;
import com.inuker.bluetooth.library.connect.c.i;
import com.evmero.protocol.BaseOperate;
import com.evmero.protocol.command.CommandCode;
import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.listener.data.FatigueListener;
import com.evmero.protocol.model.data.FatigueData;
import com.evmero.protocol.model.enums.EDeviceStatus;
import com.evmero.protocol.sp.SpStatusReader;
import com.evmero.protocol.util.ByteUtils2;
import com.evmero.protocol.util.EvmeroLog;

public class FatigueOperate extends BaseOperate {
    FatigueListener fatigueListener;

    public enum FatigueStatus {
        NOT_SUPPORT,
        CLOSE,
        OPEN,
        UNKONW
    }

    /**
     * Code 0 means not supported, 1 open and 2 closed; any other code gives UNKONW.
     */
    public FatigueOperate.FatigueStatus getfatigueStatusEnum(int state) {
        FatigueOperate.FatigueStatus fatigueStatus;
        if (state == 0) {
            fatigueStatus = FatigueOperate.FatigueStatus.NOT_SUPPORT;
        } else if (state == 1) {
            fatigueStatus = FatigueOperate.FatigueStatus.OPEN;
        } else if (state == 2) {
            fatigueStatus = FatigueOperate.FatigueStatus.CLOSE;
        } else {
            fatigueStatus = FatigueOperate.FatigueStatus.UNKONW;
        }
        return fatigueStatus;
    }

    /**
     * Maps the device's activity code: 0 is free and 1 to 5 name the measurement in progress;
     * codes outside 0 to 5 are reported as FREE.
     */
    public EDeviceStatus getDeviceStatusEnum(int state) {
        if (state == 0) {
            return EDeviceStatus.FREE;
        } else if (state == 1) {
            return EDeviceStatus.DETECT_BP;
        } else if (state == 2) {
            return EDeviceStatus.DETECT_HEART;
        } else if (state == 3) {
            return EDeviceStatus.DETECT_AUTO_FIVE;
        } else if (state == 4) {
            return EDeviceStatus.DETECT_SP;
        } else if (state == 5) {
            return EDeviceStatus.DETECT_FTG;
        } else {
            return EDeviceStatus.FREE;
        }
    }

    /**
     * A reply under 5 bytes gives a new FatigueData with nothing set; otherwise index 3 is the
     * progress and index 4 the value, as ints from ByteUtils2.
     */
    public FatigueData getFtpData(byte[] value) {
        FatigueData fatigueData = new FatigueData();
        if (value.length >= 5) {
            int[] realData = ByteUtils2.byte2HexToIntArr(value);
            fatigueData.setFatigueState(getfatigueStatusEnum(realData[1]));
            fatigueData.setDeviceState(getDeviceStatusEnum(realData[2]));
            fatigueData.setProgress(realData[3]);
            fatigueData.setValue(realData[4]);
        }
        return fatigueData;
    }

    @Override
    public void handler(byte[] value) {
        super.handler(value);
        EvmeroLog.info("\u75b2\u52b3\u5ea6\u64cd\u4f5c-handler");
        final FatigueData fatigueData = getFtpData(value);
        fatigueListener.onFatigueDataListener(fatigueData);
    }

    @Override
    public void handler(byte[] value, BaseListener listener) {
        // The listener is stored even when the reply is dropped because no fatigue measurement is
        // flagged.
        fatigueListener = (FatigueListener) listener;
        if (SpStatusReader.getVpSpVariInstance(context).isDetectingFtg()) {
            handler(value);
        }
    }

    @Override
    public void startDetectFatigue(a_2 mClient, String mac, i formatResponse) {
        EvmeroLog.info("\u75b2\u52b3\u5ea6\u64cd\u4f5c-\u8bfb\u53d6");
        super.send(CommandCode.FATIGUE_START, mClient, mac, formatResponse);
    }

    @Override
    public void stopDetectFatigue(a_2 mClient, String mac, i formatResponse) {
        EvmeroLog.info("\u75b2\u52b3\u5ea6\u64cd\u4f5c-\u7ed3\u675f");
        super.send(CommandCode.FATIGUE_STOP, mClient, mac, formatResponse);
    }


}
