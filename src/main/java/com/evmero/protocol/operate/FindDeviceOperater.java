/*
 * Switches the device's find-device function on or off, reads its state, and reports each reply's
 * outcome as an FDStatus to a FindDeviceListener. The two-argument handler stores the listener
 * before decoding, and the reply's action and result bytes decide the status.
 */
package com.evmero.protocol.operate;

import com.inuker.bluetooth.library.a_2;
import com.inuker.bluetooth.library.connect.c.i;
import com.evmero.protocol.BaseOperate;
import com.evmero.protocol.command.CommandCode;
import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.listener.data.FindDeviceListener;
import com.evmero.protocol.model.data.FindDeviceData;

public class FindDeviceOperater extends BaseOperate {
    FindDeviceListener findDeviceListener;

    public enum FDStatus {
        OPEN_SUCCESS,
        OPEN_FAIL,
        CLOSE_SUCCESS,
        CLOSE_FAIL,
        READ_SUCCESS,
        READ_FAIL,
        UNKONW
    }

    /**
     * 数据格式: 第2位为操作结果(1/0), 第3位为动作(1打开/0关闭/其他读取), 第4位为是否开启
     */
    public FDStatus getStatus(byte[] value) {
        // A reply under 4 bytes is UNKONW. Any action byte other than 1 or 0 counts as a read, and
        // any result other than 1 as a failure; for example, action 3 with result 0 gives
        // READ_FAIL.
        if (value.length < 4) {
            return FDStatus.UNKONW;
        }
        byte status = value[1];
        byte action = value[2];

        if (action == 1) {
            if (status == 1) {
                return FDStatus.OPEN_SUCCESS;
            } else {
                return FDStatus.OPEN_FAIL;
            }
        } else if (action == 0) {
            if (status == 1) {
                return FDStatus.CLOSE_SUCCESS;
            } else {
                return FDStatus.CLOSE_FAIL;
            }
        } else {
            if (status == 1) {
                return FDStatus.READ_SUCCESS;
            } else {
                return FDStatus.READ_FAIL;
            }
        }


    }

    /**
     * Byte 3 is the on/off flag, true only for 1; replies under 4 bytes read as off.
     */
    public boolean isOpen(byte[] value) {
        if (value.length < 4) {
            return false;
        }
        byte open = value[3];
        if (open == 1) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Fills only the status of FindDeviceData before passing it to the listener stored by the
     * two-argument handler.
     */
    @Override
    public void handler(byte[] value) {
        super.handler(value);
        FindDeviceData findDeviceData = new FindDeviceData();
        findDeviceData.setStatus(getStatus(value));
        findDeviceListener.onFindDevice(findDeviceData);
    }

    @Override
    public void handler(byte[] value, BaseListener listener) {
        findDeviceListener = (FindDeviceListener) listener;
        handler(value);
    }

    /**
     * The flag chooses between the open and the close command.
     */
    @Override
    public void settingFindDevice(a_2 mClient, String mac, i response, boolean isOpen) {
        if (isOpen) {
            super.send(CommandCode.FIND_DEVICE_OPEN, mClient, mac, response);
        } else {
            super.send(CommandCode.FIND_DEVICE_CLOSE, mClient, mac, response);
        }
    }

    @Override
    public void readFindDevice(a_2 mClient, String mac, i response) {
        super.send(CommandCode.FIND_DEVICE_READ, mClient, mac, response);
    }
}
