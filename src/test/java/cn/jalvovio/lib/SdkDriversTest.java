/*
 * Drives MiaoHealth.fetchBLEConnect once per test with a different driver key, then plays the
 * device side of that driver so a reading can reach the app. Each test follows the same order:
 * setUp resets the BLE manager singleton, initialises the SDK and registers a user; connect starts
 * the driver and records every callback; a helper such as linkUp or gattLink then answers the
 * driver's scan or GATT connect. After that the test either notifies raw bytes or hands a decoded
 * object straight to the vendor SDK. The test then asserts on the collected types and readings
 * and, for some drivers, on the JSON that StandInServer received.
 */
package cn.jalvovio.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import cn.jalvovio.core.lib.MiaoBleManager;
import cn.jalvovio.core.lib.bluetooth.DeviceFactory;
import cn.jalvovio.core.lib.bluetooth.device.VScaleDevice;
import cn.jalvovio.core.lib.model.BloodGlucoseBeanImpl;
import cn.jalvovio.core.lib.model.BloodPressureBeanImpl;
import cn.jalvovio.core.lib.model.SleepBeanImpl;
import cn.jalvovio.core.lib.model.SlimmingBeanImpl;
import cn.jalvovio.core.lib.model.SportBeanImpl;
import cn.jalvovio.core.lib.model.TemperatureBeanImpl;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoConnectBleListener;
import cn.jalvovio.lib.listeners.MiaoInitListener;
import cn.jalvovio.lib.listeners.MiaoRegisterListener;
import cn.jalvovio.lib.model.DataBean;

import com.bosma.blesdk.business.BleParseFactory;
import com.bosma.blesdk.business.bean.MeasureResp;
import com.bosma.blesdk.business.bean.TempBean;
import com.bosma.blesdk.business.bean.TherRealTimeBean;
import com.xtremeprog.sdk.ble.BleService;
import com.a91jkys.diebetes.DiebetesPlus;
import com.a91jkys.diebetes.DiebetesPlusData;
import com.a91jkys.diebetes.DiebetesPlusService;
import com.hcoor.sdk.BluetoothSDKBase;
import com.hcoor.sdk.BodyInfo;
import com.iknet.iknetbluetoothlibrary.BluetoothManager;
import com.iknet.iknetbluetoothlibrary.MeasurementResult;
import com.mhealth37.open.sdk.MhealthApplication;
import com.watchdata.sharkey.sdk.SharkeyFuncImpl;
import com.watchdata.sharkey.sdk.api.comm.bean.PedoData;
import com.watchdata.sharkey.sdk.api.sleep.bean.SleepDetailBean;
import com.mioglobal.android.ble.sdk.MioDeviceManager;
import com.mioglobal.android.ble.sdk.MioUserSetting;
import com.yc.pedometer.info.StepOneDayAllInfo;
import com.yc.pedometer.sdk.BLEServiceOperate;
import com.yc.pedometer.utils.CalendarUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * fetchBLEConnect with the drivers built on outside device SDKs: each test hands the SDK's
 * stand-in what the device would give it and checks what reaches the app's listener (and, for
 * uploaded readings, the stand-in server).
 */
@RunWith(RobolectricTestRunner.class)
public class SdkDriversTest {
    /**
     * Started and cleared in setUp; awaitUpload polls it for uploaded readings by kind.
     */
    private StandInServer server;
    private Application app;
    private BluetoothAdapter adapter;
    /**
     * Obtained only after init succeeded; every test connects through it and tearDown disconnects
     * through it.
     */
    private MiaoHealth health;
    /**
     * Filled together with readings in the same callback, so types.get(i) always describes
     * readings.get(i).
     */
    private final List<DataTypeEnum> types = new ArrayList<>();
    private final List<DataBean> readings = new ArrayList<>();
    /**
     * Every status code the driver reports, in order; only the licence-refusal test reads it.
     */
    private final List<Integer> statuses = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Each test plays a fresh app process: the SDK's BLE manager takes this test's application.
        Field bleManager = MiaoBleManager.class.getDeclaredField("instance");
        bleManager.setAccessible(true);
        bleManager.set(null, null);
        server = StandInServer.start();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        // The BLE drivers need the scan and connect permissions and the LE feature; without them
        // the driver would not reach the scan or GATT steps the helpers answer.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Both callbacks complete the future, success with 200 and failure with its code, so a
        // failed init shows its real code in the assertion instead of a timeout.
        CompletableFuture<Integer> ready = new CompletableFuture<>();
        MiaoApplication.init(app, "app-1", "secret-1", new MiaoInitListener() {
            @Override
            public void onSuccess() {
                ready.complete(200);
            }

            @Override
            public void onError(int code, String msg) {
                ready.complete(code);
            }
        });
        // get waits at most 20 s and throws on timeout; registration below is attempted only after
        // init succeeded.
        assertEquals(200, (int) ready.get(20, TimeUnit.SECONDS));
        health = MiaoApplication.getMiaoHealthManager();
        CompletableFuture<Integer> registered = new CompletableFuture<>();
        // The user must be registered before any connect, since uploads carry this identity; same
        // success-or-code pattern as init.
        health.registerUserIdentity("sdk-user", new MiaoRegisterListener() {
            @Override
            public void onSuccess() {
                registered.complete(200);
            }

            @Override
            public void onError(int code, String msg) {
                registered.complete(code);
            }
        });
        assertEquals(200, (int) registered.get(20, TimeUnit.SECONDS));
    }

    /** The app lets go of the device, as when it leaves the measuring screen. */
    @After
    public void tearDown() {
        // Drops every driver connection so no SDK callback from this test runs into the next one.
        health.disConnectAll();
        // Runs the work that disconnecting posted to the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Joins the device of the driver key as the app does, collecting what reaches the listener. */
    private void connect(String key, String sn, String mac) {
        // A fully set-up Activity gives the drivers that need one a live window; its decor view is
        // the view argument.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The connect type is the numeric code DeviceFactory maps the key to, passed as its
        // string; the empty map and 0 fill the remaining arguments.
        health.fetchBLEConnect(String.valueOf(DeviceFactory.getConnectType(key)), sn, mac, new HashMap<>(), 0,
                activity, activity.getWindow().getDecorView(), new MiaoConnectBleListener() {
                    @Override
                    public <T extends DataBean> void onBleDataResponse(DataTypeEnum dataType, T data) {
                        types.add(dataType);
                        readings.add(data);
                    }

                    @Override
                    public void onBleDataErr() {
                    }

                    @Override
                    public void onBleStatusChange(int code, String msg) {
                        statuses.add(code);
                    }

                    @Override
                    public void onBleDeviceMsg(int code, Object msg) {
                    }
                });
    }

    /** Answers the driver's GATT connect to mac: linked, with one (empty) service to discover. */
    private void linkUp(String mac) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        // get(0) needs the driver to have called connectGatt on this device already; otherwise the
        // list is empty and get throws.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // The service has no characteristics, so this only satisfies drivers that wait for
        // discovery to finish.
        shadowOf(gatt).addDiscoverableService(new BluetoothGattService(
                UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY));
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    /**
     * Format strings whose %d picks the 16-bit part: 0 gives the service, 2 the write
     * characteristic and 1 or 3 the notify one, for example UART with 3 gives
     * 6e400003-b5a3-f393-e0a9-e50e24dcca9e.
     */
    private static final String UART = "6e40000%d-b5a3-f393-e0a9-e50e24dcca9e";
    private static final String FFF = "0000fff%d-0000-1000-8000-00805f9b34fb";

    /**
     * Plays a GATT device named name at mac with one service (write and notify characteristics):
     * the scan sees it, it connects and its services are found. Returns its notify characteristic
     * once the driver had time to subscribe.
     */
    private BluetoothGattCharacteristic gattLink(String mac, String name, String uuids) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        // The driver must already be scanning: the first registered LE scan callback gets this
        // device with RSSI -50 and an empty scan record, and next() throws if none is registered.
        shadowOf(adapter).getLeScanCallbacks().iterator().next().onLeScan(device, -50, new byte[0]);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString(String.format(uuids, 0)), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // UART.equals(uuids) selects 3 for the UART layout and 1 for the fff layout.
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString(String.format(uuids,
                UART.equals(uuids) ? 3 : 1)), BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        // 00002902 is the standard client characteristic configuration descriptor, which a driver
        // writes to turn notifications on.
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(String.format(uuids, 2)),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        // Lets the shadow accept the driver's setCharacteristicNotification call for this
        // characteristic.
        shadowOf(gatt).allowCharacteristicNotification(notify);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // Two seconds of main-looper time let the driver discover services and subscribe before
        // the caller sends data.
        idle(2);
        return notify;
    }

    /** The device at mac notifies bytes on its characteristic c. */
    private void notifyFrom(String mac, BluetoothGattCharacteristic c, byte... bytes) {
        // Uses the same first GATT the helpers linked, so gattLink or an equivalent must have run
        // for mac.
        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(mac)).getBluetoothGatts().get(0);
        c.setValue(bytes);
        // The callback is called directly on the test thread, as the stack would on a
        // notification; idle(1) then runs what the driver posted.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        idle(1);
    }

    /**
     * Advances the paused main looper's clock by the given seconds, running every task that falls
     * due, including delayed ones.
     */
    private void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private JSONObject awaitUpload(String kind) throws Exception {
        // Real-time deadline of 20 s, because uploads run on SDK threads that looper idling alone
        // does not drive.
        long end = System.currentTimeMillis() + 20_000;
        while (server.readings(kind).isEmpty()) {
            assertTrue("no " + kind + " upload", System.currentTimeMillis() < end);
            // Runs posted callbacks without moving the clock, then sleeps 100 ms so background
            // upload threads can progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // Returns the first upload of that kind; later uploads of the same kind are not checked.
        return server.readings(kind).get(0);
    }

    /** Lets the main looper and the SDK's threads run until n readings reached the listener. */
    private void awaitReadings(int n) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (readings.size() < n) {
            assertTrue("no reading", System.currentTimeMillis() < end);
            // Unlike awaitUpload, this moves the clock 100 ms each turn, so delayed driver tasks
            // also fire; after 20 s of real time the assertion fails with "no reading".
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    @Test
    public void pedometerDeviceStepsOfTodayReachTheListenerAndTheServer() throws Exception {
        String mac = "C0:22:33:44:55:01";
        // The step record is set before connect so the driver can read it as soon as the link is
        // up.
        BLEServiceOperate.getInstance(app).getBleService().setStepRecord(
                new StepOneDayAllInfo(CalendarUtils.getCalendar(0), 1000, 0.8f, 40, 600, 2345, 1.5f, 60, 1800));
        connect("JINGHONG_FILO2", "SN-FILO2", mac);
        linkUp(mac);
        idle(1);

        assertEquals(DataTypeEnum.DATA_SPORT, types.get(0));
        SportBeanImpl sport = (SportBeanImpl) readings.get(0);
        // The expected figures are sums of the two groups of record arguments: 1000 + 2345 = 3345
        // steps, 0.8 + 1.5 = 2.3 giving 2300 distance, 40 + 60 = 100 calories.
        assertEquals(3345, sport.getSteps());
        assertEquals(2300, sport.getDistance(), 0.5);
        assertEquals(100, sport.getCalories(), 0);
        // The upload must carry the same step total and the sn passed to connect.
        JSONObject uploaded = awaitUpload("sport");
        assertEquals(3345, uploaded.getInt("steps"));
        assertEquals("SN-FILO2", uploaded.getString("device_sn"));
    }

    @Test
    public void pedometerBleManagerStepsOfTodayReachTheListener() throws Exception {
        String mac = "C0:22:33:44:55:02";
        // The first group of figures is zero, so the expected values come from the second group
        // alone: 4321 steps, 2.5 giving 2500 distance, 90 calories.
        BLEServiceOperate.getInstance(app).getBleService().setStepRecord(
                new StepOneDayAllInfo(CalendarUtils.getCalendar(0), 0, 0f, 0, 0, 4321, 2.5f, 90, 3600));
        connect("JINGHONG_FILO1", "SN-FILO1", mac);
        linkUp(mac);
        idle(1);

        assertEquals(DataTypeEnum.DATA_SPORT, types.get(0));
        SportBeanImpl sport = (SportBeanImpl) readings.get(0);
        assertEquals(4321, sport.getSteps());
        assertEquals(2500, sport.getDistance(), 0.5);
        assertEquals(90, sport.getCalories(), 0);
    }

    @Test
    public void mioDeviceTodaysActivityReachesTheListener() throws Exception {
        String mac = "C0:22:33:44:55:03";
        MioUserSetting.ADLTodayData today = new MioUserSetting.ADLTodayData();
        today.step = 5120;
        today.calorie = 45300;
        today.rmr = 1200;
        today.dist = 3600;
        // The record is attached to the connection object the SDK keeps under this name and mac,
        // before the driver connects.
        MioDeviceManager.GetMioDeviceManager_MIO().GetMioDeviceConnection_MIO("MIO ALPHA2", mac).setTodayADLRecord(today);
        connect("MIO_ALPHA2", "SN-MIO", mac);
        BluetoothDevice band = adapter.getRemoteDevice(mac);
        shadowOf(band).setName("MIO ALPHA2");
        // The driver's scan must see the band with the same name used for the connection object
        // above.
        shadowOf(adapter).getLeScanCallbacks().iterator().next().onLeScan(band, -50, new byte[0]);
        shadowOf(band).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        awaitReadings(1);

        assertEquals(DataTypeEnum.DATA_SPORT, types.get(0));
        SportBeanImpl sport = (SportBeanImpl) readings.get(0);
        assertEquals(5120, sport.getSteps());
        // 46.5 is (45300 + 1200) / 1000, calorie plus rmr, while steps and dist pass through
        // unchanged.
        assertEquals(46.5, sport.getCalories(), 0.001);
        assertEquals(3600, sport.getDistance(), 0);
    }

    @Test
    public void vScaleDeviceBodyResultReachesTheListener() throws Exception {
        String mac = "C0:22:33:44:55:04";
        // bindService for an Intent to BleService then returns this service's binder, so the
        // driver talks to a real instance.
        BleService service = Robolectric.buildService(BleService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BleService.class),
                new ComponentName(app, BleService.class), service.onBind(null));
        connect("TONGFANG_SCALE_BLUETOOTH", "SN-VSCALE", mac);
        // Three seconds let the driver bind the service and open its GATT before the test reads
        // getBluetoothGatts().get(0).
        idle(3);
        BluetoothDevice scale = adapter.getRemoteDevice(mac);
        BluetoothGatt gatt = shadowOf(scale).getBluetoothGatts().get(0);
        BluetoothGattService scaleService = new BluetoothGattService(
                UUID.fromString(VScaleDevice.SERVICE_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(
                UUID.fromString(VScaleDevice.NOTIFY_UUID_CHARACTERISTIC),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        scaleService.addCharacteristic(notify);
        shadowOf(gatt).addDiscoverableService(scaleService);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        shadowOf(scale).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // Lets the driver discover the service and enable notifications before the frame arrives.
        idle(1);

        // Result frame: 70.0 kg, 21.5 % fat, 55.0 % water, 52.0 kg muscle, 2.8 kg bone, 1600 kcal.
        notify.setValue(new byte[] {0x20, 0, 0x01, 0, 0x02, (byte) 0xBC, 0, (byte) 0xD7, 0x02, 0x26,
                0x02, 0x08, 0, 0x1C, 0x06, 0x40});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        idle(1);

        assertEquals(DataTypeEnum.DATA_SLIMMING, types.get(0));
        SlimmingBeanImpl body = (SlimmingBeanImpl) readings.get(0);
        assertEquals(70.0, body.getWeight(), 0.001);
        assertEquals(21.5, body.getFat_ratio(), 0.001);
        assertEquals(52.0, body.getMuscle(), 0.001);
        assertEquals(2.8, body.getBone_mass(), 0.001);
        assertEquals(1600, body.getMetabolism(), 0.001);
        assertEquals(22.86, body.getBmi(), 0.01);
    }

    @Test
    public void bosmaDeviceLiveTemperatureReachesTheListener() throws Exception {
        connect("BOGUAN_THERMOMETER_BLUETOOTH", "SN-BOSMA", "C0:22:33:44:55:05");
        // The UART layout lets the driver link and subscribe; no bytes are notified, since the
        // reading is handed to the SDK already decoded.
        gattLink("C0:22:33:44:55:05", "Bosma", UART);
        // What the thermometer's SDK decodes from a live-reading frame.
        BleParseFactory.getTherHandle().deliver(21002, new TherRealTimeBean(new TempBean(36.8f, "1200"), "a102"));
        idle(1);

        assertEquals(DataTypeEnum.DATA_TEMPERATURE, types.get(0));
        assertEquals(36.8f, ((TemperatureBeanImpl) readings.get(0)).getTemperature(), 0.001f);
    }

    @Test
    public void justFitDeviceBodyResultReachesTheListener() throws Exception {
        connect("BOGUAN_SCALE_BLUETOOTH", "SN-JUSTFIT", "C0:22:33:44:55:06");
        gattLink("C0:22:33:44:55:06", "JustFit", UART);
        // What the scale's SDK decodes from a body-composition frame.
        BleParseFactory.getHandle().deliver(30002, new MeasureResp("70.0", "21.5", "2.8", "55.0", "22.9", "1600", "40"));
        idle(1);

        assertEquals(DataTypeEnum.DATA_SLIMMING, types.get(0));
        SlimmingBeanImpl body = (SlimmingBeanImpl) readings.get(0);
        // Expected operation type for this driver's slimming bean.
        assertEquals(2, body.getOperationType());
        assertEquals(70.0, body.getWeight(), 0.001);
        assertEquals(21.5, body.getFat_ratio(), 0.001);
        // 28.0 is 40 % of the 70.0 kg weight, matching the last MeasureResp argument as a
        // percentage.
        assertEquals(28.0, body.getMuscle(), 0.001);
        assertEquals(1600, body.getMetabolism(), 0.001);
    }

    @Test
    public void hcoorScaleBodyResultReachesTheListener() throws Exception {
        String mac = "C0:22:33:44:55:07";
        connect("UBUNTA", "SN-HCOOR", mac);
        gattLink(mac, "hcoor hs 01", FFF);
        BodyInfo info = new BodyInfo();
        info.weight = 60f;
        info.bone = 2.5f;
        info.inFat = 18.5f;
        info.water = 56f;
        info.muscle = 40f;
        info.bmr = 1450f;
        // What the scale's SDK decodes from its body-composition frame.
        assertTrue(BluetoothSDKBase.receiveBodyInfo(mac, info));
        idle(1);

        assertEquals(DataTypeEnum.DATA_SLIMMING, types.get(0));
        SlimmingBeanImpl body = (SlimmingBeanImpl) readings.get(0);
        assertEquals(60.0, body.getWeight(), 0.001);
        assertEquals(18.5, body.getFat_ratio(), 0.001);
        // 24.0 is 40 % of the 60 kg weight, so the muscle figure reaches the bean as mass, not as
        // the raw 40.
        assertEquals(24.0, body.getMuscle(), 0.001);
        assertEquals(1450, body.getMetabolism(), 0.001);
    }

    @Test
    public void tangPlusNewestStoredGlucoseReachesTheListener() throws Exception {
        List<DiebetesPlusData> stored = new ArrayList<>();
        // Two stored readings; the second has the later timestamp, so it is the one expected.
        stored.add(new DiebetesPlusData(new Date(1_700_000_000_000L), 480));
        stored.add(new DiebetesPlusData(new Date(1_700_050_000_000L), 563));
        // The device with its stored readings is attached before connect; no GATT steps are played
        // for this driver.
        DiebetesPlusService.attach(new DiebetesPlus("C0:22:33:44:55:08", stored));
        connect("TANGPLUS_CODE", "SN-TANG", "C0:22:33:44:55:08");
        awaitReadings(1);

        assertEquals(DataTypeEnum.DATA_BLOOD_GLUCOSE, types.get(0));
        // 5.63 is the stored 563 divided by 100.
        assertEquals(5.63f, ((BloodGlucoseBeanImpl) readings.get(0)).getGlucose_value(), 0.001f);
    }

    @Test
    public void leYuMeterLiveTemperatureReachesTheListener() throws Exception {
        String mac = "C0:22:33:44:55:09";
        connect("LEYU_CHILD_THERMOMETER", "SN-LEYU", mac);
        // The fff layout with name MN58 is what this driver's scan and link accept.
        BluetoothGattCharacteristic notify = gattLink(mac, "MN58", FFF);
        // Live-reading frame: 36.5 °C.
        notifyFrom(mac, notify, new byte[] {(byte) 0xAA, 0x01, 0x01, 0x6D});

        assertEquals(DataTypeEnum.DATA_TEMPERATURE, types.get(0));
        assertEquals(36.5f, ((TemperatureBeanImpl) readings.get(0)).getTemperature(), 0.001f);
    }

    @Test
    public void leYuThermometerLoggedTemperatureReachesTheListener() throws Exception {
        String mac = "C0:22:33:44:55:0A";
        connect("LEYU2_THERMOMETER_BLUETOOTH", "SN-LEYU2", mac);
        BluetoothGattCharacteristic notify = gattLink(mac, "LEYU2", FFF);
        // Logged-reading frame split over two notifications: 37.2 °C.
        notifyFrom(mac, notify, new byte[] {(byte) 0xAA, 0x02});
        notifyFrom(mac, notify, new byte[] {0x01, 0x74});

        assertEquals(DataTypeEnum.DATA_TEMPERATURE, types.get(0));
        assertEquals(37.2f, ((TemperatureBeanImpl) readings.get(0)).getTemperature(), 0.001f);
    }

    @Test
    public void sharkeyBandStepsAndSleepReachTheListener() throws Exception {
        String mac = "C0:22:33:44:55:0B";
        // Initialises the SDK so getIns below returns the instance the driver will use.
        SharkeyFuncImpl.init(app);
        List<SleepDetailBean> night = new ArrayList<>();
        // Deep sleep lasts 7,200,000 ms, that is 120 min; light sleep lasts 18,000,000 ms, that is
        // 300 min.
        night.add(new SleepDetailBean(new Date(1_700_000_000_000L), new Date(1_700_007_200_000L), SleepDetailBean.SLEEP_DEEP));
        night.add(new SleepDetailBean(new Date(1_700_007_200_000L), new Date(1_700_025_200_000L), SleepDetailBean.SLEEP_LIGHT));
        List<PedoData> days = new ArrayList<>();
        days.add(new PedoData(1, 5000, 3000, 2000));
        // Band data is set before connect; the driver is expected to report steps first, then
        // sleep.
        SharkeyFuncImpl.getIns().setBandData(days, night);
        connect("WOQI_SPORT", "SN-SHARKEY", mac);
        BluetoothDevice band = adapter.getRemoteDevice(mac);
        shadowOf(band).setName("Sharkey");
        shadowOf(adapter).getLeScanCallbacks().iterator().next().onLeScan(band, -50, new byte[0]);
        // The SDK's handshake opens the GATT link on its own thread and waits for it.
        long end = System.currentTimeMillis() + 10_000;
        // Simulating the connection change before the GATT exists would have nothing to act on, so
        // the test waits up to 10 s for the SDK's thread to open it.
        while (shadowOf(band).getBluetoothGatts().isEmpty()) {
            assertTrue("no handshake", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        shadowOf(band).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        awaitReadings(2);

        assertEquals(DataTypeEnum.DATA_SPORT, types.get(0));
        assertEquals(5000, ((SportBeanImpl) readings.get(0)).getSteps());
        assertEquals(DataTypeEnum.DATA_SLEEP, types.get(1));
        SleepBeanImpl sleep = (SleepBeanImpl) readings.get(1);
        // Deep 120 and light 300 minutes add to the 420 minute duration.
        assertEquals(120, sleep.getDeep_time());
        assertEquals(300, sleep.getLight_time());
        assertEquals(420, sleep.getDuration());
        // Start and end are the start of the first segment and the end of the last, as epoch
        // milliseconds in strings.
        assertEquals("1700000000000", sleep.getStart_at());
        assertEquals("1700025200000", sleep.getEnd_at());
    }

    @Test
    public void mhealth37BloodPressureResultReachesTheListenerAndTheServer() throws Exception {
        String mac = "37-BP-0001";
        connect("THREESEVEN_BLUETOOTH", "SN-37BP", mac);
        // Not ready within 2 s, so the driver asks the SDK to connect 3 s later.
        idle(5);
        MhealthApplication monitor = MhealthApplication.getInstance(app);
        // devicePrepared returning true shows the driver asked the SDK to connect to this mac.
        assertTrue(monitor.devicePrepared(mac));
        idle(1);
        // The result is injected after the prepared device settled; both the listener and the
        // upload must then carry 128/82/70.
        assertTrue(monitor.deliverResult(128, 82, 70));
        idle(1);

        assertEquals(DataTypeEnum.DATA_BLOOD_PRESSURE, types.get(0));
        BloodPressureBeanImpl bp = (BloodPressureBeanImpl) readings.get(0);
        assertEquals(128, bp.getHigh_press());
        assertEquals(82, bp.getLow_press());
        assertEquals(70, bp.getHeart_rate());
        JSONObject uploaded = awaitUpload("bloodpress");
        assertEquals(128, uploaded.getInt("high_press"));
        assertEquals("SN-37BP", uploaded.getString("device_sn"));
    }

    @Test
    public void mhealth37MonitorThatDroppedIsConnectedAgainOnTheNextConnect() throws Exception {
        String mac = "37-BP-0002";
        MhealthApplication monitor = MhealthApplication.getInstance(app);
        // The SDK outlives a test: a link that an earlier test left up drops first.
        monitor.disconnected();
        connect("THREESEVEN_BLUETOOTH", "SN-37BP", mac);
        idle(5);
        assertTrue(monitor.devicePrepared(mac));
        idle(1);
        // Dropping the link must now succeed, since the first connect brought it up.
        assertTrue(monitor.disconnected());
        connect("THREESEVEN_BLUETOOTH", "SN-37BP", mac);
        // The link is down, so 2 s on the driver asks the SDK to connect again 3 s later.
        idle(5);
        // The second connect must prepare the device again rather than assume the old link.
        assertTrue(monitor.devicePrepared(mac));
        // Leaves the SDK with no link up for later tests.
        monitor.disconnected();
    }

    @Test
    public void bpDeviceFoundByDiscoveryGivesItsResultToTheListener() throws Exception {
        String mac = "C0:22:33:44:55:0C";
        connect("MAIBOBO_BLOODGLUCOSE", "SN-BP", mac);
        BluetoothDevice meter = adapter.getRemoteDevice(mac);
        shadowOf(meter).setName("BP-1");
        // Classic discovery is played by broadcasting ACTION_FOUND with the device, not through
        // the LE scan callback.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, meter));
        idle(1);
        // The driver waits 3 s after discovery before opening the SDK session.
        BluetoothManager sdk = BluetoothManager.getInstance(app);
        long end = System.currentTimeMillis() + 10_000;
        // Polls in real time for up to 10 s without advancing the main looper until the SDK
        // reports a session with this device.
        while (!sdk.connected(true, meter)) {
            assertTrue("no session", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        idle(1);
        // Injects the measurement through the SDK; the driver must map it to systolic, diastolic
        // and heart rate.
        assertTrue(sdk.deliverResult(new MeasurementResult(132, 86, 72)));
        idle(1);

        assertEquals(DataTypeEnum.DATA_BLOOD_PRESSURE, types.get(0));
        BloodPressureBeanImpl bp = (BloodPressureBeanImpl) readings.get(0);
        assertEquals(132, bp.getHigh_press());
        assertEquals(86, bp.getLow_press());
        assertEquals(72, bp.getHeart_rate());
    }

    @Test
    public void bpDeviceFoundBeforeItsNameIsKnownIsStillConnected() throws Exception {
        String mac = "C0:22:33:44:55:0E";
        BluetoothManager sdk = BluetoothManager.getInstance(app);
        // The SDK instance is obtained and its affair stopped before connect.
        sdk.stopBTAffair();
        connect("MAIBOBO_BLOODGLUCOSE", "SN-BP", mac);
        // Discovery reports the meter before its name has been read.
        BluetoothDevice meter = adapter.getRemoteDevice(mac);
        // Unlike the test above, no name is set on the device before discovery reports it.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, meter));
        idle(1);
        long end = System.currentTimeMillis() + 10_000;
        while (!sdk.connected(true, meter)) {
            assertTrue("no session", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    @Test
    public void lanyaGlucoseMeasurementReachesTheListenerAndTheServer() throws Exception {
        String mac = "C0:22:33:44:55:0D";
        connect("YICHENG_BLOODGLUCOSE_BT", "SN-LANYA", mac);
        BluetoothDevice meter = adapter.getRemoteDevice(mac);
        shadowOf(meter).setName("Glucose");
        shadowOf(adapter).getLeScanCallbacks().iterator().next().onLeScan(meter, -50, new byte[0]);
        BluetoothGatt gatt = shadowOf(meter).getBluetoothGatts().get(0);
        // Standard Bluetooth Glucose service (1808) with Glucose Measurement (2a18) and Record
        // Access Control Point (2a52) characteristics.
        BluetoothGattService glucose = new BluetoothGattService(
                UUID.fromString("00001808-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(
                UUID.fromString("00002a18-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        BluetoothGattCharacteristic racp = new BluetoothGattCharacteristic(
                UUID.fromString("00002a52-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_INDICATE | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        // Both characteristics get a configuration descriptor and are allowed notification, since
        // the driver may enable notify on the measurement and indicate on the control point.
        for (BluetoothGattCharacteristic c : new BluetoothGattCharacteristic[] {measurement, racp}) {
            c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattDescriptor.PERMISSION_WRITE));
            glucose.addCharacteristic(c);
            shadowOf(gatt).allowCharacteristicNotification(c);
        }
        shadowOf(gatt).addDiscoverableService(glucose);
        shadowOf(meter).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // Four seconds let the driver subscribe to both characteristics and write to the control
        // point before data arrives.
        idle(4);

        // Glucose Measurement: concentration in kg/L, SFLOAT 1009e-6 (100.9 mg/dL, 5.6 mmol/L).
        notifyFrom(mac, measurement, new byte[] {0x02, 0x01, 0x00, (byte) 0xEA, 0x07, 12, 15, 8, 30, 0,
                (byte) 0xF1, (byte) 0xA3, 0x11});

        assertEquals(DataTypeEnum.DATA_BLOOD_GLUCOSE, types.get(0));
        assertEquals(5.6f, ((BloodGlucoseBeanImpl) readings.get(0)).getGlucose_value(), 0.001f);
        // The upload must carry the same 5.6 value and the sn passed to connect.
        JSONObject uploaded = awaitUpload("bloodglucose");
        assertEquals(5.6, uploaded.getDouble("glucose_value"), 0.001);
        assertEquals("SN-LANYA", uploaded.getString("device_sn"));
    }

    @Test
    public void moScaleLicenceRefusalReachesTheAppAsADroppedLink() throws Exception {
        String mac = "C0:22:33:44:55:0E";
        connect("MO_SCALE", "SN-MO", mac);
        // The returned notify characteristic is unused: no data is sent, as the session ends
        // before any reading.
        gattLink(mac, "M1", FFF);

        // The scale linked and its services were found, then the SDK refused the app's client
        // licence: the app hears the link dropped and gets no reading.
        assertTrue(statuses.contains(MiaoBleManager.EVENT_SERVICE_FOUND));
        assertTrue(statuses.contains(MiaoBleManager.EVENT_DISCONNECTED));
        assertTrue(readings.isEmpty());
    }
}
