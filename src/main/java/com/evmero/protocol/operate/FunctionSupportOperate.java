/*
 * Decodes the device's function-support packets into a single FunctionSupportData, delivers it to
 * a FunctionSupportListener and saves it per device through SpHelper. Byte 19 of each 20-byte
 * packet picks the layout: 0x02 selects a newer byte map and any other value the older one, while
 * 0x01 also starts a fresh object. The object is kept in a field between calls, so a 0x02 packet
 * adds to the flags already gathered. Every packet triggers a listener call and a save with the
 * state collected so far.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.BaseOperate;
import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.listener.data.FunctionSupportListener;
import com.evmero.protocol.model.data.FunctionSupportData;
import com.evmero.protocol.model.enums.EFunctionStatus;
import com.evmero.protocol.storage.SpHelper;
import com.evmero.protocol.util.ByteUtils2;

import java.util.Locale;

public class FunctionSupportOperate extends BaseOperate {

    FunctionSupportListener functionListener;

    /**
     * Accumulated state that is reset only by a packet whose byte 19 is 1, so flags from that
     * packet survive any later 0x02 packet unless it overwrites them.
     */
    FunctionSupportData functionSupport;

    /**
     * Packets under 20 bytes leave the object unchanged, and any field not written by the current
     * layout keeps its earlier value.
     */
    private void parseFunctionSupport(byte[] one) {
        if (one.length < 20) {
            return;
        }

        // Flag bytes are compared from the raw array, while counts and sizes are read from this
        // int array.
        int[] value = ByteUtils2.byte2HexToIntArr(one);

        int isSupport = one[19];
        boolean isNewFunction = (isSupport == 0X02);

        if (isNewFunction) {

            byte isSupportTime = one[1];
            byte isSuppportType = one[2];
            int isSupportMessageCount = value[3];
            byte isSupportLongSit = one[4];
            byte isSupportSportModelDay = one[5];
            byte isSupportHearstRate = one[6];
            byte isSupportStep = one[7];
            byte isSupportBloodPressure = one[8];
            int isSupportScreen = value[6];


            functionSupport.setContactMsgLength(isSupportMessageCount);

            if (isSupportTime == 0X01) {
                functionSupport.setCountDown(EFunctionStatus.SUPPORT);
            } else {
                functionSupport.setCountDown(EFunctionStatus.UNSUPPORT);
            }
            // A nonzero byte 2 means several days are supported and its value is stored as the day
            // count; 0 keeps the previous count.
            if (isSuppportType != 0X00) {
                //说明支持多天
                int type = value[2];
                functionSupport.setWathcDay(type);
            }

            if (isSupportLongSit == 0X00) {
                functionSupport.setHidFuction(EFunctionStatus.UNSUPPORT);
            } else {
                functionSupport.setHidFuction(EFunctionStatus.SUPPORT);
            }

            functionSupport.setScreenstyle(isSupportScreen);
            // Screen style values 0 and 1 count as unsupported and 2 or more as supported, so 3
            // stores style 3 with SUPPORT.
            if(isSupportScreen <2){
                functionSupport.setScreenStyleFunction(EFunctionStatus.UNSUPPORT);
            }else{
                functionSupport.setScreenStyleFunction(EFunctionStatus.SUPPORT);
            }
            if (isSupportStep == 0X00) {
                functionSupport.setBeathFunction(EFunctionStatus.UNSUPPORT);
            } else {
                functionSupport.setBeathFunction(EFunctionStatus.SUPPORT);
            }

            // Values of byte 8 other than 0 or 1 leave the HRV flag as it was.
            if (isSupportBloodPressure == 0X00) {
                functionSupport.setHrvFunction(EFunctionStatus.UNSUPPORT);
            } else if (isSupportBloodPressure == 0X01) {
                functionSupport.setHrvFunction(EFunctionStatus.SUPPORT);
            }

            if (isSupportSportModelDay == 0X00) {
                functionSupport.setSportModel(EFunctionStatus.UNSUPPORT);
            } else {
                functionSupport.setSportModel(EFunctionStatus.SUPPORT);
                // The sport-model day count is stored only when byte 5 is nonzero.
                functionSupport.setSportmodelday(value[5]);
            }

        } else {
            byte isSupportBloodPressure = one[1];
            byte isSupportDrinkDetect = one[2];
            byte isSupportLongSit = one[3];
            int isSupportMessageCount = value[9];

            byte isSupportWeChatSport = one[5];
            byte isSupportCamera = one[6];
            byte isSupportFatigue = one[7];
            byte isSupportSpo2H = one[8];
            byte isSupportHeartWarning = one[10];
            byte isSupportNightTurnSetting = one[11];
            byte isSupportWomen = one[12];
            byte isSupportScreenLight = one[13];

            byte isSupportNewCake = one[15];
            byte isSupportAngio = one[16];

            byte isSupportalert = one[17];
            byte isSupportAllMessage = one[18];

            // This test is inverted: byte 18 equal to 0 marks heart detection as supported.
            if (isSupportAllMessage == 0X00) {
                functionSupport.setHeartDetect(EFunctionStatus.SUPPORT);
            } else {
                functionSupport.setHeartDetect(EFunctionStatus.UNSUPPORT);
            }

            // A zero count at byte 9 leaves the stored message length unchanged.
            if (isSupportMessageCount != 0x00) {
                functionSupport.setAllMsgLength(isSupportMessageCount);
            }

            if (isSupportBloodPressure == 0X01) {
                functionSupport.setBp(EFunctionStatus.SUPPORT);
            } else {
                functionSupport.setBp(EFunctionStatus.UNSUPPORT);
            }

            if (isSupportDrinkDetect == 0x01) {
                functionSupport.setDrink(EFunctionStatus.SUPPORT);
            } else {
                functionSupport.setDrink(EFunctionStatus.UNSUPPORT);
            }
            if (isSupportLongSit == 0X01) {
                functionSupport.setLongseat(EFunctionStatus.SUPPORT);
            } else {
                functionSupport.setLongseat(EFunctionStatus.UNSUPPORT);
            }
            if (isSupportHeartWarning == 0X01) {
                functionSupport.setHeartWaring(EFunctionStatus.SUPPORT);
            } else {
                functionSupport.setHeartWaring(EFunctionStatus.UNSUPPORT);
            }

            if (isSupportWeChatSport == 0x01) {
                functionSupport.setWeChatSport(EFunctionStatus.SUPPORT);
            } else {
                functionSupport.setWeChatSport(EFunctionStatus.UNSUPPORT);
            }

            if (isSupportCamera == 0x01) {
                functionSupport.setCamera(EFunctionStatus.SUPPORT);
            } else {
                functionSupport.setCamera(EFunctionStatus.UNSUPPORT);
            }

            if (isSupportFatigue == 0x01) {
                functionSupport.setFatigue(EFunctionStatus.SUPPORT);
            } else {
                functionSupport.setFatigue(EFunctionStatus.UNSUPPORT);
            }

            if (isSupportSpo2H == 0x01) {
                functionSupport.setSpo2H(EFunctionStatus.SUPPORT);
            } else {
                functionSupport.setSpo2H(EFunctionStatus.UNSUPPORT);
            }

            // Together with the check above: byte 8 = 1 means Spo2H without adjuster, 2 means
            // Spo2H with adjuster (the first branch's UNSUPPORT is overwritten here), and any
            // other value means neither.
            if (isSupportSpo2H == 0x02) {
                functionSupport.setSpo2H(EFunctionStatus.SUPPORT);
                functionSupport.setSpo2HAdjuster(EFunctionStatus.SUPPORT);
            } else {
                functionSupport.setSpo2HAdjuster(EFunctionStatus.UNSUPPORT);
            }

            if (isSupportNightTurnSetting == 0x01) {
                functionSupport.setNightTurnSetting(EFunctionStatus.SUPPORT);
            } else {
                functionSupport.setNightTurnSetting(EFunctionStatus.UNSUPPORT);
            }
            // The default locale's language matters only when byte 12 is 2.
            String local = Locale.getDefault().getLanguage();
            // Byte 12: 0 means unsupported and 1 or 3 supported; 2 means supported only when the
            // language is "zh" or "en"; any other value means unsupported.
            if (isSupportWomen == 0X00) {
                functionSupport.setWomen(EFunctionStatus.UNSUPPORT);
            } else if(isSupportWomen == 0X01){
                functionSupport.setWomen(EFunctionStatus.SUPPORT);
            } else if(isSupportWomen == 0X02){
                if(local.equals("zh")||local.equals("en")){
                    functionSupport.setWomen(EFunctionStatus.SUPPORT);
                }else {
                    functionSupport.setWomen(EFunctionStatus.UNSUPPORT);
                }
            }else if(isSupportWomen == 0X03){
                functionSupport.setWomen(EFunctionStatus.SUPPORT);
            } else {
                functionSupport.setWomen(EFunctionStatus.UNSUPPORT);
            }


            if (isSupportAngio == 0X01) {
                functionSupport.setAngioAdjuster(EFunctionStatus.SUPPORT);
            } else {
                functionSupport.setAngioAdjuster(EFunctionStatus.UNSUPPORT);
            }
            // Any nonzero byte 17, not just 1, turns on the second alarm.
            if (isSupportalert != 0X00) {
                functionSupport.setAlarm2(EFunctionStatus.SUPPORT);
            } else {
                functionSupport.setAlarm2(EFunctionStatus.UNSUPPORT);
            }

            if (isSupportScreenLight == 0x01) {
                functionSupport.setScreenLight(EFunctionStatus.SUPPORT);
            } else {
                functionSupport.setScreenLight(EFunctionStatus.UNSUPPORT);
            }

            if (isSupportNewCake == 0x01) {
                functionSupport.setNewCalcSport(EFunctionStatus.SUPPORT);
            } else {
                functionSupport.setNewCalcSport(EFunctionStatus.UNSUPPORT);
            }
        }
    }

    @Override
    public void handler(byte[] value) {
        // The length check comes before byte 19 is read, so short packets cannot index out of
        // bounds; they still reach the listener and the save with unchanged data.
        if (value.length >= 20 && value[19] == 0X01) {
            //新的数据
            functionSupport = null;
        }
        if (functionSupport == null) {
            functionSupport = new FunctionSupportData();
        }
        parseFunctionSupport(value);
        // Delivered and saved after every packet, so the listener may first see a state that the
        // following 0x02 packet will complete.
        functionListener.onFunctionSupportDataChange(functionSupport);
        // Saved under the address field inherited from BaseOperate.
        SpHelper
                .getVpSpVariInstance(super.address)
                .saveDeviceFuctionA7(functionSupport);
    }


    @Override
    public void handler(byte[] value, BaseListener listener) {
        functionListener = (FunctionSupportListener) listener;
        handler(value);
    }

}
