/*
 * Stand-in for the Bosma BLE parsing SDK (com.bosma.blesdk), which no registry reached here
 * serves. It hands out one shared handle for the thermometer and one for the scale, each holding
 * the listener its driver registers.
 *
 * The vendor's frame format is not known here, so parseFromBle decodes nothing: it reports each
 * frame back as possType 10001 (a frame it cannot read), with the frame as the result. Decoded
 * results come in through deliver(possType, result), which a run or test calls with what the
 * device sent; they reach the registered listener unchanged. Result kinds the drivers read:
 *   thermometer: 20001 TherConnectBean, 21002 TherRealTimeBean, 21003 TherHistoryBean,
 *                21004 CommonSetBean, 10001 error text;
 *   scale:       20001 / 20002 hex command to write, 20003 "00" when a setting took,
 *                30001 Float raw weight (twice the kilograms), 30002 MeasureResp,
 *                10001 / 10002 error text.
 */
package com.bosma.blesdk.business;

import android.content.Context;

import com.bosma.blesdk.business.bean.RequestData;
import com.bosma.blesdk.business.interf.IParseBack;

public class BleParseFactory {
    private static final TherHandle therHandle = new TherHandle();
    private static final MeasureHandle measureHandle = new MeasureHandle();

    public static TherHandle getTherHandle() {
        return therHandle;
    }

    public static MeasureHandle getHandle() {
        return measureHandle;
    }

    public static class ParseHandle {
        private IParseBack parseBack;

        public void initIParseBack(IParseBack parseBack) {
            this.parseBack = parseBack;
        }

        public void parseFromBle(String hex) {
            deliver(10001, hex);
        }

        public void deliver(int possType, Object result) {
            IParseBack back = parseBack;
            if (back != null) {
                back.parseResp(possType, result);
            }
        }
    }

    public static class TherHandle extends ParseHandle {
    }

    public static class MeasureHandle extends ParseHandle {
        private String fatMode;
        private String unit;
        private RequestData requestData;

        public MeasureHandle init(String fatMode, String unit) {
            this.fatMode = fatMode;
            this.unit = unit;
            return this;
        }

        public void initData(Context context, RequestData requestData) {
            this.requestData = requestData;
        }

        /**
         * Builds the fat-measuring and unit setting command: this stand-in's own two-byte form,
         * the two numbers as hex bytes ("1", "1" gives "0101").
         */
        public String parseFatAndUnit(String fat, String unit) {
            return String.format("%02x%02x", Integer.parseInt(fat) & 0xFF, Integer.parseInt(unit) & 0xFF);
        }
    }
}
