/*
 * Reads and writes the device's women-status setting and parses the device's acknowledgement.
 * settingWomenState packs a WomenSetting into a 20-byte frame, and how much of it is filled
 * depends on the chosen status. readWomenState sends a fixed 20-byte read frame, and both frames
 * start with 0x85. handler decodes only whether the reply was a read or a setting and whether it
 * succeeded, then passes that to the WomenListener.
 */
package com.evmero.protocol.operate;

import com.inuker.bluetooth.library.a_2;
import com.inuker.bluetooth.library.connect.c.i;
import com.evmero.protocol.BaseOperate;
import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.listener.data.WomenListener;
import com.evmero.protocol.model.data.DateBean;
import com.evmero.protocol.model.data.WomenData;
import com.evmero.protocol.model.enums.ESex;
import com.evmero.protocol.model.enums.EWomenStatus;
import com.evmero.protocol.model.setting.WomenSetting;
import com.evmero.protocol.util.ByteUtils2;
import com.evmero.protocol.util.DateUtils;
import com.evmero.protocol.util.EvmeroLog;

//女性状态
public class WomenOperater extends BaseOperate {
    WomenListener womenListener;

    public enum OperateStatus {
        SETTING_SUCCESS, SETTING_FAIL, READ_SUCCESS, READ_FAIL, UNKONW
    }


    private byte toSexCode(ESex sex){
        // MAN maps to 0x01, WOMEN to 0x02 and anything else to 0x00. A null sex throws
        // NullPointerException from the switch.
        byte toByte=0;
        switch (sex){
            case MAN:
                toByte=(byte) 0x01;
                break;
            case WOMEN:
                toByte=(byte) 0x02;
                break;
            default:
                toByte=(byte) 0x0;
                break;
        }
        return toByte;
    }


    private byte toStatusCode(EWomenStatus status){
        // Gives codes 0 to 4 for NONE, MENES, PREREADY, PREING and MAMAMI, the same mapping
        // parseWomenStatus reads back. A null status throws NullPointerException from the switch.
        byte toByte=0;
        switch (status){
            case NONE:
                break;
            case MENES:
                toByte=(byte) 0x01;
                break;
            case PREREADY:
                toByte=(byte) 0x02;
                break;
            case PREING:
                toByte=(byte) 0x03;
                break;
            case MAMAMI:
                toByte=(byte) 0x04;
                break;
            default:
                break;
        }
        return toByte;
    }

    private WomenData parseWomenData(byte[] datas) {
        WomenData womenData=new WomenData(OperateStatus.UNKONW);

        // A reply under 19 bytes throws IllegalArgumentException instead of yielding UNKONW.
        if (datas.length < 19) {
            throw new IllegalArgumentException("返回的女性数据有误，不足20个字节 ");
        }
        // Index 1 is the result flag and index 2 the operation code; no other field of the reply
        // is read.
        byte status =datas[1];
        byte type =datas[2];
        womenData.setOprateStatus(parseOperateStatus(status,type));
        return womenData;
    }



    /**
     * 操作状态解析
     *
     * @param status 状态
     * @param type   操作
     * @return
     */
    private OperateStatus parseOperateStatus(byte status, byte type) {
        // Type 0x05 is the read code that buildReadCommand sends, and types 0x00 to 0x04 count as
        // settings. For example, status 0x01 with type 0x03 gives SETTING_SUCCESS.
        if (status != (byte) 0x00 && status != (byte) 0x01) {
            return OperateStatus.UNKONW;
        }
        if (isUnknownCode(type)) {
            return OperateStatus.UNKONW;
        }

        if (status == (byte) 0x01) {
            if (type == (byte) 0x05)
                return OperateStatus.READ_SUCCESS;
            else
                return OperateStatus.SETTING_SUCCESS;
        } else {
            if (type == (byte) 0x05)
                return OperateStatus.READ_FAIL;
            else
                return OperateStatus.SETTING_FAIL;
        }
    }

    private boolean isUnknownCode(byte code) {
        return !(code == (byte) 0x00 || code == (byte) 0x01 || code == (byte) 0x03
                || code == (byte) 0x02|| code == (byte) 0x04 || code == (byte) 0x05);
    }


    //读取设置状态
    private byte[] buildReadCommand(){
        // Every byte after the 0x85 header and the 0x05 read code stays zero.
        byte[] values = new byte[20];
        values[0] = (byte) 0x85;
        values[1] = (byte) 0x05;
        return values;
    }

    private byte[] dateToBytes(DateBean bean){
        // A date that DateUtils.isDateVailt rejects throws before any byte is built.
        if(!DateUtils.isDateVailt(bean)){
            throw new IllegalArgumentException("日期不合法！");
        }
        byte[] value = new byte[4];
        int year = bean.getYear();
        int month = bean.getMonth();
        int day = bean.getDay();
        // The year's hex string gets one leading zero and is split into two two-digit halves, so
        // only years with three hex digits (256 to 4095) fit. For 2024, hex 7e8 becomes "07e8",
        // giving bytes 0x07 and 0xE8.
        String yearStr="0"+Integer.toHexString(year);
        value[0] = ByteUtils2.HexStringToBinary(yearStr.substring(0,2))[0];
        value[1] = ByteUtils2.HexStringToBinary(yearStr.substring(2,4))[0];
        // Month and day each take one byte through ByteUtils2.loUint16.
        value[2]=ByteUtils2.loUint16((short) month);

        value[3]=   ByteUtils2.loUint16((short) day);
        return value;
    }


    private byte[] buildWomenCommand(WomenSetting setting) {
        byte[] value = new byte[20];
        value[0] = (byte) 0x85;

        int menesInterval=setting.getMenesInterval();
        int menseLength=setting.getMenseLength();

        DateBean lasterDay=setting.getMenesLasterday();
        DateBean cofinementDay=setting.getConfinementDay();
        DateBean babyBirthday=setting.getBabyBirthday();
        EWomenStatus womenStatus=setting.getWomenStatus();
        ESex babySex=setting.getBabySex();

        // Byte 1 carries the status code. NONE sends only the header and this code, with the
        // remaining 18 bytes zero.
        value[1]=toStatusCode(womenStatus);

        if (womenStatus==EWomenStatus.NONE){
            return value;
        }else if (womenStatus==EWomenStatus.PREING){
            // For PREING the confinement day takes the date slot that lasterDay fills for the
            // other statuses.
            lasterDay=cofinementDay;
        }

        //日期处理
        if(lasterDay==null){
            throw new NullPointerException("日期设置为空");
        }
        // The date occupies indexes 2 to 5 as two year bytes, then month, then day.
        byte[] days= dateToBytes(lasterDay);
        value[2] = days[0];
        value[3] = days[1];

        value[4] = days[2];
        value[5] = days[3];
        if (womenStatus==EWomenStatus.PREING){
            // PREING stops after the date, leaving index 6 onward zero.
            return value;
        }else{
            // Cycle interval and length use one byte each, at indices 6 and 7; MENES and PREREADY stop here.
            value[6] =  ByteUtils2.loUint16((short) menesInterval);
            value[7] = ByteUtils2.loUint16((short) menseLength);

            if (womenStatus==EWomenStatus.MENES || womenStatus==EWomenStatus.PREREADY )
                return value;



        }
        // Statuses that reach this point (MAMAMI) also need a baby birthday, or this
        // throws.
        if(babyBirthday==null){
            throw new NullPointerException("baby日期设置为空");
        }
        byte[] babydays=dateToBytes(babyBirthday);


        // The baby birthday goes at indexes 8 to 11 in the same four-byte form, then the sex code
        // at index 12; the rest stays zero.
        value[8] = babydays[0];
        value[9] = babydays[1];
        value[10] = babydays[2];
        value[11] = babydays[3];
        value[12] = toSexCode(babySex);
        return value;

    }

    private EWomenStatus parseWomenStatus(byte value){
        EWomenStatus womenStatus=EWomenStatus.NONE;
        switch (value){
            case 0:
                womenStatus=EWomenStatus.NONE;
                break;
            case 1:
                womenStatus=EWomenStatus.MENES;
                break;
            case 2:
                womenStatus=EWomenStatus.PREREADY;
                break;
            case 3:
                womenStatus=EWomenStatus.PREING;
                break;
            case 4:
                womenStatus=EWomenStatus.MAMAMI;
                break;
            default:
                break;
        }
        return womenStatus;
    }



    @Override
    public void handler(byte[] datas, BaseListener listener) {
        // The superclass handler runs before the listener is stored and the reply is parsed. A
        // short reply then throws from parseWomenData before the listener is called.
        super.handler(datas,listener);
        womenListener = (WomenListener) listener;
        WomenData womenData = parseWomenData(datas);
        womenListener.onWomenDataChange(womenData);
    }

    @Override
    public void readWomenState(a_2 bleClient, String mac, i response) {
        EvmeroLog.i("女性操作-读取");
        super.send(buildReadCommand(), bleClient, mac, response);
    }

    @Override
    public void settingWomenState(a_2 bleClient, String mac, i response, WomenSetting setting) {
        EvmeroLog.i("女性操作-设置");
        super.send(buildWomenCommand(setting), bleClient, mac, response);
    }
}
