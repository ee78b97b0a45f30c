/*
 * Builds blood pressure setting and calibration-cancel commands and decodes the watch's blood
 * pressure replies into BPSettingData. handler(byte[], IListener) stores the listener and
 * delegates to handler(byte[]), which runs the base handler, decodes the reply with
 * getBpSettingData and reports it; the one-argument handler therefore needs the listener set
 * first. Replies carry the result in byte 1, pressures in bytes 2 and 3, the mode in byte 4 and
 * the request type in byte 5, with calibration progress appended in longer frames.
 */
package com.evmero.protocol.operate;

import com.inuker.bluetooth.library.a_2;
import com.inuker.bluetooth.library.connect.c.i;
import com.evmero.protocol.BaseOperate;
import com.evmero.protocol.cmd.CmdConstants;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.IBPSettingDataListener;
import com.evmero.protocol.model.datas.BPSettingData;
import com.evmero.protocol.model.enums.EBPDetectModel;
import com.evmero.protocol.model.setting.BPSetting;
import com.evmero.protocol.util.ByteUtil;
import com.evmero.protocol.util.LogUtil;

/*
* 血压的发送和接收数据
* */
public class BPModelOprate extends BaseOperate {

    public enum BPStatus {
        SETTING_NORMAL_SUCCESS,
        SETTING_NORMAL_FAIL,
        SETTING_PRIVATE_SUCCESS,
        SETTING_PRIVATE_FAIL,
        READ_SUCCESS,
        READ_FAIL,
        CANCLE_ANGIO_ADJUSTER_SUCCESS,
        CANCLE_ANGIO_ADJUSTER_FAIL,
        ANGIO_ADJUSTER_ING,
        ANGIO_ADJUSTER_FAIL,
        ANGIO_ADJUSTER_SUCCESS,
        ANGIO_ADJUSTER_DEVICE_BUSY,
        UNKONW
    }


    /**
     * Set by handler(byte[], IListener); used by handler(byte[]) to report each decoded reply.
     */
    IBPSettingDataListener bpListener;



    /**
     * Maps DETECT_MODEL_PRIVATE to 0x01 and every other mode to 0x00.
     */
    private byte encodeModel(EBPDetectModel model) {
        switch (model) {
            case DETECT_MODEL_PRIVATE:
                return (byte) 0x01;
            default://DETECT_MODEL_PUBLIC
                return (byte) 0x00;
        }
    }

    private byte encodeFlag(boolean flag) {
        return flag ? ((byte) 0x01) : ((byte) 0x00);
    }


    /**
     * Reads 0x01 as private; 0x00 and any unknown value fall back to public.
     */
    private EBPDetectModel decodeModel(byte model) {
        if(model == 0x00){
            return EBPDetectModel.DETECT_MODEL_PUBLIC;
        }else if(model == 0x01){
            return EBPDetectModel.DETECT_MODEL_PRIVATE;
        }else{
            return EBPDetectModel.DETECT_MODEL_PUBLIC;
        }
    }


    @Override
    public void handler(byte[] datas, IListener listener) {
        bpListener = (IBPSettingDataListener) listener;
        handler(datas);
    }

    @Override
    public void handler(byte[] datas) {

        super.handler(datas);
        BPSettingData data = getBpSettingData(datas);
        bpListener.onDataChange(data);
    }

    /**
     * Returns a non-null object for any array; fields start as status UNKONW, public mode and
     * pressures 0, and only the parsed parts overwrite them.
     */
    public BPSettingData getBpSettingData(final byte[] datas) {

        // 数据解析
        BPSettingData data = new BPSettingData(BPStatus.UNKONW,EBPDetectModel.DETECT_MODEL_PUBLIC,0,0);

        // Indexes up to 5 are read below, so frames shorter than 6 bytes come back with the
        // defaults untouched.
        if (datas.length < 6) {
            //ERROR
            data.setStatus(BPStatus.UNKONW);
            return data;
        }

        int[] bp = ByteUtil.byte2HexToIntArr(datas);
        int h = bp[2];
        int l = bp[3];
        byte command = datas[1];

        byte model = datas[4];
        byte commandType = datas[5];
        // Only frames of 20 bytes or more carry calibration data: byte 6 is the progress and any
        // non-zero byte 7 marks calibration as on.
        if (datas.length >= 20) {
            int angioadjusterProgress = ByteUtil.byte2HexToIntArr(datas)[6];
            boolean angioadjuster = datas[7] != 0x00;
            data.setAngioAdjusterProgress(angioadjusterProgress);
            data.setAngioAdjuster(angioadjuster);
        }



        data.setHighPressure(h);
        data.setLowPressure(l);
        data.setModel(decodeModel(model));

        // Request types 0x00 to 0x03 and results 0x00, 0x01 and 0x06 to 0x09 are accepted;
        // anything else keeps status UNKONW while the pressures and mode parsed above are still
        // kept.
        if ((commandType != 0x01
                && commandType != 0x00
                && commandType != 0x03
                && commandType != 0x02)
                || (command != 0x01 && command != 0x00 && command != 0x06
                && command != 0x07 && command != 0x08 && command != 0x09)) {
            //ERROR
            data.setStatus(BPStatus.UNKONW);
        } else {
            BPStatus status;
            // Results 0x06 to 0x09 map to the same calibration statuses for every request type;
            // 0x01 and 0x00 pick the type's own success or failure. For example type 0x02 with
            // result 0x08 gives ANGIO_ADJUSTER_SUCCESS, and type 0x02 with result 0x00 gives
            // READ_FAIL.
            if (commandType == 0x00) {
                if (command == 0x01) {
                    status = BPStatus.SETTING_NORMAL_SUCCESS;
                } else if (command == 0x06) {
                    status = BPStatus.ANGIO_ADJUSTER_ING;
                } else if (command == 0x07) {
                    status = BPStatus.ANGIO_ADJUSTER_FAIL;
                } else if (command == 0x08) {
                    status=BPStatus.ANGIO_ADJUSTER_SUCCESS;
                }else if(command==0x09){
                    status=BPStatus.ANGIO_ADJUSTER_DEVICE_BUSY;
                } else {
                    status = BPStatus.SETTING_NORMAL_FAIL;
                }
            } else if (commandType == 0x01) {
                // Type 0x01 is the private-mode setting reply.
                if (command == 0x01) {
                    status = BPStatus.SETTING_PRIVATE_SUCCESS;
                } else if (command == 0x06) {
                    status = BPStatus.ANGIO_ADJUSTER_ING;
                } else if (command == 0x07) {
                    status = BPStatus.ANGIO_ADJUSTER_FAIL;
                } else if (command == 0x08) {
                    status=BPStatus.ANGIO_ADJUSTER_SUCCESS;
                }else if(command==0x09){
                    status=BPStatus.ANGIO_ADJUSTER_DEVICE_BUSY;
                } else {
                    status = BPStatus.SETTING_PRIVATE_FAIL;
                }
            } else if (commandType == 0x02) {
                // Type 0x02 answers a read request.
                if (command == 0x01) {
                    status = BPStatus.READ_SUCCESS;
                } else if (command == 0x06) {
                    status = BPStatus.ANGIO_ADJUSTER_ING;
                } else if (command == 0x07) {
                    status = BPStatus.ANGIO_ADJUSTER_FAIL;
                } else if (command == 0x08) {
                    status=BPStatus.ANGIO_ADJUSTER_SUCCESS;
                }else if(command==0x09){
                    status=BPStatus.ANGIO_ADJUSTER_DEVICE_BUSY;
                } else {
                    status = BPStatus.READ_FAIL;
                }

            } else if (commandType == 0x03) {
                // Type 0x03 answers a calibration cancel.
                if (command == 0x01) {
                    status = BPStatus.CANCLE_ANGIO_ADJUSTER_SUCCESS;
                } else if (command == 0x06) {
                    status = BPStatus.ANGIO_ADJUSTER_ING;
                } else if (command == 0x07) {
                    status = BPStatus.ANGIO_ADJUSTER_FAIL;
                } else if (command == 0x08) {
                    status=BPStatus.ANGIO_ADJUSTER_SUCCESS;
                }else if(command==0x09){
                    status=BPStatus.ANGIO_ADJUSTER_DEVICE_BUSY;
                } else {
                    status = BPStatus.CANCLE_ANGIO_ADJUSTER_FAIL;
                }

            } else {
                status = BPStatus.UNKONW;
            }
            data.setStatus(status);
        }
        return data;
    }

    /**
     * 读取血压
     *
     * @param client client
     * @param mac    mac
     */
    @Override
    public void readDetectBp(a_2 client, String mac, i response) {
        LogUtil.i("血压操作-读取");
        super.send(CmdConstants.READ_DETECT_BP, client, mac, response);
    }

    @Override
    public void settingDetectBP(a_2 client, String mac, i response, BPSetting t) {
        LogUtil.i("血压操作-设置");
        super.send(buildSettingCmd(t), client, mac, response);
    }

    /**
     * 取消校准
     *
     * @param client client
     * @param mac    mac
     */
    @Override
    public void cancelAngioAdjust(a_2 client, String mac, i response, BPSetting t) {
        // Cancelling reuses the setting's high, low and calibration values; only the mode byte
        // changes.
        LogUtil.i("血压操作-取消动态校准");
        super.send(buildCancelAngioCmd(t), client, mac, response);
    }

    /**
     * Frame layout: byte 0 is 0x91, byte 1 the private-mode flag, bytes 2 and 3 the values from
     * ByteUtil.loUint16 of high and low cast to short, byte 4 the calibration flag, and bytes 5 to
     * 19 stay 0.
     */
    private byte[] buildSettingCmd(BPSetting t) {

        byte high = ByteUtil.loUint16((short) t.getHigh());
        byte low = ByteUtil.loUint16((short) t.getLow());
        byte bpmodel = encodeFlag(t.isOpenPrivateModel());
        int iscal = t.isangiocheck() ? 0x01 : 0x00;
        byte[] cmd = new byte[20];
        cmd[0] = (byte) 0x91;
        cmd[1] = bpmodel;
        cmd[2] = high;
        cmd[3] = low;
        cmd[4] = (byte) iscal;

        return cmd;
    }

    /**
     * Same frame as buildSettingCmd except byte 1 is fixed at 0x03 instead of the mode flag; 0x03
     * is also the type getBpSettingData reads at index 5 as a cancel reply.
     */
    private byte[] buildCancelAngioCmd(BPSetting t) {

        byte high = ByteUtil.loUint16((short) t.getHigh());
        byte low = ByteUtil.loUint16((short) t.getLow());
        int iscal = t.isangiocheck() ? 0x01 : 0x00;
        byte[] cmd = new byte[20];
        cmd[0] = (byte) 0x91;
        cmd[1] = (byte) 0x03;
        cmd[2] = high;
        cmd[3] = low;
        cmd[4] = (byte) iscal;

        return cmd;
    }


}
