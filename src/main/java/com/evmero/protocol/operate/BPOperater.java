/*
 * Turns blood-pressure packets from the device into BpData callbacks and drives how the
 * measurement's progress is reported. The two-argument handler stores the listener and forwards a
 * packet only while the saved detecting-BP flag is set; otherwise it stops any progress timer. A
 * packet that carries real progress is passed straight through. A packet without real progress and
 * without readings starts a single-thread timer that raises a simulated progress by 2 every 1100
 * ms. The incoming packets and the timer task share the detecting-BP flag saved through SpHelper
 * and the scheduler field, and clearing the flag makes later packets be dropped.
 */
package com.evmero.protocol.operate;

import com.inuker.bluetooth.library.a_2;
import com.inuker.bluetooth.library.connect.c.i;
import com.evmero.protocol.BaseOperate;
import com.evmero.protocol.command.CommandCode;
import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.listener.data.BPDataListener;
import com.evmero.protocol.model.data.BpData;
import com.evmero.protocol.model.enums.EBPDetectModel;
import com.evmero.protocol.sp.SpHelper;
import com.evmero.protocol.sp.SpStatusReader;
import com.evmero.protocol.util.ByteUtils2;
import com.evmero.protocol.util.EvmeroLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BPOperater extends BaseOperate {

    /**
     * Status derived from a packet's action byte: busy for action 1, 2, 4 or 5, normal for any
     * other value.
     */
    public enum BPDetectStatus {
        STATE_BP_BUSY,// 测量中,多指令竞争
        STATE_BP_NORMAL,// 测量正常
    }

    /**
     * Assigned only by the two-argument handler, so that handler must run before the one-argument
     * handler or the timer task calls this listener.
     */
    BPDataListener bpListener;

    /**
     * A packet over 6 bytes with byte 5 equal to 1 carries real progress: the timer is stopped,
     * the data forwarded, and the flag kept set until progress reaches 100. Every other packet
     * goes to handleProgress. A busy status then clears the flag whichever branch ran, so the
     * two-argument handler drops the next packet.
     */
    @Override
    public void handler(byte[] value) {
        BpData bpData = parseBpData(value);
        //数据长度大于6时,第6位为1表示返回真实进度
        if (value.length > 6) {
            if (value[5] == 1) {
                EvmeroLog.info("\u8fd4\u56de\u771f\u5b9e\u8fdb\u5ea6");
                stopScheduler();
                bpListener.onDataChange(bpData);
                if (bpData.getProgress() >= 100) {
                    SpHelper.getVpSpVariInstance(context).saveDetectBp(false);
                } else {
                    SpHelper.getVpSpVariInstance(context).saveDetectBp(true);
                }
            } else {
                EvmeroLog.info("\u8fd4\u56de\u5047\u8fdb\u5ea6");
                handleProgress(bpData);
            }
        } else {
            handleProgress(bpData);
        }
        if (bpData.getStatus() == BPDetectStatus.STATE_BP_BUSY) {
            SpHelper.getVpSpVariInstance(context).saveDetectBp(false);
        }
    }

    /**
     * Timer for simulated progress; handleProgress replaces it on each call, and stopScheduler
     * shuts it down, including from inside the timer task.
     */
    ScheduledExecutorService scheduler;

    /**
     * Either starts simulated progress or reports a finished result. Example: high 0 and low 0
     * start a timer whose first tick runs at once, while high 120 and low 80 set progress 100,
     * forward it and clear the flag.
     */
    private void handleProgress(BpData bpData) {
        // The earlier timer is shut down first so its task stops ticking before a new one is
        // scheduled.
        stopScheduler();
        /**
         * 没有测量结果时,每1.1秒增加2%的假进度并回调给APP
         */
        scheduler = Executors.newSingleThreadScheduledExecutor();
        if (bpData.getHighPressure() == 0 && bpData.getLowPressure() == 0) {
            scheduler.scheduleAtFixedRate(new DetectProgressTask(bpData, bpListener), 0, 1100l, TimeUnit.MILLISECONDS);
            SpHelper.getVpSpVariInstance(context).saveDetectBp(true);
        } else {
            SpHelper.getVpSpVariInstance(context).saveDetectBp(false);
            bpData.setProgress(100);
            bpListener.onDataChange(bpData);
            // Shuts down the executor created above, since no task was scheduled on it in this
            // branch.
            stopScheduler();
        }
    }

    /**
     * A null or already shut-down scheduler is left as is; shutdown stops further periodic runs of
     * the task.
     */
    private void stopScheduler() {
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
        }
    }

    /**
     * Takes byte 1 as high pressure, byte 2 as low pressure, byte 3 as progress and byte 4 as
     * action from ByteUtils2's int array. Under 6 bytes it returns a new BpData with none of these
     * set. The have-progress flag is set only when more than 6 bytes arrive.
     */
    private BpData parseBpData(byte[] value) {
        final BpData bpData = new BpData();
        if (value.length < 6) {
            return bpData;
        }
        int[] realData = ByteUtils2.byte2HexToIntArr(value);
        int highPressure = realData[1];
        int lowPressure = realData[2];
        int progress = realData[3];
        int action = realData[4];

        //数据长度大于6时,第6位为1表示带有真实进度
        if (value.length > 6) {
            if (realData[5] == 1) {
                bpData.setHaveProgress(true);
            } else {
                bpData.setHaveProgress(false);
            }
        }

        bpData.setHighPressure(highPressure);
        bpData.setLowPressure(lowPressure);
        bpData.setProgress(progress);
        BPDetectStatus status = BPDetectStatus.STATE_BP_NORMAL;
        if (action == 1 || action == 2 || action == 4 || action == 5) {
            status = BPDetectStatus.STATE_BP_BUSY;
        }
        bpData.setStatus(status);
        return bpData;
    }

    /**
     * Stores the listener on every call, then gates on the saved detecting-BP flag, which handler
     * and the timer task update.
     */
    @Override
    public void handler(byte[] value, BaseListener listener) {
        bpListener = (BPDataListener) listener;
        if (SpStatusReader.getVpSpVariInstance(context).isDetectingBp()) {//仅在测量中时处理数据
            handler(value);
        } else {
            EvmeroLog.info("\u7ed3\u675f\u6d4b\u91cf");
            stopScheduler();
        }
    }

    @Override
    public void startDetectBP(a_2 mClient, String mac, i response, EBPDetectModel model) {
        EvmeroLog.info("\u8840\u538b\u64cd\u4f5c-\u6253\u5f00");
        super.send(startCommand(model), mClient, mac, response);
    }

    @Override
    public void stopDetectBP(a_2 mClient, String mac, i response, EBPDetectModel model) {
        EvmeroLog.info("\u8840\u538b\u64cd\u4f5c-\u5173\u95ed");
        super.send(stopCommand(model), mClient, mac, response);
    }

    /**
     * Picks the start command for the model; the default case breaks out to the public command.
     */
    private byte[] startCommand(EBPDetectModel model) {
        switch (model) {
            case DETECT_MODEL_PRIVATE:
                return CommandCode.BP_START_PRIVATE;
            case DETECT_MODEL_PUBLIC:
                return CommandCode.BP_START_PUBLIC;
            default:
                break;
        }
        return CommandCode.BP_START_PUBLIC;
    }

    /**
     * Same mapping as startCommand, for the stop commands.
     */
    private byte[] stopCommand(EBPDetectModel model) {
        switch (model) {
            case DETECT_MODEL_PRIVATE:
                return CommandCode.BP_STOP_PRIVATE;
            case DETECT_MODEL_PUBLIC:
                return CommandCode.BP_STOP_PUBLIC;
            default:
                break;
        }
        return CommandCode.BP_STOP_PUBLIC;
    }

    /**
     * 假进度
     */
    class DetectProgressTask implements Runnable {
        /**
         * Each tick adds 2 to the task's own counter, which starts at 0 and not at the packet's
         * progress, writes it into the shared BpData and forwards it. Example: the first tick at
         * time 0 gives 2, and the 50th, about 53.9 s later, gives 100; that tick clears the flag
         * and stops whatever scheduler the outer field then holds.
         */
        @Override
        public void run() {
            progress += 2;
            EvmeroLog.info("\u8fd4\u56de\u5047\u8fdb\u5ea6\uff1a" + progress);
            bpData.setProgress(progress);
            listener.onDataChange(bpData);
            if (progress >= 100) {
                if (scheduler != null) {
                    SpHelper.getVpSpVariInstance(context).saveDetectBp(false);
                    stopScheduler();
                }
            }
        }

        public DetectProgressTask(BpData bpData, BPDataListener listener) {
            this.bpData = bpData;
            this.listener = listener;
        }

        private BpData bpData;
        private BPDataListener listener;
        private int progress;
    }
}
