/*
 * Starts and stops blood-oxygen measurement on the device and turns each reply into a Spo2hData
 * for a Spo2hDetectListener. The two-argument handler stores the listener, then drops the reply
 * unless SpStatusReader reports a measurement in progress. Otherwise the one-argument handler
 * parses the feature state, the device activity, the reading and the check progress, and reports
 * them.
 */
package com.evmero.protocol.operate;

import com.inuker.bluetooth.library.a_2;
import com.inuker.bluetooth.library.connect.c.i;
import com.evmero.protocol.BaseOperate;
import com.evmero.protocol.command.CommandCode;
import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.listener.data.Spo2hDetectListener;
import com.evmero.protocol.model.data.Spo2hData;
import com.evmero.protocol.model.enums.EDeviceStatus;
import com.evmero.protocol.storage.SpStatusReader;
import com.evmero.protocol.util.ByteUtils2;
import com.evmero.protocol.util.EvmeroLog;

//血氧检测
public class Spo2hDetectOperate  extends BaseOperate{

    Spo2hDetectListener spo2hDetectListener;
    /**
     * 血氧检测状态
     */
    public enum SPO2HStatus {
        /**
         * 不支持
         */
        NOT_SUPPORT,
        /**
         * 关闭
         */
        CLOSE,
        /**
         * 打开
         */
        OPEN,
        /**
         * 未知
         */
        UNKONW;
    }

    private Spo2hData parseSpo2hData(byte[] datas) {
        Spo2hData spdata = new Spo2hData();
        // A reply under 4 bytes is returned with none of its fields set.
        if (datas.length<4) return spdata;
        int[] result = ByteUtils2.byte2HexToIntArr(datas);
        // Index 1 holds the feature state, index 2 what the device is busy with, and index 3 the
        // reading.
        spdata.setSpState(parseSpState(result[1]));
        spdata.setDeviceState(parseDeviceState(result[2]));
        spdata.setValue(result[3]);
        // A value of 0x01 or 0x02 at index 4 means a check is running; the progress at index 5 is
        // set only when that byte exists.
        if (datas.length>4 && (result[4]==0x01 || result[4]==0x02)) {
            spdata.setChecking(true);
            if (datas.length>5) spdata.setCheckingProgress(result[5]);
        } else {
            spdata.setChecking(false);
        }
        return spdata;
    }

    private SPO2HStatus parseSpState(int state) {
        if (state==0) {
            return SPO2HStatus.NOT_SUPPORT;
        } else if (state==1) {
            return SPO2HStatus.OPEN;
        } else if (state==2) {
            return SPO2HStatus.CLOSE;
        } else {
            return SPO2HStatus.UNKONW;
        }
    }

    private EDeviceStatus parseDeviceState(int state) {
        if(state==0){
            return EDeviceStatus.FREE;
        }else if(state==1){
            return EDeviceStatus.DETECT_BP;
        }else if(state==2){
            return EDeviceStatus.DETECT_HEART;
        }else if(state==3){
            return EDeviceStatus.DETECT_AUTO_FIVE;
        }else if(state==4){
            return EDeviceStatus.DETECT_SP;
        }else if(state==5){
            return EDeviceStatus.DETECT_FTG;
        }else {
            // Unlisted codes fall back to FREE, the same as 0.
            return EDeviceStatus.FREE;
        }
    }
    @Override
    public void handler(byte[] datas) {
        super.handler(datas);
        Spo2hData spdata = parseSpo2hData(datas);
        // Needs the listener stored by the two-argument handler to have been set first.
        spo2hDetectListener.onSpO2HADataChange(spdata);
    }

    @Override
    public void handler(byte[] datas, BaseListener listener) {
        spo2hDetectListener = (Spo2hDetectListener) listener;
        // A reply that arrives while no measurement is marked as running is dropped, though the
        // listener is still replaced. mContext comes from BaseOperate.
        if (!SpStatusReader.getVpSpVariInstance(mContext).isDetectingSpo2h()) return;
        handler(datas);
    }


    @Override
    public void startDetectSPO2H(a_2 bleClient, String mac, i response) {
        EvmeroLog.i("血氧操作-读取");
        super.send(CommandCode.SPO2H_READ, bleClient, mac, response);
    }


    /**
     * 关闭检测血氧
     */
    @Override
    public void stopDetectSPO2H(a_2 bleClient, String mac, i response) {
        EvmeroLog.i("血氧操作-结束");
        super.send(CommandCode.SPO2H_END, bleClient, mac, response);
    }
}
