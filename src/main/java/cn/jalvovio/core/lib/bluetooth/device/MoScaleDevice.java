/*
 * Connects a Lovemo body scale through MoSDK instead of GATT traffic. onServicesDiscovered stores
 * the DataCallback and calls startWeightMeasurement. That method re-enters itself through SDK
 * callbacks until both the client token and the device are initialised, and only then starts a
 * weighing. Live readings go to deviceCallback as JSON with operationType 0, and the finished
 * analysis with operationType 1, both with deviceType 7. The characteristic, descriptor, read and
 * write methods only replace the callback, and parse returns null. The initialized flag and
 * deviceInitKey carry progress between the re-entrant calls.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;

import com.lovemo.android.api.DeviceInitListener;
import com.lovemo.android.api.MoSDK;
import com.lovemo.android.api.WeightStateListener;
import com.lovemo.android.api.net.ClientTokenManager;
import com.lovemo.android.api.net.dto.DTOGuestInfo;
import com.lovemo.android.api.net.dto.DTOPersonalAnalyticsData;
import com.lovemo.lib.core.BleScannerJB;

import org.json.JSONObject;

public class MoScaleDevice extends BaseBleDevice {

    private String deviceModel = "M1";
    /**
     * Still null when the constructor passes it to setDeviceMac. startWeightMeasurement reads the
     * MAC back with getDeviceMac and calls replaceAll on it, so a MAC has to be set before
     * services are discovered.
     */
    private String deviceMacAddress;
    private Context context4;
    /**
     * Becomes true on an available token and on device init success, and false again on token
     * invalidation or device init failure.
     */
    private boolean initialized = false;
    /**
     * Colon-free MAC of the last device whose initializeDevice succeeded. It is left unchanged on
     * failure, so the next call tries initialization again.
     */
    private String deviceInitKey;

    public MoScaleDevice(Context c) {
        this(c, null);
    }

    public MoScaleDevice(Context c, DeviceConfig cfg) {
        super(c, cfg);
        this.context4 = c;
        setDeviceName(deviceModel);
        setDeviceMac(deviceMacAddress);
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback dataCallback) {
        this.deviceCallback = dataCallback;
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback dataCallback) {
        this.deviceCallback = dataCallback;
    }

    @Override
    public void onServicesDiscovered(DataCallback dataCallback) {
        this.deviceCallback = dataCallback;
        Log.e(tag, "开始启动MO体脂秤连接");
        // Discovery is the only entry point in this class that starts measuring.
        startWeightMeasurement();
    }

    @Override
    public String parse(int requestCode, String hexStr) {
        return null;
    }

    @Override
    public void readDataFromCharacteristic(DataCallback dataCallback) {
        this.deviceCallback = dataCallback;
    }

    @Override
    public void readDataFromDescriptor(DataCallback dataCallback) {
        this.deviceCallback = dataCallback;
    }

    @Override
    public void writeDataToCharacteristic(DataCallback dataCallback, byte[] bytes) {
        this.deviceCallback = dataCallback;
    }

    @Override
    public void writeDataToDescriptor(DataCallback dataCallback, byte[] bytes) {
        this.deviceCallback = dataCallback;
    }


    private void startWeightMeasurement() {
        String clientId = "YOUR_CLIENT_ID";
        String clientSecret = "YOUR_CLIENT_SECRET";
        final String macAddress = getDeviceMac();
        final MoSDK moSDK = MoSDK.getInstance((Application) context4.getApplicationContext());
        final boolean ready = initialized;
        // Each call, including every re-entrant one, registers a fresh token listener with
        // initializeClient.
        moSDK.initializeClient(clientId, clientSecret, new ClientTokenManager.OnClientTokenExpirationListener() {
            @Override
            public void onTokenAvailable() {
                Log.e(tag, "mo sdk init ok!!!");
                // Set from the SDK token callback. The first token resumes the measurement.
                boolean resume = !initialized;
                initialized = true;
                if (resume)
                    startWeightMeasurement();
            }

            @Override
            public void onTokenInvalid(int errorCode, String errorMessage) {
                super.onTokenInvalid(errorCode, errorMessage);
                Log.e(tag, "mo sdk init error!!!");
                // Clearing the flag means the next available token counts as a first one, so it
                // restarts measurement.
                initialized = false;
                if (null != deviceCallback)
                    deviceCallback.connectStateCallback(false);
            }
        });

        // Only a flag already true before initializeClient lets measurement continue here. A token
        // that arrives later restarts it. Failure is reported as connectStateCallback(false).
        if (!ready || !initialized) {
            return;
        }

        // For "AA:BB:CC:DD:EE:FF" the key is "AABBCCDDEEFF"; comparing it with deviceInitKey shows
        // whether this scale was already initialised.
        final String initKey = macAddress.replaceAll(":", "");
        Log.e(tag, "initKey=" + initKey);

        // initializeDevice runs once for a non-empty key; measurement resumes from its success.
        if (!TextUtils.isEmpty(initKey) && !initKey.equals(deviceInitKey)) {
            moSDK.initializeDevice(macAddress, new DeviceInitListener() {

                @Override
                public void onDeviceInitFailure() {
                    initialized = false;
                    if (null != deviceCallback)
                        deviceCallback.connectStateCallback(false);
                }

                @Override
                public void onDeviceInitSuccess() {
                    initialized = true;
                    // Storing the key before recursing makes the next call skip this block and
                    // reach startWeight. That call runs initializeClient again, but its token
                    // callback no longer resumes because initialized is already true.
                    deviceInitKey = initKey;
                    startWeightMeasurement();
                }
            });
            return;
        }

        // Built fresh for each weighing; it turns SDK events into the JSON messages sent to
        // deviceCallback.
        WeightStateListener weightStateListener = new WeightStateListener() {

            @Override
            public void onWeightCompleted(int errorCode, DTOPersonalAnalyticsData data) {
                String result = "称重完成：\n" + "errorCode=" + errorCode + "\nWeight:" + data.getWeight() + "\nBasalMetabolism:" + data.getBasalMetabolism()
                        + "\nBfp:" + data.getBfp() + "\nBmi:" + data.getBmi() + "\nBodyBone:" + data.getBodyBone() + "\nBodyMuscle:" + data.getBodyMuscle()
                        + "\nBodyWater:" + data.getBodyWater() + "\n";
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("deviceType", 7);
                    jsonObject.put("operationType", 1);
                    // getWeight is divided by 1000 and sent as kilograms, e.g. 65300 gives "65.3",
                    // while onWeighting sends its double unchanged.
                    jsonObject.put("weight", String.valueOf(data.getWeight() / 1000.0));
                    jsonObject.put("unit", "kg");
                    // bodyFat is the constant 1 every body-fat scale sends (kept as fat_scale);
                    // the body-fat rate goes in inFat, which the app reads as fat_ratio.
                    jsonObject.put("bodyFat", 1);
                    jsonObject.put("bone", data.getBodyBone());
                    jsonObject.put("inFat", data.getBfp());
                    jsonObject.put("water", data.getBodyWater());
                    jsonObject.put("muscle", data.getBodyMuscle());
                    jsonObject.put("bmr", data.getBasalMetabolism());
                } catch (Exception e) {
                }
                // A failed put is swallowed above, so the callback may receive a partly filled
                // object.
                if (null != deviceCallback)
                    deviceCallback.onParseCallback(0, jsonObject.toString(), true);
            }

            @Override
            public void onWeighting(double w) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("deviceType", 7);
                    jsonObject.put("operationType", 0);
                    jsonObject.put("weight", (w + ""));
                    jsonObject.put("unit", "kg");
                } catch (Exception e) {
                }
                if (null != deviceCallback)
                    deviceCallback.onParseCallback(0, jsonObject.toString(), true);
            }

            @Override
            public void onIdle(BleScannerJB.ScaleMode mode) {
                // Nothing is sent to the callback while the scale waits for someone to step on.
                Log.e(tag, "等待上称");
            }
        };
        // A timestamp string and the user's profile (sex 0 is a man; height in cm as userData
        // holds it) are passed for every measurement.
        moSDK.startWeight(macAddress, "" + System.currentTimeMillis(),
                userData.getSex() == 0 ? DTOGuestInfo.Gender.MALE : DTOGuestInfo.Gender.FEMALE,
                userData.getAge(), userData.getHeight(), weightStateListener
        );
    }
}
