/*
 * Background service that passes phone events to the device through the ProtocolUtils singleton.
 * onCreate registers this instance as the singleton's BLE listener and protocol callback and
 * subscribes to phone-state and time-set broadcasts; onDestroy undoes both, so the two must stay
 * paired. A ringing call becomes a call event when the device's call notice switch is on, and a
 * clock change resends the unit settings with the current 12- or 24-hour format. The listener and
 * callback methods have empty bodies, so device data and connection events reach the service but
 * cause no action here.
 */
package cn.jalvovio.core.lib.bluetooth.utils;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;

import com.solmeza.multi.ble.AppBleListener;
import com.solmeza.multi.ble.ProtocalCallBack;
import com.solmeza.multi.entity.SportData;
import com.solmeza.multi.entity.SwitchDataAppBleEnd;
import com.solmeza.multi.entity.SwitchDataAppBlePause;
import com.solmeza.multi.entity.SwitchDataAppBleRestore;
import com.solmeza.multi.entity.SwitchDataAppEndReply;
import com.solmeza.multi.entity.SwitchDataAppIngReply;
import com.solmeza.multi.entity.SwitchDataAppPauseReply;
import com.solmeza.multi.entity.SwitchDataAppRestoreReply;
import com.solmeza.multi.entity.SwitchDataAppStartReply;
import com.solmeza.multi.entity.SwitchDataBleEnd;
import com.solmeza.multi.entity.SwitchDataBleIng;
import com.solmeza.multi.entity.SwitchDataBlePause;
import com.solmeza.multi.entity.SwitchDataBleRestore;
import com.solmeza.multi.entity.SwitchDataBleStart;
import com.solmeza.multi.jsonprotocol.BPCalibrationReply;
import com.solmeza.multi.jsonprotocol.BPMeasureReply;
import com.solmeza.multi.nativedatabase.BasicInfos;
import com.solmeza.multi.nativedatabase.FitnessData;
import com.solmeza.multi.nativedatabase.FunctionInfos;
import com.solmeza.multi.nativedatabase.GsensorParam;
import com.solmeza.multi.nativedatabase.HealthBloodPressed;
import com.solmeza.multi.nativedatabase.HealthBloodPressedAndItems;
import com.solmeza.multi.nativedatabase.HealthHeartRate;
import com.solmeza.multi.nativedatabase.HealthHeartRateAndItems;
import com.solmeza.multi.nativedatabase.HealthSport;
import com.solmeza.multi.nativedatabase.HealthSportAndItems;
import com.solmeza.multi.nativedatabase.HrSensorParam;
import com.solmeza.multi.nativedatabase.NoticeOnOff;
import com.solmeza.multi.nativedatabase.RealTimeHealthData;
import com.solmeza.multi.nativedatabase.Units;
import com.solmeza.multi.nativedatabase.healthSleep;
import com.solmeza.multi.nativedatabase.healthSleepAndItems;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;
import com.solmeza.multi.util.DebugLog;

public class CallService extends Service implements AppBleListener,
        ProtocalCallBack {

    @Override
    public void onCreate() {
        super.onCreate();
        // The singleton keeps a reference to this service from here on, and onDestroy must remove
        // the same instance through removeListener and removeProtocalCallBack.
        ProtocolUtils.getInstance().setBleListener(this);
        ProtocolUtils.getInstance().setProtocalCallBack(this);
        IntentFilter filter = new IntentFilter();
        // These two strings equal TelephonyManager.ACTION_PHONE_STATE_CHANGED and
        // Intent.ACTION_TIME_CHANGED, the constants onReceive compares against.
        filter.addAction("android.intent.action.PHONE_STATE");
        filter.addAction("android.intent.action.TIME_SET");
        registerReceiver(phoneTimeReceiver, filter);
    }

    /**
     * Reads the system 12/24-hour setting for this context; the receiver maps true to 1 and false
     * to 2 when resending units.
     */
    public boolean is24HourFormat() {
        return DateFormat.is24HourFormat(this);
    }

    /**
     * Created as a field initializer, so it exists before onCreate registers it, and the same
     * instance is unregistered in onDestroy.
     */
    private BroadcastReceiver phoneTimeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //电话相关
            if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Service.TELEPHONY_SERVICE);
                // Only the ringing state sends anything; offhook and idle broadcasts pass through
                // with no effect.
                if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {  //来电话
                    NoticeOnOff noticeOnOff = ProtocolUtils.getInstance().getNotice();
                    // getStringExtra returns null when the broadcast carries no number, and that
                    // null is then logged and passed on to setCallEvt.
                    String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    DebugLog.d("onOff=" + noticeOnOff.getCallonOff());
                    // The notice settings are read again on every ring, so a switch change applies
                    // to the next call without restarting the service.
                    if (noticeOnOff.getCallonOff()) {
                        ProtocolUtils.getInstance().setCallEvt("张三", number);
                    }
                    DebugLog.d("phoneNumber=" + number);
                }
            } else if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {//24小时和12小时制改变
                DebugLog.d("Time_Changed");
                Units units = ProtocolUtils.getInstance().getUnits();
                // Mode, stride and language are copied back unchanged, so only the time format
                // changes. For example, a switch to 24-hour resends the current values with 1 as
                // the last argument.
                ProtocolUtils.getInstance().setUint(units.getMode(), units.getStride(), units.getLanguage(),
                        is24HourFormat() ? 1 : 2);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only when started.
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(phoneTimeReceiver);
        // Removing the receiver and both listeners stops broadcasts and protocol callbacks from
        // reaching a destroyed service.
        ProtocolUtils.getInstance().removeListener(this);
        ProtocolUtils.getInstance().removeProtocalCallBack(this);
    }

    /**
     * From here to the end, the overridden callbacks have empty bodies, so readings, replies and
     * errors delivered by ProtocolUtils are dropped.
     */
    @Override
    public void onDeviceInfo(BasicInfos basicInfos) {

    }

    @Override
    public void onFuncTable(FunctionInfos functionInfos) {

    }

    @Override
    public void onGsensorParam(GsensorParam gsensorParam) {

    }

    @Override
    public void onHrSensorParam(HrSensorParam hrSensorParam) {

    }

    @Override
    public void onLiveData(RealTimeHealthData liveData) {

    }

    @Override
    public void getFitnessData(FitnessData fitnessData) {

    }

    @Override
    public void bloodPressedCalibration(BPCalibrationReply arg0) {

    }

    @Override
    public void bloodPressedMeasureReply(BPMeasureReply arg0) {
    }

    @Override
    public void getMacAddressReply(boolean arg0) {
    }

    @Override
    public void healthData(byte[] arg0) {

    }

    @Override
    public void setCustomAntiLostParaReply(int value, boolean arg1) {

    }

    @Override
    public void setCustomAntiLostSwitchReply(boolean arg0) {

    }

    @Override
    public void setHandModeReply(boolean arg1) {

    }

    @Override
    public void setMaxHeartRateEarlyWarningReply() {

    }

    @Override
    public void setMusicOnoffReply(boolean arg0) {

    }

    @Override
    public void setSportGoalReply(boolean arg0) {

    }

    @Override
    public void setUpHandGestrueReply(boolean arg0) {

    }

    @Override
    public void setUserInfoReply(boolean arg0) {

    }

    @Override
    public void onActivityData(SportData arg0, int arg1) {

    }

    @Override
    public void onBlueToothError(int arg0) {

    }

    @Override
    public void onDataSendTimeOut(byte[] arg0) {

    }

    @Override
    public void onMacAddr(byte[] arg0) {

    }

    @Override
    public void onSwitchDataAppEnd(SwitchDataAppEndReply arg0, int arg1) {

    }

    @Override
    public void onSwitchDataAppIng(SwitchDataAppIngReply arg0, int arg1) {

    }

    @Override
    public void onSwitchDataAppPause(SwitchDataAppPauseReply arg0, int arg1) {

    }

    @Override
    public void onSwitchDataAppRestore(SwitchDataAppRestoreReply arg0, int arg1) {

    }

    @Override
    public void onSwitchDataAppStart(SwitchDataAppStartReply arg0, int arg1) {

    }

    @Override
    public void onSwitchDataBleEnd(SwitchDataBleEnd arg0, int arg1) {

    }

    @Override
    public void onSwitchDataBleIng(SwitchDataBleIng arg0, int arg1) {

    }

    @Override
    public void onSwitchDataBlePause(SwitchDataBlePause arg0, int arg1) {

    }

    @Override
    public void onSwitchDataBleRestore(SwitchDataBleRestore arg0, int arg1) {

    }

    @Override
    public void onSwitchDataBleStart(SwitchDataBleStart arg0, int arg1) {

    }

    @Override
    public void onWriteDataToBle(byte[] arg0) {

    }

    @Override
    public void onHealthHeartRate(HealthHeartRate healthHeartRate, HealthHeartRateAndItems healthHeartRateAndItems) {

    }

    @Override
    public void onSensorData(byte[] arg0) {

    }

    @Override
    public void onServiceDiscover(BluetoothGatt arg0, int arg1) {

    }

    @Override
    public void onSleepData(healthSleep arg0, healthSleepAndItems arg1) {

    }

    @Override
    public void onSysEvt(int evt, int eHour, int eMin, int eSecond) {

    }

    /**
     * Connection, disconnection and timeout events also have no effect here, so the receiver above
     * keeps sending call and unit updates whatever the link state.
     */
    @Override
    public void onBLEDisConnected(String linkType) {

    }

    @Override
    public void onBLEConnected(BluetoothGatt arg0) {

    }

    @Override
    public void onBLEConnecting(String linkType) {

    }

    @Override
    public void onBLEConnectTimeOut() {

    }

    @Override
    public void onLogData(byte[] data, boolean result) {

    }

    @Override
    public void onBloodPressed(HealthBloodPressed bloodPressed, HealthBloodPressedAndItems healthBloodPressedAndItems) {

    }

    /**
     * Sport history records are dropped too, like the heart-rate, sleep and blood-pressure records
     * above.
     */
    @Override
    public void onHealthSport(HealthSport healthSport, HealthSportAndItems healthSportAndItems) {

    }
}
