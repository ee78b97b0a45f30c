/*
 * Requests live step data in sport mode with a fixed command and turns each reply into a SportData
 * record for the listener. Bytes 2-13 of the reply hold three little-endian 32-bit counters:
 * steps, distance and calories. Distance is divided by 1000 and rounded to three decimals,
 * calories are divided by 10 and rounded to one, and the calculation type is set to 2.
 */
package com.evmero.protocol.operate;

import com.inuker.bluetooth.library.a_2;
import com.inuker.bluetooth.library.connect.c.i;
import com.evmero.protocol.BaseOperate;
import com.evmero.protocol.command.CommandCode;
import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.listener.data.ISportDataListener;
import com.evmero.protocol.model.data.SportData;
import com.evmero.protocol.util.ByteUtils2;
import com.evmero.protocol.util.SportCalculator;
import com.evmero.protocol.util.EvmeroLog;

public class SportStepOperate extends BaseOperate {

    private ISportDataListener callback;

    /**
     * An all-FF field reads as 0 steps, distance or calories; any other string is parsed as
     * hexadecimal.
     */
    private int strToInt(String ss) {
        String str = ss;
        if (str.equals("FFFFFFFF")) {
            str = "0";
        }
        return Integer.valueOf(str, 16);
    }

    /**
     * Bytes 2-5 are joined from the highest index down, so 10 27 00 00 becomes "00002710", which
     * is 10000 steps.
     */
    public int getStepByValue(String[] stringarray) {
        String str2 = stringarray[5] + stringarray[4] + stringarray[3] + stringarray[2];
        int steps = strToInt(str2);
        return steps;
    }

    public double getDisByValue(String[] stringarray) {
        //距离
        String str3 = stringarray[9] + stringarray[8] + stringarray[7] + stringarray[6];
        int steps = strToInt(str3);
        // A raw distance of 1500 gives 1.5.
        return SportCalculator.getPositionDouble(steps / 1000.0, 3);
    }

    public double getKcalByValue(String[] stringarray) {
        //卡路里
        String str4 = stringarray[13] + stringarray[12] + stringarray[11] + stringarray[10];
        int steps = strToInt(str4);
        // A raw calorie value of 123 gives 12.3 kcal.
        return SportCalculator.getPositionDouble(steps / 10.0, 1);
    }


    private SportData reverAHomeSportSerialByBytesLenght20(byte[] array) {
        SportData ahomeSportData = new SportData();
        // A reply shorter than 20 bytes gives a default SportData, and the listener is still
        // called with it.
        if (array.length < 20) {
            return ahomeSportData;
        }

        String[] strarray = ByteUtils2.byte2HexToStrArr(array);
        int steps = getStepByValue(strarray);
        double distance = getDisByValue(strarray);
        double calorie = getKcalByValue(strarray);
        ahomeSportData.setStep(steps);//运动步数
        ahomeSportData.setDis(distance);//运动距离
        ahomeSportData.setKcal(calorie);//运动卡路里 单位 kcal

        ahomeSportData.setCalcType(2);//计步算法

        return ahomeSportData;
    }

    @Override
    public void handler(byte[] data) {
        super.handler(data);
        SportData ahomeSportData = reverAHomeSportSerialByBytesLenght20(data);
        callback.onSportDataChange(ahomeSportData);
    }

    @Override
    public void handler(byte[] data, BaseListener listener) {
        // The listener must be an ISportDataListener; the one-argument handler relies on it being
        // set here first.
        callback = (ISportDataListener) listener;
        handler(data);
    }

    @Override
    public void readSportStepWithSportmodel(a_2 bleClient, String mac, i response) {
        EvmeroLog.i("计步操作-实时读取,运动模式功能");
        super.send(CommandCode.READ_SPORT_STEP_WITH_SPORT_MODEL, bleClient, mac, response);
    }

}
