/*
 * Drives device binding through the Miao health SDK and the app server. scanBLEDevice,
 * checkDeviceBind and bindDevice call the SDK, and its callbacks post numbered messages to a
 * Handler. The Handler calls view methods, or for a finished bind calls bindSuccess, which reports
 * to the server and on success posts DeviceBindSuccessEvent and closes the screen. setDeviceInfo
 * fills the fields that the scan and the server report read, so it has to run before them.
 */
package com.seltavik.jkehrvip.modules.me.devices.devicetype.presenter;

import android.os.Handler;
import android.os.Message;

import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.listeners.MiaoBindListener;
import cn.jalvovio.lib.listeners.MiaoCheckBindListener;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.BaseResponse;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.event.DeviceBindSuccessEvent;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.view.DeviceBindView;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeviceBindPresenter extends BasePresenter<DeviceBindView> {

    /**
     * Created in the constructor with no Looper argument, so each posted message is handled on the
     * Looper of the thread that built the presenter, whatever thread an SDK callback arrives on.
     */
    private Handler handler;
    /**
     * Message codes read by DeviceBindHandler: MSG_ERROR carries a text to show, MSG_SCAN_LIST a
     * device list, MSG_BIND_DIALOG a dialog text and MSG_BIND_SUCCESS the SDK bind result.
     */
    private static final int MSG_ERROR = 0;
    private static final int MSG_SCAN_LIST = 1;
    private static final int MSG_SCAN_QR = 2;
    private static final int MSG_AUTH = 3;
    private static final int MSG_BIND_DIALOG = 11;
    private static final int MSG_BIND_SUCCESS = 12;
    private int deviceId;
    private int bindingType;
    private String deviceName;
    private String bindResult;
    private String serialNum;

    public DeviceBindPresenter(DeviceBindView view) {
        super(view);

        // Passes the view held at construction; the handler keeps only a weak reference to it and
        // never fetches the view again.
        handler = new DeviceBindHandler(getView(),this);
    }

    private static class DeviceBindHandler extends Handler {

        private Reference<DeviceBindView> viewRef;

        private Reference<DeviceBindPresenter> presenterRef;

        DeviceBindHandler(DeviceBindView view,DeviceBindPresenter presenter) {
            viewRef = new WeakReference<>(view);
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceBindView view = viewRef.get();
            DeviceBindPresenter presenter = presenterRef.get();
            // Only MSG_BIND_SUCCESS uses the presenter and every other code uses the view, so a
            // message is dropped only when the object it needs is gone; a bind result, for
            // example, still reaches bindSuccess after the view is collected.
            if (msg.what == MSG_BIND_SUCCESS ? presenter == null : view == null) {
                return;
            }
            switch (msg.what) {
                case MSG_ERROR:
                    view.showMessage(String.valueOf(msg.obj));
                    break;
                case MSG_SCAN_LIST:
                    // The list comes from postScanList, which takes a raw ArrayList from the scan
                    // callback, so this cast is unchecked.
                    ArrayList<HashMap<String, String>> scanDevices = (ArrayList<HashMap<String, String>>) msg.obj;
                    view.setScanDevicesList(scanDevices);
                    break;
                case MSG_SCAN_QR:
                    view.startScanCode();
                    break;
                case MSG_AUTH:
                    view.startAuthView();
                    break;
                case MSG_BIND_DIALOG:
                    view.showBindDialog(String.valueOf(msg.obj));
                    break;
                case MSG_BIND_SUCCESS:
                    presenter.bindSuccess(String.valueOf(msg.obj));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * @param msg 消息类型
     * @param data 消息的内容
     */
    private void postMessage(int msg, Object data) {
        Message message = new Message();
        message.what = msg;
        message.obj = data;
        handler.sendMessage(message);
    }

    /**
     * 发送消息
     *
     * @param extra 扫描出的蓝牙设备列表
     */
    private void postScanList(ArrayList extra) {
        postMessage(MSG_SCAN_LIST, extra);
    }

    public void setDeviceInfo(int bindingType, int deviceId, String deviceName, String serialNum) {
        this.bindingType = bindingType;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.serialNum = serialNum;
    }

    /**
     * 绑定设备。
     * <p>
     * 注意：
     * 该接口是异步接口，返回结果在回调中处理
     *
     * @param serialNum  扫码结果。
     * @param deviceName 蓝牙设备名称
     */
    public void bindDevice(final String serialNum, final String deviceName) {
        if (MiaoApplication.getMiaoHealthManager() == null) return;

        MiaoApplication.getMiaoHealthManager().bindDevice(serialNum, deviceName, new MiaoBindListener() {
            @Override
            public void onBindDeviceSuccess(String data) {
                // This SDK result string, not the serialNum argument, is what bindSuccess later
                // sends to the server as deviceNo.
                bindResult = data;
                postMessage(MSG_BIND_SUCCESS, bindResult);
            }

            @Override
            public void onError(int code, String string) {
                postMessage(MSG_ERROR, "绑定失败");
            }
        });
    }

    /**
     * 绑定成功后上报服务器
     */
    public void bindEtkSuccess(String serialNum, int deviceId) {
        // The serial is appended right after BIND_ETK_URL: with serialNum "A1" and deviceId 5 the
        // request is BIND_ETK_URL + "A1&deviceId=5". Unlike bindSuccess, no loading state is
        // shown.
        HttpClient.getInstance().httpGetWithToken(ApiUrls.BIND_ETK_URL + serialNum + "&deviceId=" + deviceId, null, new HttpCallback<BaseResponse>() {
            @Override
            public void onFailure(BaseResponse baseResponse) {
                if (isViewAttached()) {
                    getView().showMessage(baseResponse.getMessage());
                }
            }

            @Override
            public void onSuccess(BaseResponse baseResponse) {
                if (isViewAttached()) {
                    getView().showMessage("绑定成功!");
                }
            }
        });
    }

    /**
     * 上传绑定结果到服务器
     */
    public void bindSuccess(String serialNum) {
        // Runs on the handler's thread after MSG_BIND_SUCCESS; bindingType and deviceId come from
        // setDeviceInfo and stay 0 if it was never called.
        DeviceBindView view = getView();
        if (isViewAttached()) {
            view.showLoading();
        }

        Map<String, Object> uploadBindParams = new HashMap<>();
        uploadBindParams.put("bindingType",bindingType);
        uploadBindParams.put("deviceId",deviceId);
        uploadBindParams.put("deviceNo",serialNum);

        HttpClient.getInstance().httpGetWithToken(ApiUrls.BIND_DEVICE_URL, uploadBindParams, new HttpCallback<BaseResponse>() {
            @Override
            public void onFailure(BaseResponse baseResponse) {
                if (isViewAttached()) {
                    view.hideLoading();
                    view.showMessage(baseResponse.getMessage());
                }
            }

            @Override
            public void onSuccess(BaseResponse baseResponse) {
                if (isViewAttached()) {
                    view.hideLoading();
                    view.showMessage("绑定成功!");
                    // Posted before finishActivity, so subscribers learn of the new binding as
                    // this screen closes.
                    EventBus.getDefault().post(new DeviceBindSuccessEvent());
                    view.finishActivity();
                }
            }
        });
    }

    /**
     * 检查绑定状态，是否可使用当前设备
     */
    public void checkDeviceBind(final String serialNum, final String deviceName) {
        if (MiaoApplication.getMiaoHealthManager() == null) return;

        MiaoApplication.getMiaoHealthManager().checkDevice(serialNum, deviceName, new MiaoCheckBindListener() {
            @Override
            public void onCheckBindRespone(int result) {
                // Result 1 goes straight on to bindDevice, 2 and 3 post an error text, and any
                // other value posts nothing.
                switch (result) {
                    case 1:
                        bindDevice(serialNum, deviceName);
                        break;
                    case 2:
                        postMessage(MSG_ERROR, "设备已被其他人绑定");
                        break;
                    case 3:
                        postMessage(MSG_ERROR, "设备已被自己绑定");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(int code, String msg) {
                postMessage(MSG_ERROR, "检查绑定失败");
            }
        });
    }

    /**
     * 扫描蓝牙。
     * <p>
     * 注意：
     * 该接口是异步接口，返回结果在回调中处理
     */
    public void scanBLEDevice() {
        if (MiaoApplication.getMiaoHealthManager() == null) {
            return;
        }


        // Scans with the deviceName and serialNum fields from setDeviceInfo; the device list given
        // to the callback is queued as MSG_SCAN_LIST.
        MiaoApplication.getMiaoHealthManager().scanBLEDevice(deviceName, serialNum, 10000L, devices -> postScanList(devices));
    }

    /**
     * 扫描二维码
     */
    public void scanQRCode() {
        // The queued message makes the handler call startScanCode on the handler's thread.
        postMessage(MSG_SCAN_QR, serialNum);
    }

    /**
     * 启动授权页面
     */
    public void startAuth2Activity() {
        postMessage(MSG_AUTH, serialNum);
    }

    /**
     * @param errMsg 授权结果的提示信息
     */
    public void showAuthResultMsg(String errMsg){
        // Reuses MSG_ERROR so the text reaches showMessage on the handler's thread.
        postMessage(MSG_ERROR,errMsg);

    }

}
