/*
 * Sends the read-drink command and decodes the stream of drinking records the device returns.
 * handler(value, listener) stores a DrinkListener and calls handler(value). That handler gives
 * each valid record to onDrinkDataChange together with byte 1, and calls onReadDrinkComplete when
 * a packet marks the end. The packets carry only month, day, hour and minute, so records are dated
 * with the current system year.
 */
package com.evmero.protocol.operate;

import com.inuker.bluetooth.library.a_2;
import com.inuker.bluetooth.library.connect.c.i;
import com.evmero.protocol.BaseOperate;
import com.evmero.protocol.command.CommandCode;
import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.listener.data.DrinkListener;
import com.evmero.protocol.model.data.DateBean;
import com.evmero.protocol.model.data.DrinkData;
import com.evmero.protocol.util.ByteUtils2;
import com.evmero.protocol.util.DateUtils;
import com.evmero.protocol.util.EvmeroLog;

public class DrinkOperate extends BaseOperate {

    DrinkListener drinkListener;

    /**
     * Bytes 4 to 7 give the start month, day, hour and minute, bytes 10 to 13 the wake-up time,
     * byte 14 the level and byte 15 a nonzero flag. If either date fails DateUtils.isDateVailt,
     * the returned DrinkData has its start time left unset, and handler uses that to skip the
     * listener.
     */
    private DrinkData parseDrink(byte[] value) {
        DrinkData drinkData = new DrinkData();
        DateBean drinkStartTime = new DateBean();
        DateBean drinkWakeuptime = new DateBean();

        int[] intValue = ByteUtils2.byte2HexToIntArr(value);

        // The year always comes from the system clock, so a record taken in an earlier year is
        // dated in the current one.
        int year = DateBean.getSysYear();
        int yearMonth = intValue[4];

        int yearDay = intValue[5];

        int yearHour = intValue[6];

        int yearMinute = intValue[7];

        int yearMonth1 = intValue[10];

        int yearDay1 = intValue[11];

        int yearHour1 = intValue[12];

        int yearMinute1 = intValue[13];


        drinkStartTime.setYear(year);
        drinkStartTime.setMonth(yearMonth);
        drinkStartTime.setDay(yearDay);
        drinkStartTime.setHour(yearHour);
        drinkStartTime.setMinute(yearMinute);
        drinkWakeuptime.setYear(year);
        drinkWakeuptime.setMonth(yearMonth1);
        drinkWakeuptime.setDay(yearDay1);
        drinkWakeuptime.setHour(yearHour1);
        drinkWakeuptime.setMinute(yearMinute1);


        if(!DateUtils.isDateVailt(drinkStartTime.getDateAndClockForDb())){
            EvmeroLog.e("饮酒日期不合法，起："+drinkStartTime.getDateAndClockForDb());
            return drinkData;
        }

        if(!DateUtils.isDateVailt(drinkWakeuptime.getDateAndClockForDb())){
            EvmeroLog.e("饮酒日期不合法，终："+drinkWakeuptime.getDateAndClockForDb());
            return drinkData;
        }

        boolean isSupportDrinkDetail;
        if(value[15] ==0x00){
            isSupportDrinkDetail = false;
        }else{
            isSupportDrinkDetail = true;
        }

        drinkData.setDrinkStartTime(drinkStartTime);
        drinkData.setDrinkWakeupTime(drinkWakeuptime);
        int level = intValue[14];

        int count = level;
        drinkData.setDrinkLevel(count);
        drinkData.setDrinkAllergy(isSupportDrinkDetail);

        return drinkData;
    }

    @Override
    public void handler(byte[] value) {
        super.handler(value);
        // Packets under 20 bytes are ignored completely: they neither deliver data nor end the
        // read.
        if (value.length < 20) {
            return;
        }
        byte v1 = value[1];
        byte v2 = value[2];
        byte v3 = value[3];

        DrinkData drinkData = parseDrink(value);
        // A record that failed date validation is not delivered, but its packet can still end the
        // read below.
        if (drinkData.getDrinkStartTime() != null) {
            drinkListener.onDrinkDataChange(v1, drinkData);
        }

        boolean beEnd;
        // The read ends when bytes 2 and 3 are both -1 (0xFF) or both 0, or when byte 1 is 0. For
        // example, bytes 1 to 3 = 05 03 03 continue the read, while 05 FF FF end it after that
        // packet's record has been delivered.
        if ((v2 == v3 && v3 == -1) || (v2 == v3 && v3 == 0) || v1 == 0) {
            beEnd = true;
        } else {
            beEnd = false;
        }

        if (beEnd) {
            drinkListener.onReadDrinkComplete();
        }

    }

    @Override
    public void handler(byte[] value, BaseListener listener) {
        drinkListener = (DrinkListener) listener;
        handler(value);
    }

    @Override
    public void readDrinkData(a_2 client, String address, i bleResponse) {
        byte[] switchCmd = CommandCode.READ_DRINK;
        super.send(switchCmd, client, address, bleResponse);
    }
}
