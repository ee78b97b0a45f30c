/*
 * Starts and stops heart-rate measurement and turns each heart-rate reply into HeartData with a
 * HeartStatus for the HeartListener. The two-argument handler stores the listener and forwards a
 * reply only while the detecting-heart flag read through SpStatusReader is set. Decoding takes
 * byte 1 as the reading and byte 5 as the action, then classifies them.
 */
package com.evmero.protocol.operate;

import com.inuker.bluetooth.library.a_2;
import com.inuker.bluetooth.library.connect.c.i;
import com.evmero.protocol.BaseOperate;
import com.evmero.protocol.command.CommandCode;
import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.listener.data.HeartListener;
import com.evmero.protocol.model.data.HeartData;
import com.evmero.protocol.sp.SpStatusReader;
import com.evmero.protocol.util.ByteUtils2;
import com.evmero.protocol.util.EvmeroLog;

public class HeartOperater extends BaseOperate {

    HeartListener heartListener;
    private final static String TAG = "HeartOperater";

    public enum HeartStatus {
        STATE_INIT,
        STATE_HEART_BUSY,// 心率繁忙,多指令竞争
        STATE_HEART_DETECT,// 心率进度
        STATE_HEART_WEAR_ERROR,// 佩戴错误
        STATE_HEART_NORMAL,// 心率正常-检测中
    }


    /**
     * Missing bytes count as 0, so short replies still decode. Busy actions 1, 4 and 5 take
     * precedence over the reading; then readings 1 or 2 mean a wear error and 30 to 200 a normal
     * rate, and anything else keeps STATE_INIT. Example: reading 72 with action 0 gives NORMAL,
     * with action 4 gives BUSY, and reading 0 stays INIT.
     */
    private HeartData parseHeartData(byte[] value) {
        final HeartData heartData = new HeartData();
        int[] realData = ByteUtils2.byte2HexToIntArr(value);
        HeartStatus status = HeartStatus.STATE_INIT;
        heartData.setHeartStatus(status);
        int odata = realData.length >= 2 ? realData[1] : 0;
        heartData.setData(odata);
        int action = realData.length >= 6 ? realData[5] : 0;
        //繁忙，或者返回无效数据则不进行之后操作
        if (action == 1 || action == 4 || action == 5) {
            status = HeartStatus.STATE_HEART_BUSY;
        } else if (odata == 1 || odata == 2) {
            status = HeartStatus.STATE_HEART_WEAR_ERROR;
        } else if (30 <= odata && odata <= 200) {
            status = HeartStatus.STATE_HEART_NORMAL;
        } else {
            // The reading is already stored, so returning here keeps it paired with the initial
            // status.
            return heartData;
        }
        heartData.setHeartStatus(status);
        return heartData;
    }

    @Override
    public void handler(byte[] value) {
        super.handler(value);
        HeartData data = parseHeartData(value);
        // heartListener is assigned only by the two-argument handler, so that handler must run
        // first.
        heartListener.onDataChange(data);
    }

    @Override
    public void handler(byte[] value, BaseListener listener) {

        heartListener = (HeartListener) listener;
        if (SpStatusReader.getVpSpVariInstance(context).isDetectingHeart()) {
            handler(value);
        }
    }


    @Override
    public void startDetectHeart(a_2 mClient, String mac, i response) {
        EvmeroLog.info("\u5fc3\u7387\u64cd\u4f5c-\u6253\u5f00");
        super.send(CommandCode.HEART_START, mClient, mac, response);
    }

    @Override
    public void stopDetectHeart(a_2 mClient, String mac, i response) {
        EvmeroLog.info("\u5fc3\u7387\u64cd\u4f5c-\u5173\u95ed");
        super.send(CommandCode.HEART_STOP, mClient, mac, response);
    }


}
