/*
 * Sends the commands that enter and leave the device's camera mode and turns each reply into a
 * COStatus for the CameraListener. The two-argument handler stores the listener and then parses,
 * so a reply must come through it before the one-argument handler can report.
 */
package com.evmero.protocol.operate;

import android.support.annotation.Nullable;

import com.inuker.bluetooth.library.a_2;
import com.inuker.bluetooth.library.connect.c.i;
import com.evmero.protocol.BaseOperate;
import com.evmero.protocol.command.CommandCode;
import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.listener.data.CameraListener;
import com.evmero.protocol.util.EvmeroLog;

public class CameraOperater extends BaseOperate {

    private CameraListener cameraListener;

    /**
     * 解析拍照模式状态,第2位为操作结果(1成功/0失败),第3位为动作(0关闭/1打开/2拍照)
     */
    @Nullable
    private CameraOperater.COStatus parseCameraStatus(byte[] value) {
        // Fewer than 3 bytes cannot hold both the result byte and the action byte, so the status
        // is unknown.
        if (value.length < 3) {
            return COStatus.UNKONW;
        }
        byte opreatorResult = value[1];
        byte cameraAction = value[2];

        // The action byte picks open (1), take photo (2) or close (0); result byte 1 means success
        // and 0 failure. Example: a result of 1 with action 2 gives TAKEPHOTO_CAN, and any other
        // result or action value gives UNKONW.
        if (cameraAction == 1 && opreatorResult == 0) {
            return COStatus.OPEN_FALI;

        } else if (cameraAction == 1 && opreatorResult == 1) {
            return COStatus.OPEN_SUCCESS;

        } else if (cameraAction == 2 && opreatorResult == 0) {
            return COStatus.TAKEPHOTO_CAN_NOT;

        } else if (cameraAction == 2 && opreatorResult == 1) {
            return COStatus.TAKEPHOTO_CAN;

        } else if (cameraAction == 0 && opreatorResult == 0) {
            return COStatus.CLOSE_FAIL;

        } else if (cameraAction == 0 && opreatorResult == 1) {
            return COStatus.CLOSE_SUCCESS;

        } else {
            return COStatus.UNKONW;
        }
    }


    @Override
    public void handler(byte[] value) {
        super.handler(value);
        COStatus camStatus = parseCameraStatus(value);

        // cameraListener is assigned only by the two-argument handler, so that handler must run
        // first.
        cameraListener.OnCameraDataChange(camStatus);
    }

    @Override
    public void handler(byte[] value, BaseListener listener) {
        cameraListener = (CameraListener) listener;
        handler(value);
    }

    @Override
    public void startCamera(a_2 mClient, String mac, i response) {
        EvmeroLog.info("\u62cd\u7167\u6a21\u5f0f-\u8fdb\u5165");
        super.send(CommandCode.CAMERA_START, mClient, mac, response);
    }

    @Override
    public void stopCamera(a_2 mClient, String mac, i response) {
        EvmeroLog.info("\u62cd\u7167\u6a21\u5f0f-\u9000\u51fa");
        super.send(CommandCode.CAMERA_STOP, mClient, mac, response);
    }


    /**
     * Outcomes of a camera-mode reply; UNKONW covers short packets and unmatched byte pairs.
     */
    public enum COStatus {
        OPEN_SUCCESS,
        OPEN_FALI,
        TAKEPHOTO_CAN,//可以拍照了
        TAKEPHOTO_CAN_NOT,
        CLOSE_SUCCESS,
        CLOSE_FAIL,
        UNKONW
    }
}
