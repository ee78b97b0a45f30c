/*
 * Gets the camera state as CameraOperater.COStatus; it is a BaseListener for an operate's handler.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.operate.CameraOperater;

public interface CameraListener extends BaseListener {

    void OnCameraDataChange(CameraOperater.COStatus status);
}
