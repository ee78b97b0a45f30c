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
import android.content.pm.PackageManager;
import android.os.Looper;

import cn.jalvovio.core.lib.MiaoBleManager;
import cn.jalvovio.core.lib.bluetooth.BleDeviceManager;
import cn.jalvovio.core.lib.bluetooth.DeviceFactory;
import cn.jalvovio.core.lib.model.BloodGlucoseBeanImpl;
import cn.jalvovio.core.lib.model.BloodPressureBeanImpl;
import cn.jalvovio.core.lib.model.FetalBeanImpl;
import cn.jalvovio.core.lib.model.HeartBeanImpl;
import cn.jalvovio.core.lib.model.SPO2BeanImpl;
import cn.jalvovio.core.lib.model.SleepBeanImpl;
import cn.jalvovio.core.lib.model.SlimmingBeanImpl;
import cn.jalvovio.core.lib.model.SportBeanImpl;
import cn.jalvovio.core.lib.model.TemperatureBeanImpl;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoConnectBleListener;
import cn.jalvovio.lib.listeners.MiaoInitListener;
import cn.jalvovio.lib.listeners.MiaoRegisterListener;
import cn.jalvovio.lib.model.DataBean;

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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * GATT drivers through fetchBLEConnect: the test plays each device through Robolectric's Bluetooth
 * shadows (found by its MAC, connected, its characteristics notifying the device's bytes) and
 * checks what reaches the app's listener and, where the SDK uploads the reading at once, the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class GattDriversTest {
    private static final String MAC = "C0:11:22:33:44:66";
    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Holds one bean per data type. A later reading of the same kind replaces the earlier one, so
     * tests see only the latest. JUnit makes a new instance for each test method, so every test
     * starts with an empty map.
     */
    private final Map<DataTypeEnum, DataBean> readings = new LinkedHashMap<>();
    private StandInServer server;
    private MiaoHealth health;
    private BluetoothAdapter adapter;
    private BluetoothGatt gatt;
    private BluetoothGattService service;

    @Before
    public void signIn() throws Exception {
        // Runs before each test as well as after it, so the first test of this class does not
        // start with a manager that another class left holding a different application.
        freshBluetoothManager();
        server = StandInServer.start();
        server.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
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
        // onError completes the future with its code, so a failed init or registration shows that
        // code in the assertion instead of a timeout.
        assertEquals(200, (int) ready.get(20, TimeUnit.SECONDS));
        health = MiaoApplication.getMiaoHealthManager();
        CompletableFuture<Integer> registered = new CompletableFuture<>();
        health.registerUserIdentity("gatt-user", new MiaoRegisterListener() {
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

    /**
     * The SDK's Bluetooth manager keeps the first context it is given; each test has its own
     * application, so the manager is set up afresh for it, and left so for the tests after it.
     */
    @After
    public void freshBluetoothManager() throws Exception {
        // The null receiver in set works because the field is static; setAccessible is needed
        // because the field is not public.
        Field manager = MiaoBleManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /** The device offers one service with these characteristics, each readable and notifying. */
    private void device(String serviceUuid, String... characteristics) {
        // Replaces the previous service, so only the last call to device counts. Each
        // characteristic gets notify, indicate, write and read with both permissions, so its
        // properties allow whichever of these a driver uses.
        service = new BluetoothGattService(UUID.fromString(serviceUuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String uuid : characteristics) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            // Each characteristic carries a client configuration descriptor, so a driver that
            // enables notifications or indications has a descriptor to write.
            c.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
        }
    }

    /** Connects the driver of key to the device, which the scan finds by its MAC. */
    private void connect(String key) throws InterruptedException {
        // A fresh activity is built for each connect and supplies fetchBLEConnect's activity and
        // decor view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        health.fetchBLEConnect(String.valueOf(DeviceFactory.getConnectType(key)), "SN-" + key, MAC,
                new HashMap<>(), 0, activity, activity.getWindow().getDecorView(), new MiaoConnectBleListener() {
                    @Override
                    public <T extends DataBean> void onBleDataResponse(DataTypeEnum dataType, T data) {
                        // put overwrites, so only the last bean of each data type is kept; the
                        // other listener callbacks are ignored.
                        readings.put(dataType, data);
                    }

                    @Override
                    public void onBleDataErr() {
                    }

                    @Override
                    public void onBleStatusChange(int code, String msg) {
                    }

                    @Override
                    public void onBleDeviceMsg(int code, Object msg) {
                    }
                });
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        // Fires the first LE scan callback the SDK registered, reporting the device at RSSI -50
        // with an empty scan record; next() throws if fetchBLEConnect started no scan.
        shadowOf(adapter).getLeScanCallbacks().iterator().next().onLeScan(device, -50, new byte[0]);
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        // Notification permission and the service are given to the GATT before the connection
        // change, so discovery and subscription find them whatever order the driver uses.
        for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
            shadowOf(gatt).allowCharacteristicNotification(c);
        }
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // Advances the main looper's clock by three seconds, so work the driver posted with a
        // delay after connecting runs before connect returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Some drivers send their first commands from threads of their own: let them run.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The first reading of kind that the SDK uploaded to the stand-in server, waited for. */
    private JSONObject uploaded(String kind) throws Exception {
        // Polls for up to 20 s, idling the looper so posted upload work can run; past the deadline
        // it fails with a message naming the kind.
        long end = System.currentTimeMillis() + 20_000;
        while (server.readings(kind).isEmpty()) {
            assertTrue("no " + kind + " upload", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        JSONObject reading = server.readings(kind).get(0);
        // Every upload that is checked must carry the connected MAC as device_no.
        assertEquals(MAC, reading.getString("device_no"));
        return reading;
    }

    /** Sets what a characteristic holds, e.g. for the driver's read. */
    private BluetoothGattCharacteristic value(String characteristic, int... bytes) {
        // getCharacteristic returns null for a UUID not in the service, and setValue then throws,
        // so the UUID must be one that was passed to device.
        BluetoothGattCharacteristic c = service.getCharacteristic(UUID.fromString(characteristic));
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // The bytes are passed as ints so values above 0x7F need no casts; the cast keeps the
            // low eight bits, so 0xAA becomes -86.
            value[i] = (byte) bytes[i];
        }
        c.setValue(value);
        return c;
    }

    /** The device notifies bytes on one of its characteristics. */
    private void notify(String characteristic, int... bytes) {
        // The callback runs on the test thread; the looper is then idled so work the driver posts
        // to the main thread finishes before the caller's assertions.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, value(characteristic, bytes));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wristband() throws Exception {
        device("0000FFF0-0000-1000-8000-00805f9b34fb",
                "0000FFF1-0000-1000-8000-00805f9b34fb", "0000FFF2-0000-1000-8000-00805f9b34fb");
        connect("HEKE_SPORT");
        // Activity summary (byte 18 = 04): steps 0x012C, distance 0x0132, calories 7, low byte first.
        notify("0000FFF1-0000-1000-8000-00805f9b34fb",
                0xAA, 0x2C, 0x01, 0x32, 0x01, 7, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x04, 0);
        SportBeanImpl sport = (SportBeanImpl) readings.get(DataTypeEnum.DATA_SPORT);
        // Steps 0x012C = 300, distance 0x0132 = 306, and calories 7 from byte 5.
        assertEquals(300, sport.getSteps());
        assertEquals(306, sport.getDistance(), 0);
        assertEquals(7, sport.getCalories(), 0);
        assertEquals(300, uploaded("sport").getInt("steps"));
        // Once the driver asks for the hours of sleep (A1), each hour answers deep (motion 0).
        long end = System.currentTimeMillis() + 20_000;
        byte[] w;
        // getLatestWrittenBytes is null until the driver writes. The loop waits, for up to 20 s,
        // until the last write has 0xA1 at byte 1, idling the looper between polls.
        while ((w = shadowOf(gatt).getLatestWrittenBytes()) == null || w[1] != (byte) 0xA1) {
            assertTrue("no sleep request", System.currentTimeMillis() < end);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One frame for each hour 0..23: the hour is in byte 1, every motion byte is 0, and byte
        // 18 is 03.
        for (int hour = 0; hour < 24; hour++) {
            notify("0000FFF1-0000-1000-8000-00805f9b34fb",
                    0xAA, hour, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x03, 0);
        }
        SleepBeanImpl sleep = (SleepBeanImpl) readings.get(DataTypeEnum.DATA_SLEEP);
        // Only whole hours of deep sleep are asserted, and deep time must equal the total
        // duration, so all of it counts as deep sleep.
        assertTrue(sleep.getDeep_time() > 0);
        assertEquals(0, sleep.getDeep_time() % 3600);
        assertEquals(sleep.getDeep_time(), sleep.getDuration());
    }

    @Test
    public void sportSleep() throws Exception {
        device("00001814-0000-1000-8000-00805f9b34fb",
                "00002A53-0000-1000-8000-00805f9b34fb", "00001532-0000-1000-8000-00805f9b34fb");
        // The day record the driver reads once connected: 18 bytes, steps 0x012A, distance 200,
        // calories 0x0F, light sleep 0x5A minutes, deep sleep 0x1E minutes, each low byte first.
        value("00002A53-0000-1000-8000-00805f9b34fb",
                0, 0, 0x2A, 0x01, 200, 0, 0x0F, 0, 0, 0, 0x5A, 0, 0x1E, 0, 0, 0, 0, 0);
        // The record is set before connect because the driver's read happens during connect's
        // idling.
        connect("FILO2_BT");
        SportBeanImpl sport = (SportBeanImpl) readings.get(DataTypeEnum.DATA_SPORT);
        // Steps 0x012A = 298, distance 200 from byte 4, and calories 0x0F = 15.
        assertEquals(298, sport.getSteps());
        assertEquals(200, sport.getDistance(), 0);
        assertEquals(15, sport.getCalories(), 0);
        assertEquals(298, uploaded("sport").getInt("steps"));
        // 2 s later the driver reads the record again, for its sleep.
        long end = System.currentTimeMillis() + 10_000;
        // Polls for up to 10 s for the sleep reading from the second read, idling the looper
        // between polls.
        while (!readings.containsKey(DataTypeEnum.DATA_SLEEP)) {
            assertTrue("no sleep", System.currentTimeMillis() < end);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        SleepBeanImpl sleep = (SleepBeanImpl) readings.get(DataTypeEnum.DATA_SLEEP);
        // Minutes become seconds: deep sleep 0x1E = 30 × 60 = 1800, and light sleep 0x5A = 90 × 60
        // = 5400.
        assertEquals(1800, sleep.getDeep_time());
        assertEquals(5400, sleep.getLight_time());
    }

    @Test
    public void t95Bracelet() throws Exception {
        device("6E40FFF0-B5A3-F393-E0A9-E50E24DCCA9E",
                "6E400002-B5A3-F393-E0A9-E50E24DCCA9E", "6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
        connect("XUNZHI_M95");
        // Step reply 48: steps 0x002710, calories 0x003039 (12345, in thousandths), distance 0x0001F4.
        notify("6E400003-B5A3-F393-E0A9-E50E24DCCA9E",
                0x48, 0x00, 0x27, 0x10, 0, 0, 0, 0x00, 0x30, 0x39, 0x00, 0x01, 0xF4, 0, 0, 0);
        SportBeanImpl sport = (SportBeanImpl) readings.get(DataTypeEnum.DATA_SPORT);
        // Steps 0x002710 = 10000 and distance 0x0001F4 = 500, high byte first. Calories 0x003039 =
        // 12345 thousandths is 12.345, and the 0.001 tolerance shows the value is cut to one
        // decimal, 12.3.
        assertEquals(10000, sport.getSteps());
        assertEquals(500, sport.getDistance(), 0);
        assertEquals(12.3, sport.getCalories(), 0.001);
        assertEquals(10000, uploaded("sport").getInt("steps"));
    }

    @Test
    public void aigoBandAsksForItsDataOnceNotificationsAreOn() throws Exception {
        // Same service and characteristics as the band in BleMeasureTest; here only the order of
        // writes after subscribing is checked.
        device("000056ff-0000-1000-8000-00805f9b34fb",
                "000033f3-0000-1000-8000-00805f9b34fb", "000033f4-0000-1000-8000-00805f9b34fb");
        connect("AIGO");
        // The data request (03) is written last, after the notification descriptor (01 00).
        assertEquals(0x03, shadowOf(gatt).getLatestWrittenBytes()[0]);
    }

    @Test
    public void sleepBand() throws Exception {
        // Same service layout as the previous test; the driver key alone selects a different
        // driver.
        device("6E40FFF0-B5A3-F393-E0A9-E50E24DCCA9E",
                "6E400002-B5A3-F393-E0A9-E50E24DCCA9E", "6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
        connect("XUNZHI_M91");
        // Heart rate reply 69 01 00: 0x48 = 72 beats a minute.
        notify("6E400003-B5A3-F393-E0A9-E50E24DCCA9E",
                0x69, 0x01, 0x00, 0x48, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // The heart rate is 0x48 = 72, from byte 3.
        assertEquals(72, ((HeartBeanImpl) readings.get(DataTypeEnum.DATA_HEART)).getHeart_rate());
    }

    @Test
    public void bloodPressure() throws Exception {
        device("00001810-0000-1000-8000-00805f9b34fb", "00002a35-0000-1000-8000-00805f9b34fb");
        connect("OMRON_BP_BT");
        // Measurement indication: systolic 122, diastolic 80, pulse at bytes 14..15 of 72.
        notify("00002a35-0000-1000-8000-00805f9b34fb",
                0x1E, 122, 0, 80, 0, 0xE8, 0x07, 12, 15, 8, 30, 0, 0, 0, 72, 0, 0);
        BloodPressureBeanImpl bp = (BloodPressureBeanImpl) readings.get(DataTypeEnum.DATA_BLOOD_PRESSURE);
        // Systolic 122 is read from bytes 1..2 and diastolic 80 from bytes 3..4, low byte first.
        assertEquals(122, bp.getHigh_press());
        assertEquals(80, bp.getLow_press());
        assertEquals(72, bp.getHeart_rate());
        assertEquals(122, uploaded("bloodpress").getInt("high_press"));
    }

    @Test
    public void bloodPressure2() throws Exception {
        device("00001000-0000-1000-8000-00805f9b34fb",
                "00001001-0000-1000-8000-00805f9b34fb", "00001002-0000-1000-8000-00805f9b34fb");
        connect("BIOLAND_BPM");
        // Result packet (55 0F 03): systolic 0x0078 low byte first, diastolic 80, pulse 72; the
        // reading goes out with the end packet (55 06 04).
        notify("00001002-0000-1000-8000-00805f9b34fb",
                0x55, 0x0F, 0x03, 0, 0, 0, 0, 0, 0x78, 0x00, 80, 72, 0);
        notify("00001002-0000-1000-8000-00805f9b34fb", 0x55, 0x06, 0x04, 0, 0, 0);
        BloodPressureBeanImpl bp = (BloodPressureBeanImpl) readings.get(DataTypeEnum.DATA_BLOOD_PRESSURE);
        // Systolic 0x0078 = 120, read from bytes 8..9.
        assertEquals(120, bp.getHigh_press());
        assertEquals(80, bp.getLow_press());
        assertEquals(72, bp.getHeart_rate());
        assertEquals(120, uploaded("bloodpress").getInt("high_press"));
    }

    @Test
    public void bloodPressure2EndPacketWithoutAResult() throws Exception {
        device("00001000-0000-1000-8000-00805f9b34fb",
                "00001001-0000-1000-8000-00805f9b34fb", "00001002-0000-1000-8000-00805f9b34fb");
        connect("BIOLAND_BPM");
        // An aborted measurement: the end packet comes with no result packet before it.
        notify("00001002-0000-1000-8000-00805f9b34fb", 0x55, 0x06, 0x04, 0, 0, 0);
        // An end packet with nothing before it yields no reading at all.
        assertTrue(readings.isEmpty());
        // A full result and end pair sent afterwards still produces the reading, so the aborted
        // end packet leaves the driver able to report the next measurement.
        notify("00001002-0000-1000-8000-00805f9b34fb",
                0x55, 0x0F, 0x03, 0, 0, 0, 0, 0, 0x78, 0x00, 80, 72, 0);
        notify("00001002-0000-1000-8000-00805f9b34fb", 0x55, 0x06, 0x04, 0, 0, 0);
        assertEquals(120, ((BloodPressureBeanImpl) readings.get(DataTypeEnum.DATA_BLOOD_PRESSURE)).getHigh_press());
    }

    @Test
    public void fsrkbBloodPressure() throws Exception {
        device("0000FFF0-0000-1000-8000-00805f9b34fb", "0000FFF6-0000-1000-8000-00805f9b34fb");
        connect("YIAN_BLUETOOTH_BLOODPRESS");
        // Result frame, type CC at byte 3: 135/88, pulse 66.
        notify("0000FFF6-0000-1000-8000-00805f9b34fb", 0xBE, 0xB0, 0x01, 0xCC, 135, 88, 66, 0);
        BloodPressureBeanImpl bp = (BloodPressureBeanImpl) readings.get(DataTypeEnum.DATA_BLOOD_PRESSURE);
        // The three bytes after the CC type byte hold 135, 88 and 66.
        assertEquals(135, bp.getHigh_press());
        assertEquals(88, bp.getLow_press());
        assertEquals(66, bp.getHeart_rate());
        assertEquals(135, uploaded("bloodpress").getInt("high_press"));
    }

    @Test
    public void wristBloodPressure() throws Exception {
        device("0000fff0-0000-1000-8000-00805f9b34fb", "0000fff4-0000-1000-8000-00805f9b34fb");
        connect("BAOLAITE_BLOOD");
        // Result frame (byte 2 = 29): bit 0 of byte 3 adds 256 to the systolic 0x0A, so 266; 95/70.
        notify("0000fff4-0000-1000-8000-00805f9b34fb", 0xAA, 0x0C, 0x29, 0x01, 0, 0x0A, 95, 0, 70, 0);
        BloodPressureBeanImpl bp = (BloodPressureBeanImpl) readings.get(DataTypeEnum.DATA_BLOOD_PRESSURE);
        // 0x0A = 10, plus 256 = 266; the diastolic 95 is byte 6 and the pulse 70 is byte 8.
        assertEquals(266, bp.getHigh_press());
        assertEquals(95, bp.getLow_press());
        assertEquals(70, bp.getHeart_rate());
        assertEquals(266, uploaded("bloodpress").getInt("high_press"));
    }

    @Test
    public void yuwellBloodPressure() throws Exception {
        device("00001810-0000-1000-8000-00805f9b34fb", "00002a35-0000-1000-8000-00805f9b34fb");
        connect("YUWELL_BP");
        // Same frame layout as bloodPressure: systolic 118 at bytes 1..2, diastolic 76 at 3..4,
        // and pulse 64 at byte 14.
        notify("00002a35-0000-1000-8000-00805f9b34fb",
                0x1E, 118, 0, 76, 0, 0xE8, 0x07, 12, 15, 8, 30, 0, 0, 0, 64, 0, 0);
        BloodPressureBeanImpl bp = (BloodPressureBeanImpl) readings.get(DataTypeEnum.DATA_BLOOD_PRESSURE);
        assertEquals(118, bp.getHigh_press());
        assertEquals(76, bp.getLow_press());
        assertEquals(64, bp.getHeart_rate());
        assertEquals(118, uploaded("bloodpress").getInt("high_press"));
    }

    @Test
    public void glucose() throws Exception {
        device("0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb");
        connect("SANNUO_BLOODGLUCOSE");
        // Reading frame (byte 5 = 4): 0x0041 tenths, 6.5 mmol/L.
        notify("0000ffe1-0000-1000-8000-00805f9b34fb", 0x53, 0x4E, 0x0E, 0, 0x04, 0x04, 0, 0, 0, 0, 0, 0x00, 0x41, 0);
        // 0x0041 = 65 tenths, so 6.5; the upload carries the same value.
        assertEquals(6.5f, ((BloodGlucoseBeanImpl) readings.get(DataTypeEnum.DATA_BLOOD_GLUCOSE)).getGlucose_value(), 0.001f);
        assertEquals(6.5, uploaded("bloodglucose").getDouble("glucose_value"), 0.001);
    }

    @Test
    public void glucose4() throws Exception {
        device("0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb");
        connect("CARENOVO_BLOODGLUCOSE");
        // The 20-byte handshake ("09" "10" at 3..5) is answered, and is no reading.
        notify("0000ffe1-0000-1000-8000-00805f9b34fb",
                0x41, 0x41, 0x30, 0x39, 0x31, 0x30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        assertTrue(readings.isEmpty());
        // Reading frame: 0x0460 at bytes 1..2 low byte first, in 0.005 mmol/L, 5.6 mmol/L.
        notify("0000ffe1-0000-1000-8000-00805f9b34fb", 0x5A, 0x60, 0x04, 0, 0, 0);
        // 0x0460 = 1120, and 1120 × 0.005 = 5.6.
        assertEquals(5.6f, ((BloodGlucoseBeanImpl) readings.get(DataTypeEnum.DATA_BLOOD_GLUCOSE)).getGlucose_value(), 0.001f);
        assertEquals(5.6, uploaded("bloodglucose").getDouble("glucose_value"), 0.001);
    }

    @Test
    public void glucose3() throws Exception {
        device("00001000-0000-1000-8000-00805f9b34fb",
                "00001001-0000-1000-8000-00805f9b34fb", "00001002-0000-1000-8000-00805f9b34fb");
        connect("BAIJIE_BLOODGLUCOSE");
        // Reading frame (byte 4 = 0x40): 126 mg/dL at bytes 17..18 low byte first, 7.0 mmol/L.
        notify("00001002-0000-1000-8000-00805f9b34fb",
                0x24, 0x50, 0x43, 0x4C, 0x40, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 126, 0, 0);
        // 126 ÷ 18 = 7.0, the mg/dL figure converted to mmol/L.
        assertEquals(7.0f, ((BloodGlucoseBeanImpl) readings.get(DataTypeEnum.DATA_BLOOD_GLUCOSE)).getGlucose_value(), 0.001f);
        assertEquals(7.0, uploaded("bloodglucose").getDouble("glucose_value"), 0.001);
    }

    @Test
    public void glucoseMeter() throws Exception {
        device("00001000-0000-1000-8000-00805f9b34fb",
                "00001001-0000-1000-8000-00805f9b34fb", "00001002-0000-1000-8000-00805f9b34fb");
        connect("BIOLAND_BGM");
        // Glucose packet (55 .. 03): 108 mg/dL at bytes 9..10 low byte first, 6.0 mmol/L.
        notify("00001002-0000-1000-8000-00805f9b34fb", 0x55, 0x0E, 0x03, 0, 0, 0, 0, 0, 0, 0x6C, 0x00, 0, 0, 0);
        // 0x006C = 108, and 108 ÷ 18 = 6.0.
        assertEquals(6.0f, ((BloodGlucoseBeanImpl) readings.get(DataTypeEnum.DATA_BLOOD_GLUCOSE)).getGlucose_value(), 0.001f);
        assertEquals(6.0, uploaded("bloodglucose").getDouble("glucose_value"), 0.001);
    }

    @Test
    public void glucoseMeterDriver() throws Exception {
        device("0000FFE0-0000-1000-8000-00805f9b34fb", "0000FFE1-0000-1000-8000-00805f9b34fb");
        connect("YIAN_BLUETOOTH_BLOODGLUCOSE");
        // Result frame (type 6 at byte 3): 0x0053 tenths at bytes 11..12, 8.3 mmol/L.
        notify("0000FFE1-0000-1000-8000-00805f9b34fb", 0xA5, 0x1A, 0x0B, 0x06, 0, 0, 0, 0, 0, 0, 0, 0x00, 0x53, 0);
        // 0x0053 = 83 tenths, so 8.3.
        assertEquals(8.3f, ((BloodGlucoseBeanImpl) readings.get(DataTypeEnum.DATA_BLOOD_GLUCOSE)).getGlucose_value(), 0.001f);
        assertEquals(8.3, uploaded("bloodglucose").getDouble("glucose_value"), 0.001);
    }

    private float temperature() {
        // If no temperature reading arrived, get returns null and getTemperature throws, so the
        // test errors instead of failing an assertion.
        return ((TemperatureBeanImpl) readings.get(DataTypeEnum.DATA_TEMPERATURE)).getTemperature();
    }

    @Test
    public void bbtxThermometer() throws Exception {
        device("DFDD3E89-D394-4023-9D8F-C453B2CFFC22", "8a848ace-9082-474e-0090-4f1755c695af");
        connect("COMPER_TEMP_BT");
        // Temperature frame A5 05 9D: 0x0E74 hundredths, 37.0.
        notify("8a848ace-9082-474e-0090-4f1755c695af", 0xA5, 0x05, 0x9D, 0x0E, 0x74);
        // 0x0E74 = 3700 hundredths, so 37.00.
        assertEquals(37.0f, temperature(), 0.001f);
    }

    @Test
    public void bbtxThermometerOnAPhoneWithDecimalCommas() throws Exception {
        Locale locale = Locale.getDefault();
        // Sets a default locale whose decimal separator is a comma, under which the same checks
        // must pass; finally restores the old default so later tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            bbtxThermometer();
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void temperatureDevice() throws Exception {
        device("0000fff0-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb");
        // What the driver reads once connected: 8F BD, bit-reversed, inverted and byte-swapped, 36.5.
        value("0000fff1-0000-1000-8000-00805f9b34fb", 0x8F, 0xBD);
        // The value is set before connect because the driver reads it during connect's idling, as
        // in sportSleep.
        connect("GJTX_BLUETOOTH");
        assertEquals(36.5f, temperature(), 0.001f);
    }

    @Test
    public void thermometer2() throws Exception {
        device("00005500-d102-11e1-9b23-00025b00a5a5", "00005501-d102-11e1-9b23-00025b00a5a5");
        connect("AIGO_TEMP");
        // Temperature frame FF 01 02: 0x0173 tenths, 37.1.
        notify("00005501-d102-11e1-9b23-00025b00a5a5", 0xFF, 0x01, 0x02, 0x01, 0x73, 0xFE);
        // 0x0173 = 371 tenths, so 37.1.
        assertEquals(37.1f, temperature(), 0.001f);
    }

    @Test
    public void thermometer3() throws Exception {
        device("0000FFE0-0000-1000-8000-00805f9b34fb", "0000FFE1-0000-1000-8000-00805f9b34fb");
        connect("BAOLAITE_TIWENJI");
        // Temperature frame (byte 2 = 11): 0x0E6E hundredths low byte first, 36.94 shown as 36.9.
        notify("0000FFE1-0000-1000-8000-00805f9b34fb", 0xAA, 0x55, 0x11, 0x03, 0x6E, 0x0E, 0x00);
        // 0x0E6E = 3694 hundredths, so 36.94; the 0.001 tolerance shows it is cut to one decimal,
        // 36.9.
        assertEquals(36.9f, temperature(), 0.001f);
    }

    @Test
    public void yunThermometer() throws Exception {
        device("0000fff0-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb");
        // What the driver reads once connected: 8F EE, decoded the same bit-reversed way, 37.2.
        value("0000fff1-0000-1000-8000-00805f9b34fb", 0x8F, 0xEE);
        connect("HANYOU_BLUETOOTH");
        // As in temperatureDevice, the reading comes from the read during connect, with no
        // notification needed.
        assertEquals(37.2f, temperature(), 0.001f);
    }

    @Test
    public void wellarixScale() throws Exception {
        device("0000ffb0-0000-1000-8000-00805f9b34fb",
                "0000ffb1-0000-1000-8000-00805f9b34fb", "0000ffb2-0000-1000-8000-00805f9b34fb");
        connect("WELLARIX_SCALES_BT");
        // Weight result (byte 6 = CA): 0x032A tenths, 81.0 kg; BMI from the default 180 cm, 25.0.
        notify("0000ffb2-0000-1000-8000-00805f9b34fb", 0xAC, 0x02, 0x03, 0x2A, 0x00, 0x00, 0xCA, 0x00);
        SlimmingBeanImpl scale = (SlimmingBeanImpl) readings.get(DataTypeEnum.DATA_SLIMMING);
        // 0x032A = 810 tenths, so 81.0 kg; the BMI is 81.0 ÷ 1.8² = 81.0 ÷ 3.24 = 25.0.
        assertEquals(81.0, scale.getWeight(), 0.001);
        assertEquals(25.0f, scale.getBmi(), 0.001f);
        assertEquals(81.0, uploaded("weight").getDouble("weight"), 0.001);
    }

    @Test
    public void wellarixScaleWaitsForTheNextBodyResult() throws Exception {
        String data = "0000ffb2-0000-1000-8000-00805f9b34fb";
        device("0000ffb0-0000-1000-8000-00805f9b34fb", "0000ffb1-0000-1000-8000-00805f9b34fb", data);
        // The SDK keeps the driver of the last device kind, maybe still linked from another test.
        BleDeviceManager.getInstance().disConnected();
        connect("WELLARIX_SCALES_BT");
        // A body result (CB, FE at 2), one value a frame: weight 81.0, visceral fat, muscle, bmr,
        // bone, and water 55.0 last, which completes it.
        notify(data, 0xAC, 0x02, 0xFE, 0x00, 0x03, 0x2A, 0xCB, 0x00);
        // Byte 3 selects the value and bytes 4..5 hold it, high byte first. The first frame's
        // 0x032A = 810 is the weight 81.0, and the last frame, selector 08, gives 0x0226 = 550,
        // water 55.0.
        notify(data, 0xAC, 0x02, 0xFE, 0x02, 0x00, 0x64, 0xCB, 0x00);
        notify(data, 0xAC, 0x02, 0xFE, 0x05, 0x01, 0xC2, 0xCB, 0x00);
        notify(data, 0xAC, 0x02, 0xFE, 0x06, 0x06, 0x40, 0xCB, 0x00);
        notify(data, 0xAC, 0x02, 0xFE, 0x07, 0x00, 0x1E, 0xCB, 0x00);
        notify(data, 0xAC, 0x02, 0xFE, 0x08, 0x02, 0x26, 0xCB, 0x00);
        // remove takes the body result out of the map, so the emptiness check below sees only what
        // the next frame produces.
        assertEquals(55.0f, ((SlimmingBeanImpl) readings.remove(DataTypeEnum.DATA_SLIMMING)).getMoisture(), 0.001f);
        // The next measurement's weight, 75.0, is no body result yet.
        notify(data, 0xAC, 0x02, 0xFE, 0x00, 0x02, 0xEE, 0xCB, 0x00);
        // A weight frame on its own, 0x02EE = 750, so 75.0, leaves the map empty.
        assertTrue(readings.isEmpty());
    }

    @Test
    public void oximeter() throws Exception {
        device("0000FFE0-0000-1000-8000-00805f9b34fb", "0000FFE1-0000-1000-8000-00805f9b34fb");
        connect("BIOLIGHT_OXIMETER");
        // Header frame AA 4C 41 of 24 bytes: SpO2 97 at byte 16, pulse 75 at byte 17.
        notify("0000FFE1-0000-1000-8000-00805f9b34fb",
                0xAA, 0x4C, 0x41, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 97, 75, 0, 0, 0, 0, 0, 0);
        SPO2BeanImpl spo2 = (SPO2BeanImpl) readings.get(DataTypeEnum.DATA_SPO2);
        // SpO2 97 comes from byte 16 and the pulse 75 from byte 17.
        assertEquals(97, spo2.getBlood_oxygen());
        assertEquals(75, spo2.getHeart_rate());
        // When the oximeter goes away the SDK uploads the mean of the connection's readings.
        shadowOf(gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        // With a single reading on the connection, the mean is that reading, 97.
        assertEquals(97, uploaded("bloodoxygen").getInt("blood_oxygen"));
    }

    @Test
    public void fetalMonitor() throws Exception {
        device("DFDD3E89-D394-4023-9D8F-C453B2CFFC22", "8a848ace-9082-474e-0090-4f1755c695af");
        connect("COMPER_FETAL_HR_BT");
        // Fetal heart rate frame A6 .. 96: 0x8C = 140 a minute.
        notify("8a848ace-9082-474e-0090-4f1755c695af", 0xA6, 0x04, 0x96, 0x8C);
        // The heart rate is 0x8C = 140, from byte 3.
        assertEquals(140, ((FetalBeanImpl) readings.get(DataTypeEnum.DATA_FETAL_HR)).getHeart_rate());
        assertEquals(140, uploaded("fetal_heart_rate").getInt("heart_rate"));
    }
}
