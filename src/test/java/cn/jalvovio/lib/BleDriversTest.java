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
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import cn.jalvovio.core.lib.bluetooth.BleDeviceManager;
import cn.jalvovio.core.lib.bluetooth.DeviceFactory;
import cn.jalvovio.core.lib.model.BloodGlucoseBeanImpl;
import cn.jalvovio.core.lib.model.BloodPressureBeanImpl;
import cn.jalvovio.core.lib.model.SPO2BeanImpl;
import cn.jalvovio.core.lib.model.SlimmingBeanImpl;
import cn.jalvovio.core.lib.model.TemperatureBeanImpl;

import com.linktop.bleutil.LtThermometerApi;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoConnectBleListener;
import cn.jalvovio.lib.listeners.MiaoInitListener;
import cn.jalvovio.lib.listeners.MiaoRegisterListener;
import cn.jalvovio.lib.model.DataBean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * One driver per test, joined as the app joins it (fetchBLEConnect): the test plays the device
 * through Robolectric's Bluetooth shadows (a GATT device found by its MAC, an advertiser, or a
 * classic device linked over SPP) and sends the device's bytes; the reading must reach the app's
 * MiaoConnectBleListener and, where the SDK uploads it at once, the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BleDriversTest {
    private static final String MAC = "C0:22:33:44:55:66";
    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private StandInServer server;
    private final List<DataBean> readings = new CopyOnWriteArrayList<>();
    private final Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    private BluetoothGatt gatt;

    /**
     * The SDK keeps its managers in statics, which outlive a test's application here: each test
     * starts them afresh.
     */
    @Before
    public void freshSdk() throws Exception {
        setStatic("cn.jalvovio.core.lib.MiaoHealthImpl", "instance", null);
        setStatic("cn.jalvovio.core.lib.MiaoHealthImpl$SingletonHolder", "INSTANCE", newInstance("cn.jalvovio.core.lib.MiaoHealthImpl"));
        setStatic("cn.jalvovio.core.lib.MiaoBleManager", "instance", null);
        setStatic("cn.jalvovio.core.lib.MiaoBleManager$SingletonHolder", "INSTANCE", newInstance("cn.jalvovio.core.lib.MiaoBleManager"));
        setStatic("cn.jalvovio.core.lib.bluetooth.BleDeviceManager", "instance", null);
        setStatic("cn.jalvovio.core.lib.bluetooth.BleDeviceManager", "adapterHelper", null);
        setStatic("cn.jalvovio.core.lib.bluetooth.DeviceConfig", "instance", null);
    }

    private static Object newInstance(String className) throws Exception {
        Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static void setStatic(String className, String name, Object value) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    /** Connects the app to a device of the driver key that offers the given characteristics. */
    private void connect(String key, DataTypeEnum kind, String service, String... chars) throws Exception {
        fetch(key, kind);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(adapter).getLeScanCallbacks().iterator().next().onLeScan(device, -50, new byte[0]);
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService gattService = new BluetoothGattService(uuid(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String id : chars) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(id),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            c.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
            gattService.addCharacteristic(c);
            characteristics.put(c.getUuid(), c);
            shadowOf(gatt).allowCharacteristicNotification(c);
        }
        shadowOf(gatt).addDiscoverableService(gattService);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // Drivers subscribe a second after the services are found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** The app asks the SDK to connect to the device of the driver key at MAC. */
    private void fetch(String key, DataTypeEnum kind) throws Exception {
        server = StandInServer.start();
        server.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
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
        assertEquals(200, (int) ready.get(20, TimeUnit.SECONDS));
        MiaoHealth health = MiaoApplication.getMiaoHealthManager();
        CompletableFuture<Integer> registered = new CompletableFuture<>();
        health.registerUserIdentity("ble-user", new MiaoRegisterListener() {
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

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        health.fetchBLEConnect(String.valueOf(DeviceFactory.getConnectType(key)), "SN-" + key, MAC,
                new HashMap<>(), 0, activity, activity.getWindow().getDecorView(), new MiaoConnectBleListener() {
                    @Override
                    public <T extends DataBean> void onBleDataResponse(DataTypeEnum dataType, T data) {
                        if (dataType == kind) {
                            readings.add(data);
                        }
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device advertises under name with the given scan record. */
    private void advertise(String name, byte[] record) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName(name);
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, -50, record);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The device notifies bytes on a characteristic, once the driver (from a thread of its own,
     * maybe) has switched its notifications on.
     */
    private void send(String charId, int... bytes) throws InterruptedException {
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
        }
        BluetoothGattCharacteristic c = characteristics.get(uuid(charId));
        long end = System.currentTimeMillis() + 20_000;
        while (c.getDescriptor(CONFIG).getValue() == null) {
            assertTrue("no subscription", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        c.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device answers the driver's read of a characteristic with bytes. */
    private void answerRead(String charId, int... bytes) {
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
        }
        BluetoothGattCharacteristic c = characteristics.get(uuid(charId));
        c.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicRead(gatt, c, BluetoothGatt.GATT_SUCCESS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * A classic device named name is found by the discovery the driver started and linked over
     * SPP; gives the stream that feeds what the device sends on the link.
     */
    private OutputStream classicLink(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        shadowOf(device).setName(name);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        long end = System.currentTimeMillis() + 20_000;
        BluetoothSocket socket;
        // Robolectric hands out one RFCOMM socket; the driver opens it about a second later.
        while ((socket = ReflectionHelpers.getStaticField(ShadowBluetoothDevice.class, "bluetoothSocket")) == null
                || !socket.isConnected()) {
            assertTrue("no SPP link", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        return shadowOf(socket).getInputStreamFeeder();
    }

    /** Runs the main looper until a reading has reached the listener. */
    private void awaitReading() throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (readings.isEmpty()) {
            assertTrue("no reading", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private void assertTemperature(float celsius) throws Exception {
        assertEquals(1, readings.size());
        assertEquals(celsius, ((TemperatureBeanImpl) readings.get(0)).getTemperature(), 0.01f);
        assertEquals(celsius, uploaded("temperature").getDouble("temperature"), 0.01);
    }

    private JSONObject uploaded(String kind) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (server.readings(kind).isEmpty()) {
            assertTrue("no " + kind + " upload", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return server.readings(kind).get(0);
    }

    private void assertPressure(int high, int low, int heart) throws Exception {
        assertEquals(1, readings.size());
        BloodPressureBeanImpl bp = (BloodPressureBeanImpl) readings.get(0);
        assertEquals(high, bp.getHigh_press());
        assertEquals(low, bp.getLow_press());
        assertEquals(heart, bp.getHeart_rate());
        JSONObject up = uploaded("bloodpress");
        assertEquals(high, up.getInt("high_press"));
        assertEquals(low, up.getInt("low_press"));
    }

    @Test
    public void biolandBloodPressure() throws Exception {
        // The driver listens on 1002 and writes its start command to 1001.
        connect("AIAOLE_A666B_BLUETOOTH", DataTypeEnum.DATA_BLOOD_PRESSURE, "1000", "1001", "1002");
        send("1002", 0x55, 0x0F, 0x03, 0x10, 0x05, 0x02, 0x0F, 0x21, 0x3B, 0x00, 0x78, 0x50, 0x48, 0x00);
        assertPressure(120, 80, 72);
    }

    @Test
    public void bloodPressureMonitor() throws Exception {
        connect("KANGK_BLUETOOTH", DataTypeEnum.DATA_BLOOD_PRESSURE, "fff0", "fff1", "fff2");
        // 01 0D, heart rate, systolic, diastolic.
        send("fff1", 0x01, 0x0D, 0x48, 0x82, 0x55);
        assertPressure(130, 85, 72);
    }

    @Test
    public void otherDeviceDisconnectingLeavesTheLinkUp() throws Exception {
        connect("KANGK_BLUETOOTH", DataTypeEnum.DATA_BLOOD_PRESSURE, "fff0", "fff1", "fff2");
        // The phone's headphones go away while the monitor measures.
        BluetoothDevice headphones = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:99:88:77:66:55");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, headphones));
        shadowOf(Looper.getMainLooper()).idle();
        send("fff1", 0x01, 0x0D, 0x48, 0x82, 0x55);
        assertPressure(130, 85, 72);
    }

    @Test
    public void oximeterMeanIsSentOnceWhenTheLinkEnds() throws Exception {
        connect("BIOLIGHT_OXIMETER", DataTypeEnum.SEND_DATA_SPO2, "ffe0", "ffe1");
        // Header frame AA 4C 41 of 24 bytes: SpO2 97 at byte 16, pulse 75 at byte 17.
        send("ffe1", 0xAA, 0x4C, 0x41, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 97, 75, 0, 0, 0, 0, 0, 0);
        // The oximeter asks to end the link: the phone tells of the request, then of the end.
        for (String action : new String[]{BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED, BluetoothDevice.ACTION_ACL_DISCONNECTED}) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, gatt.getDevice()));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, readings.size());
        assertEquals(97, ((SPO2BeanImpl) readings.get(0)).getBlood_oxygen());
    }

    @Test
    public void lsBpm() throws Exception {
        connect("MUMU_BLOODPRESS_BT", DataTypeEnum.DATA_BLOOD_PRESSURE, "1810", "2a35", "2a49");
        // Blood pressure measurement indication: flags, systolic, diastolic, ..., pulse at 14.
        send("2a35", 0x1E, 0x76, 0x00, 0x4E, 0x00, 0x5E, 0x00, 0xE7, 0x07, 0x0C, 0x0F, 0x0A, 0x1E, 0x00, 0x44, 0x00);
        assertPressure(118, 78, 68);
    }

    @Test
    public void sppBloodPressure() throws Exception {
        connect("XIMENG_BLOODPRESS", DataTypeEnum.DATA_BLOOD_PRESSURE, "fff0", "fff1", "fff2");
        // A 25-byte result frame, FF first; systolic, diastolic and pulse at bytes 10..12.
        send("fff2", 0xFF, 0xFF, 0x19, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x7A, 0x4C, 0x4B,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x0F);
        assertPressure(122, 76, 75);
    }

    @Test
    public void sppBloodPressureAfterTheLinkDropsMidFrame() throws Exception {
        connect("XIMENG_BLOODPRESS", DataTypeEnum.DATA_BLOOD_PRESSURE, "fff0", "fff1", "fff2");
        // The first packet of a frame arrives, then the link drops and the app connects again.
        send("fff2", 0xFF, 0xFF, 0x19, 0x03, 0x00);
        BluetoothDevice device = gatt.getDevice();
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BleDeviceManager.getInstance().connectDevice(activity, activity.getWindow().getDecorView());
        gatt = shadowOf(device).getBluetoothGatts().get(1);
        for (BluetoothGattCharacteristic c : characteristics.values()) {
            shadowOf(gatt).allowCharacteristicNotification(c);
        }
        shadowOf(gatt).addDiscoverableService(characteristics.get(uuid("fff2")).getService());
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The whole result frame of the new measurement.
        send("fff2", 0xFF, 0xFF, 0x19, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x7A, 0x4C, 0x4B,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x0F);
        assertPressure(122, 76, 75);
    }

    @Test
    public void mumuBloodPressure() throws Exception {
        connect("MUMU_BP", DataTypeEnum.DATA_BLOOD_PRESSURE, "1810", "2a50", "2a51");
        answerRead("2a51", 0x01);
        // Systolic and diastolic as two-byte fields at 1..2 and 3..4, pulse at 14..15.
        send("2a50", 0xFA, 0x00, 0x7C, 0x00, 0x52, 0x00, 0x62, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x46);
        assertPressure(124, 82, 70);
    }

    @Test
    public void glucose() throws Exception {
        connect("YUWELL_BLOODGLUCOSE", DataTypeEnum.DATA_BLOOD_GLUCOSE, "1808", "2a18");
        // Glucose measurement; the concentration SFLOAT at 10..11 is 56e-4 kg/L, 5.6 mmol/L.
        send("2a18", 0x03, 0x01, 0x00, 0xE7, 0x07, 0x0C, 0x0F, 0x0A, 0x1E, 0x00, 0x38, 0xC0, 0x11);
        assertEquals(1, readings.size());
        assertEquals(5.6f, ((BloodGlucoseBeanImpl) readings.get(0)).getGlucose_value(), 0.01f);
        assertEquals(5.6, uploaded("bloodglucose").getDouble("glucose_value"), 0.01);
    }

    @Test
    public void miScale() throws Exception {
        connect("XIAOMI_WEIGHT", DataTypeEnum.DATA_SLIMMING, "181d", "2a9d");
        // Stabilised weight (flag 22): 0x3070 * 0.005 = 62.0 kg.
        send("2a9d", 0x22, 0x70, 0x30, 0xE7, 0x07, 0x0C, 0x0F, 0x0A, 0x1E, 0x00);
        assertEquals(1, readings.size());
        assertEquals(62.0, ((SlimmingBeanImpl) readings.get(0)).getWeight(), 0.01);
        assertEquals(62.0, uploaded("weight").getDouble("weight"), 0.01);
    }

    @Test
    public void miScaleOnAPhoneWritingDecimalCommas() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            miScale();
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void bodyMiniScale() throws Exception {
        connect("MYBODY", DataTypeEnum.DATA_SLIMMING, "bca0", "bca1", "bca2");
        // The scale is polled: a weight frame (type 02), 0 * 100 + 0x3E + 0x32 / 10 / 10 = 62.5 kg.
        answerRead("bca1", 0xAC, 0x01, 0x02, 0x00, 0x00, 0x00, 0x3E, 0x32, 0xD4, 0xC6, 0xC8, 0xD4);
        assertEquals(1, readings.size());
        assertEquals(62.5, ((SlimmingBeanImpl) readings.get(0)).getWeight(), 0.01);
        assertEquals(62.5, uploaded("weight").getDouble("weight"), 0.01);
    }

    @Test
    public void bodyScale() throws Exception {
        connect("WOLAI_WEIGHT", DataTypeEnum.DATA_SLIMMING, "ffb0", "ffb1", "ffb2", "ffb3");
        // A stable weight frame (CA at 6): tenths of a kilogram at 2..3, 0x026C = 62.0 kg.
        send("ffb2", 0x02, 0x00, 0x02, 0x6C, 0x00, 0x00, 0xCA, 0x00);
        assertEquals(1, readings.size());
        assertEquals(62.0, ((SlimmingBeanImpl) readings.get(0)).getWeight(), 0.01);
        assertEquals(62.0, uploaded("weight").getDouble("weight"), 0.01);
    }

    @Test
    public void kidooThermometer() throws Exception {
        fetch("KIDOO_TEMPERATURE", DataTypeEnum.DATA_TEMPERATURE);
        // 62-byte advertisement, degrees at 29 and hundredths at 30.
        byte[] record = new byte[62];
        record[29] = 36;
        record[30] = 50;
        advertise("KIDOO", record);
        assertTemperature(36.5f);
    }

    @Test
    public void thermometer() throws Exception {
        fetch("WELLARIX_TEMP_BT", DataTypeEnum.DATA_TEMPERATURE);
        // Hundredths of a degree, big-endian at 24..25: 0x0E42 = 3650.
        byte[] record = new byte[31];
        record[24] = 0x0E;
        record[25] = 0x42;
        advertise("hibaby", record);
        assertTemperature(36.5f);
    }

    @Test
    public void linkThermometer() throws Exception {
        fetch("LINK_TOP", DataTypeEnum.DATA_TEMPERATURE);
        // The Linktop SDK (a stand-in here) hands the scanned reading, in hundredths of a degree.
        assertTrue(LtThermometerApi.getInstance(RuntimeEnvironment.getApplication()).deliverReading("LinkTC-01", MAC, 3720, 2900));
        shadowOf(Looper.getMainLooper()).idle();
        assertTemperature(37.2f);
    }

    @Test
    public void kangtaiBloodPressure() throws Exception {
        fetch("KANGTAI_BLOODPRESS", DataTypeEnum.DATA_BLOOD_PRESSURE);
        OutputStream link = classicLink("NIBP03");
        // Result frame: AA 01, systolic (two bytes), diastolic, pulse, sum of the five.
        link.write(new byte[]{(byte) 0xAA, 0x01, 0x00, 0x78, 0x50, 0x48, 0x11});
        link.flush();
        awaitReading();
        assertPressure(120, 80, 72);
    }

    @Test
    public void kangtaiOximeter() throws Exception {
        fetch("KANGTAI_OXIMETER", DataTypeEnum.DATA_SPO2);
        OutputStream link = classicLink("SpO208");
        // The oximeter library (a stand-in here) reads a packet of SpO2 records (code 6: date,
        // time, SpO2, pulse), then the end of the SpO2 data (code 5).
        link.write(new byte[]{6, 26, 12, 15, 23, 10, 0, 97, 68});
        link.flush();
        // The library takes each read as one packet: the end goes out once the packet was read.
        InputStream in = ReflectionHelpers.<BluetoothSocket>getStaticField(ShadowBluetoothDevice.class, "bluetoothSocket").getInputStream();
        long end = System.currentTimeMillis() + 20_000;
        while (in.available() > 0) {
            assertTrue("packet not read", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        link.write(new byte[]{5});
        link.flush();
        awaitReading();
        SPO2BeanImpl spo2 = (SPO2BeanImpl) readings.get(0);
        assertEquals(97, spo2.getBlood_oxygen());
        assertEquals(68, spo2.getHeart_rate());
    }
}
