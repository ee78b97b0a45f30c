package cn.jalvovio.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import cn.jalvovio.core.lib.MiaoBleManager;
import cn.jalvovio.core.lib.bluetooth.DeviceFactory;
import cn.jalvovio.core.lib.model.ECGBeanImpl;
import cn.jalvovio.core.lib.model.HeartBeanImpl;
import cn.jalvovio.core.lib.model.SPO2BeanImpl;
import cn.jalvovio.core.lib.model.SleepBeanImpl;
import cn.jalvovio.core.lib.model.SleepBeanProImpl;
import cn.jalvovio.core.lib.model.SportBeanImpl;
import cn.jalvovio.core.lib.model.TemperatureBeanImpl;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoConnectBleListener;
import cn.jalvovio.lib.listeners.MiaoInitListener;
import cn.jalvovio.lib.listeners.MiaoRegisterListener;
import cn.jalvovio.lib.model.DataBean;

import com.dortano.exception.AuthKeyException;
import com.evmero.protocol.listener.oad.OadCallback;
import com.evmero.protocol.operate.FirmwareUpdateChecker;
import com.landicorp.android.landibandb3sdk.services.LDDeviceOperatorServices;
import com.landicorp.android.ldlklsdkcontroller.LDLKLBandControllerAdapter;
import com.melrenia.zhbraceletsdk.b.BleScannerFacade;
import com.melrenia.zhbraceletsdk.bean.BleDeviceWrapper;
import com.pelrerex.sdk.device.SleepDotManager;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.Crc8;
import com.pelrerex.sdk.manager.frame.Frame;
import com.pelrerex.sdk.manager.frame.SocketDeviceManager;
import com.garmetor.wristband.protocol.command.CommandBuilder;
import com.wellarix.ble.BluetoothLeService;
import com.wellarix.ble.DataParser;
import com.wellarix.ble.FrameUtil;
import com.wellarix.ble.TimeUtil;
import com.wellarix.model.SmartDeviceInfo;
import com.zalvelio.sportwatch.ble.ActionQueue;
import com.zalvelio.sportwatch.ble.BleCommands;
import com.zalvelio.sportwatch.ble.BleSdk;
import com.zalvelio.sportwatch.ble.action.gps.entity.GpsFileInfo;
import com.zalvelio.sportwatch.ble.action.gps.entity.GpsLocusFile;
import com.zalvelio.sportwatch.ble.action.gps.entity.GpsLocusPoint;
import com.zalvelio.sportwatch.ble.callback.BluetoothDeviceSearchResult;
import com.zalvelio.sportwatch.ble.callback.SyncCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.zip.CRC32;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import standin.StandInServer;

/**
 * The drivers whose vendor SDK is in the tree: each test plays the device through Robolectric's
 * Bluetooth shadows and checks what reaches the app's listener (and the stand-in server).
 */
@RunWith(RobolectricTestRunner.class)
public class VendorDriversTest {
    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private StandInServer server;
    private BluetoothAdapter adapter;
    private final List<Object[]> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        server.reset();
        // Robolectric keeps static singletons from test to test while each test has a new
        // Application: the BLE manager is set up again on this one, as in a fresh process.
        Field bleManager = MiaoBleManager.class.getDeclaredField("instance");
        bleManager.setAccessible(true);
        bleManager.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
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
        assertEquals(200, (int) ready.get(20, TimeUnit.SECONDS));
        CompletableFuture<Integer> registered = new CompletableFuture<>();
        MiaoApplication.getMiaoHealthManager().registerUserIdentity("vendor-user", new MiaoRegisterListener() {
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

    /** The app ends its session, so the next test's driver starts from no connection. */
    @After
    public void tearDown() {
        MiaoApplication.getMiaoHealthManager().disConnectAll();
        idle(1);
    }

    /** Starts fetchBLEConnect for a driver key; the listener's calls land in events. */
    private void fetch(String key, String sn, String mac) {
        fetch(key, sn, mac, 0);
    }

    /** As fetch, with the measuring time (in segments or seconds, as the driver counts it). */
    private void fetch(String key, String sn, String mac, int interval) {
        fetch(key, sn, mac, interval, new HashMap<>());
    }

    /** As fetch, with the user's data (sex, birthday, height, weight). */
    private void fetch(String key, String sn, String mac, int interval, HashMap<String, Object> user) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MiaoApplication.getMiaoHealthManager().fetchBLEConnect(String.valueOf(DeviceFactory.getConnectType(key)), sn, mac,
                user, interval, activity, activity.getWindow().getDecorView(), new MiaoConnectBleListener() {
                    @Override
                    public <T extends DataBean> void onBleDataResponse(DataTypeEnum dataType, T data) {
                        events.add(new Object[]{dataType, data});
                    }

                    @Override
                    public void onBleDataErr() {
                        events.add(new Object[]{"err"});
                    }

                    @Override
                    public void onBleStatusChange(int code, String msg) {
                        events.add(new Object[]{"status", code, msg});
                    }

                    @Override
                    public void onBleDeviceMsg(int code, Object msg) {
                        events.add(new Object[]{"msg", code, msg});
                    }
                });
        idle(1);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A GATT service with a write and a notify characteristic, as the device offers it. */
    private static BluetoothGattCharacteristic[] service(BluetoothGatt gatt, UUID serviceId, UUID write, UUID notify) {
        BluetoothGattService service = new BluetoothGattService(serviceId, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic w = new BluetoothGattCharacteristic(write,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic n = new BluetoothGattCharacteristic(notify,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                BluetoothGattCharacteristic.PERMISSION_READ);
        n.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        if (!write.equals(notify)) {
            service.addCharacteristic(w);
        }
        service.addCharacteristic(n);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(n);
        return new BluetoothGattCharacteristic[]{write.equals(notify) ? n : w, n};
    }

    /** Hands each running scan the device found, with its advertisement record (or none). */
    private void scanned(BluetoothDevice device, ScanRecord record) {
        for (ScanCallback scan : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, record, -50, 0));
        }
    }

    /** The UART service that the sport watch and the pelrerex sensors offer; its write and notify. */
    private static BluetoothGattCharacteristic[] uartService(BluetoothGatt gatt) {
        return service(gatt, UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"),
                UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"), UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"));
    }

    /**
     * Fetches the pelrerex sensor at mac, which advertises its serial (manufacturer data, type FF),
     * and returns its GATT.
     */
    private BluetoothGatt pelrerexSensor(String key, String sn, String mac, String serial) {
        fetch(key, sn, mac);
        byte[] ad = {5, (byte) 0xFF, 0, 0, 0, 0, 0};
        System.arraycopy(serial.getBytes(), 0, ad, 2, 4);
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            scan.onLeScan(adapter.getRemoteDevice(mac), -50, ad);
        }
        idle(1);
        return shadowOf(adapter.getRemoteDevice(mac)).getBluetoothGatts().get(0);
    }

    /** Lets the SDK's writer thread send what it queued, and the main looper run. */
    private static void settle() throws InterruptedException {
        Thread.sleep(300);
        idle(1);
    }

    /** Waits for the SDK's writer thread to write the request whose id is at byte 1 or 2. */
    private static void awaitRequest(BluetoothGatt gatt, int id) throws InterruptedException {
        awaitWrite(gatt, "request " + id, w -> w.length >= 3 && (w[1] == id || w[2] == id));
    }

    /** Waits for the driver's latest write to be one that which accepts, and returns it. */
    private static byte[] awaitWrite(BluetoothGatt gatt, String what, Predicate<byte[]> which) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        byte[] w;
        while ((w = shadowOf(gatt).getLatestWrittenBytes()) == null || !which.test(w)) {
            assertTrue("no " + what, System.currentTimeMillis() < end);
            settle();
        }
        return w;
    }

    private static void notify(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value) {
        c.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the Wellarix service a notification from the thermometer. */
    private static void wellarixNotify(BluetoothLeService bleService, byte[] value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString("000034e2-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        c.setValue(value);
        bleService.gattCallback.onCharacteristicChanged(null, c);
    }

    /** The thermometer's start frame for one value every minute from start (s), then that value's packet. */
    private static void wellarixHistory(BluetoothLeService bleService, byte startCmd, int start) {
        wellarixNotify(bleService, FrameUtil.compriseWriteCmd(startCmd,
                new byte[]{(byte) start, (byte) (start >> 8), (byte) (start >> 16), (byte) (start >> 24), 60, 0, 1, 0, 0, 0}));
        // {FF, piece 1, value 0x0E42, end mark 5A A5, CRC-16 of the value}, padded to 20 bytes.
        byte[] piece = {(byte) 0xFF, 1, 0x42, 0x0E, 0x5A, (byte) 0xA5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int crc = 0xFFFF;
        for (int i = 2; i < 4; i++) {
            crc ^= (piece[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        piece[6] = (byte) crc;
        piece[7] = (byte) (crc >> 8);
        wellarixNotify(bleService, piece);
    }

    private List<DataBean> readings(DataTypeEnum type) {
        List<DataBean> out = new ArrayList<>();
        for (Object[] e : events) {
            if (e[0] == type) {
                out.add((DataBean) e[1]);
            }
        }
        return out;
    }

    /** The first reading of the type, waited for while the SDK's threads and the main looper run. */
    private DataBean awaitReading(DataTypeEnum type) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (readings(type).isEmpty()) {
            assertTrue(Arrays.deepToString(events.toArray()), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return readings(type).get(0);
    }

    private JSONObject upload(String kind) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (server.readings(kind).isEmpty()) {
            assertTrue("no " + kind + " upload", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return server.readings(kind).get(0);
    }

    @Test
    public void evmeroWatchStepsReachTheListener() throws Exception {
        String mac = "C0:11:22:33:44:01";
        fetch("BOZLUN_BT", "SN-B30", mac);
        BluetoothDevice watch = adapter.getRemoteDevice(mac);
        BluetoothGatt gatt = shadowOf(watch).getBluetoothGatts().get(0);
        BluetoothGattCharacteristic[] c = service(gatt, UUID.fromString("f0080001-0451-4000-b000-000000000000"),
                UUID.fromString("f0080003-0451-4000-b000-000000000000"),
                UUID.fromString("f0080002-0451-4000-b000-000000000000"));
        shadowOf(watch).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle(1);
        // Password accepted, then (5 s later the person info goes out) its reply.
        notify(gatt, c[1], new byte[]{(byte) 0xA1, 1, 0, 1, 1, 0, 0, 0});
        // A function-support report (A7) shorter than 20 bytes changes nothing; the session goes on.
        notify(gatt, c[1], new byte[]{(byte) 0xA7, 1, 1, 0, 0, 0, 0, 0});
        idle(6);
        notify(gatt, c[1], new byte[]{(byte) 0xA3, 1});
        idle(1);
        // Step frame: A8, then steps (LE, bytes 2..5) 10000, distance 7500 m/1000, calories 3456/10.
        byte[] frame = new byte[20];
        frame[0] = (byte) 0xA8;
        frame[2] = 0x10;
        frame[3] = 0x27;
        frame[6] = 0x4C;
        frame[7] = 0x1D;
        frame[10] = (byte) 0x80;
        frame[11] = 0x0D;
        notify(gatt, c[1], frame);
        List<DataBean> sport = readings(DataTypeEnum.DATA_SPORT);
        assertEquals(events.toString(), 1, sport.size());
        assertEquals(10000, ((SportBeanImpl) sport.get(0)).getSteps());
        assertEquals(10000, upload("sport").getInt("steps"));
    }

    @Test
    public void evmeroFirmwareCheckFetchesAServerVersionNewerByAShorterPart() throws Exception {
        MockWebServer firmware = new MockWebServer();
        firmware.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            System.setProperty("evmero.server", "http://127.0.0.1:" + firmware.getPort());
            // The server offers 1.3.0 to a watch on 1.2.10; the file's MD5 is not the one given.
            firmware.enqueue(new MockResponse().setBody("{\"Version3\":{\"DeviceType\":\"30\",\"NewVersion\":\"1.3.0\","
                    + "\"NewMD5\":\"00\",\"NewUrl\":\"" + firmware.url("/fw.zip") + "\",\"NewSize\":\"2\",\"Des\":\"\"}}"));
            firmware.enqueue(new MockResponse().setBody("fw"));
            CompletableFuture<Integer> fail = new CompletableFuture<>();
            new FirmwareUpdateChecker(RuntimeEnvironment.getApplication(),
                    new com.evmero.protocol.model.setting.DeviceInfo2("C0:11:22:33:44:01", "1.2.10", "0", 30, false),
                    new OadCallback() {
                        public void onNetVersionInfo(int deviceNumber, String deviceVersion, String des) {
                        }

                        public void onDownLoadOadFile(float progress) {
                        }

                        public void onCheckSuccess(String filePath) {
                        }

                        public void onCheckFail(int code) {
                            fail.complete(code);
                        }

                        public void findOadDevice(String address) {
                        }
                    }).getDeviceVersion();
            // Downloaded, then refused for its MD5 (16), not skipped as up to date (14).
            assertEquals(16, (int) fail.get(20, TimeUnit.SECONDS));
        } finally {
            System.clearProperty("evmero.server");
            firmware.shutdown();
        }
    }

    /** A phone's Bluetooth: enable() returns while the adapter is still turning on. */
    @Implements(BluetoothAdapter.class)
    public static class ShadowTurningOnBluetoothAdapter extends ShadowBluetoothAdapter {
        @Implementation
        @Override
        protected boolean enable() {
            setState(BluetoothAdapter.STATE_TURNING_ON);
            return true;
        }
    }

    @Test
    @Config(shadows = ShadowTurningOnBluetoothAdapter.class)
    public void melreniaScanStartedWithBluetoothOffFindsTheBandOnceBluetoothIsOn() {
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        List<BleDeviceWrapper> found = new ArrayList<>();
        BleScannerFacade scanner = new BleScannerFacade();
        scanner.addScannerListener(found::add);
        scanner.startSCan();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        idle(1);
        BluetoothDevice band = adapter.getRemoteDevice("C0:11:22:33:44:1D");
        shadowOf(band).setName("Band_1234");
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            scan.onLeScan(band, -50, new byte[0]);
        }
        scanner.stopSCan();
        assertEquals(1, found.size());
    }

    @Test
    public void evmeroWatchIsGivenTheUsersSexAndAge() throws Exception {
        String mac = "C0:11:22:33:44:11";
        HashMap<String, Object> user = new HashMap<>();
        user.put("sex", 1);
        user.put("birthday", "1980-01-01");
        fetch("BOZLUN_BT", "SN-B30", mac, 0, user);
        BluetoothDevice watch = adapter.getRemoteDevice(mac);
        BluetoothGatt gatt = shadowOf(watch).getBluetoothGatts().get(0);
        BluetoothGattCharacteristic[] c = service(gatt, UUID.fromString("f0080001-0451-4000-b000-000000000000"),
                UUID.fromString("f0080003-0451-4000-b000-000000000000"),
                UUID.fromString("f0080002-0451-4000-b000-000000000000"));
        shadowOf(watch).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle(1);
        notify(gatt, c[1], new byte[]{(byte) 0xA1, 1, 0, 1, 1, 0, 0, 0});
        idle(6);
        // The person info: A3, height, weight, age, sex (1 man, 0 woman), step goal.
        byte[] w = awaitWrite(gatt, "person info", v -> v[0] == (byte) 0xA3);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1980, w[3]);
        assertEquals(0, w[4]);
    }

    @Test
    public void torvolioPatchTemperatureReachesTheListener() throws Exception {
        String mac = "C0:11:22:33:44:02";
        fetch("KAPAQI_THERMOMETER_BT", "SN-PATCH", mac);
        BluetoothDevice patch = adapter.getRemoteDevice(mac);
        BluetoothGatt gatt = shadowOf(patch).getBluetoothGatts().get(0);
        UUID data = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
        BluetoothGattCharacteristic[] c = service(gatt, UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), data, data);
        shadowOf(patch).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle(1);
        // Skin and outer probe both 36.50 (0x0E42, little-endian), worn, not charging.
        notify(gatt, c[1], new byte[]{0x42, 0x0E, 0x42, 0x0E, 0, 0});
        List<DataBean> temps = readings(DataTypeEnum.DATA_TEMPERATURE);
        assertEquals(events.toString(), 1, temps.size());
        assertEquals(36.5f, ((TemperatureBeanImpl) temps.get(0)).getTemperature(), 0.001f);
    }
    @Test
    public void torvolioEcgCardWaveReachesTheListenerAndTheReportFollows() throws Exception {
        String mac = "C0:11:22:33:44:03";
        // The report's image is saved on external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        fetch("KAPAQI_ECG_BT", "SN-ECG", mac, 1);
        BluetoothDevice card = adapter.getRemoteDevice(mac);
        BluetoothGatt gatt = shadowOf(card).getBluetoothGatts().get(0);
        UUID data = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
        BluetoothGattCharacteristic[] c = service(gatt, UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"), data, data);
        shadowOf(card).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle(1);
        // 500 samples (little-endian signed 16-bit uV), a sine-like wave with a beat every 250.
        byte[] wave = new byte[1000];
        for (int i = 0; i < 500; i++) {
            short uv = (short) (i % 250 < 10 ? 1500 : 0);
            wave[2 * i] = (byte) uv;
            wave[2 * i + 1] = (byte) (uv >> 8);
        }
        notify(gatt, c[1], wave);
        notify(gatt, c[1], wave);
        int chunks = 0;
        for (Object[] e : events) {
            if ("msg".equals(e[0]) && Integer.valueOf(13).equals(e[1])) {
                chunks++;
                assertEquals(500, ((com.torvolio.ecgcard.algorithm.bean.FilteredEcgData) e[2]).filteredData.size());
            }
        }
        assertEquals(2, chunks);
        // One segment drawn and the next one full: the next chunk ends the recording, the card is
        // let go and the drawn wave is reported.
        notify(gatt, c[1], new byte[]{0, 0, 0, 0});
        long end = System.currentTimeMillis() + 20_000;
        while (readings(DataTypeEnum.DATA_ECG_DATA).isEmpty()) {
            assertTrue("no ecg report", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        ECGBeanImpl ecg = (ECGBeanImpl) readings(DataTypeEnum.DATA_ECG_DATA).get(0);
        assertEquals(1000, ecg.getEnd_time() - ecg.getBegin_time());
        assertTrue(ecg.getEcg_img_url(), ecg.getEcg_img_url().endsWith(".png"));
        assertEquals("SN-ECG", upload("ecg").getString("device_sn"));
    }
    /**
     * A Mega ring found and linked. Its own service (indicate, notify, read, write, write without
     * response) beside the standard ones: the characteristics by their last digit, 2 to 6.
     */
    private BluetoothGattCharacteristic[] megaRing(String mac) {
        fetch("ZHAOGUAN_BO_BT", "SN-RING", mac);
        BluetoothDevice ring = adapter.getRemoteDevice(mac);
        shadowOf(ring).setName("Mega R1");
        shadowOf(adapter).getLeScanCallbacks().iterator().next().onLeScan(ring, -50, new byte[0]);
        idle(1);
        BluetoothGatt gatt = shadowOf(ring).getBluetoothGatts().get(0);
        BluetoothGattService root = new BluetoothGattService(UUID.fromString("3a2b0001-5a3c-4e7f-9b1d-6c0d2e4f8a10"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic[] c = new BluetoothGattCharacteristic[7];
        for (int i = 2; i <= 6; i++) {
            int props = i == 2 ? BluetoothGattCharacteristic.PROPERTY_INDICATE : i == 3 ? BluetoothGattCharacteristic.PROPERTY_NOTIFY
                    : i == 4 ? BluetoothGattCharacteristic.PROPERTY_READ : BluetoothGattCharacteristic.PROPERTY_WRITE;
            c[i] = new BluetoothGattCharacteristic(
                    UUID.fromString("3a2b000" + i + "-5a3c-4e7f-9b1d-6c0d2e4f8a10"), props, BluetoothGattCharacteristic.PERMISSION_READ);
            c[i].addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
            root.addCharacteristic(c[i]);
            shadowOf(gatt).allowCharacteristicNotification(c[i]);
        }
        shadowOf(gatt).addDiscoverableService(root);
        for (String id : new String[]{"1800", "1801", "180a"}) {
            shadowOf(gatt).addDiscoverableService(new BluetoothGattService(
                    UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY));
        }
        shadowOf(ring).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        return c;
    }
    @Test
    public void megaRingLiveOxygenReachesTheListener() throws Exception {
        String mac = "C0:11:22:33:44:04";
        BluetoothGattCharacteristic[] c = megaRing(mac);
        idle(1);
        // Live frame: ED, length, 0, SpO2 97, heart rate 72, status 0.
        notify(shadowOf(adapter.getRemoteDevice(mac)).getBluetoothGatts().get(0), c[3], new byte[]{(byte) 0xED, 4, 0, 97, 72, 0});
        List<DataBean> spo2 = readings(DataTypeEnum.DATA_SPO2);
        assertEquals(1, spo2.size());
        assertEquals(97, ((SPO2BeanImpl) spo2.get(0)).getBlood_oxygen());
        assertEquals(72, ((SPO2BeanImpl) spo2.get(0)).getHeart_rate());
    }
    @Test
    public void megaRingSetsItsTimeAfterAFailedDeviceInfoRead() throws Exception {
        String mac = "C0:11:22:33:44:24";
        BluetoothGattCharacteristic[] c = megaRing(mac);
        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(mac)).getBluetoothGatts().get(0);
        // The bind (B0) goes out once the pipes are open; the ring accepts it, then the device
        // info read fails: the set-up goes on with the time (E0).
        awaitWrite(gatt, "bind", w -> w[0] == (byte) 0xB0);
        notify(gatt, c[2], new byte[]{(byte) 0xB0, 2, 0, 1});
        shadowOf(gatt).getGattCallback().onCharacteristicRead(gatt, c[4], BluetoothGatt.GATT_FAILURE);
        assertEquals((byte) 0xE0, shadowOf(gatt).getLatestWrittenBytes()[0]);
    }
    @Test
    public void norvariaGarmentHeartRateFromItsEcgReachesTheListener() throws Exception {
        String mac = "C0:11:22:33:44:05";
        // The driver registers with the SDK for reconnecting 500 ms after it is built, which undoes
        // the bonding its connect asks for; the app's second connect (same driver) bonds.
        fetch("BODY_CLOTH_BT", "SN-CLOTH", mac);
        fetch("BODY_CLOTH_BT", "SN-CLOTH", mac);
        // The garment search starts 3 s after the connect asks for it.
        idle(4);
        BluetoothDevice garment = adapter.getRemoteDevice(mac);
        shadowOf(adapter).getLeScanCallbacks().iterator().next().onLeScan(garment, -50, new byte[0]);
        idle(1);
        BluetoothGatt gatt = shadowOf(garment).getBluetoothGatts().get(0);
        String base = "-3b1c-4a6e-9f20-51c8a2b3d4e5";
        BluetoothGattCharacteristic[] command = service(gatt, UUID.fromString("7d5e1000" + base),
                UUID.fromString("7d5e1001" + base), UUID.fromString("7d5e1002" + base));
        UUID ecgId = UUID.fromString("7d5e2001" + base);
        BluetoothGattCharacteristic[] c = service(gatt, UUID.fromString("7d5e2000" + base), ecgId, ecgId);
        BluetoothGattService info = new BluetoothGattService(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic serial = new BluetoothGattCharacteristic(UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        serial.setValue("GARMENT0001");
        info.addCharacteristic(serial);
        shadowOf(gatt).addDiscoverableService(info);
        shadowOf(garment).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // Bonding: the SN password (48) is accepted, then hardware (64) and software (66) versions,
        // each once the SDK's writer thread sent its request.
        awaitRequest(gatt, 48);
        notify(gatt, command[1], new byte[]{(byte) 0xA1, 48, 0, 0, 0, 0});
        awaitRequest(gatt, 64);
        notify(gatt, command[1], new byte[]{(byte) 0xB1, 64, 0, 2, 1, 0, 0});
        awaitRequest(gatt, 66);
        notify(gatt, command[1], new byte[]{(byte) 0xB1, 66, 0, 2, 0x2C, 1, 0});
        settle();
        // 8 s of ECG at 250 Hz (little-endian 16-bit samples), an R wave every 200 samples: 75/min.
        for (int block = 0; block < 20; block++) {
            byte[] ecg = new byte[200];
            for (int k = 0; k < 100; k++) {
                int i = block * 100 + k;
                short v = (short) (i % 200 < 5 ? 1000 : 0);
                ecg[2 * k] = (byte) v;
                ecg[2 * k + 1] = (byte) (v >> 8);
            }
            notify(gatt, c[1], ecg);
        }
        List<DataBean> hearts = readings(DataTypeEnum.DATA_HEART);
        assertTrue(events.size() + " events", !hearts.isEmpty());
        for (DataBean heart : hearts) {
            assertEquals(75, ((HeartBeanImpl) heart).getHeart_rate());
        }
    }
    @Test
    public void feraceBandIsFoundAndLinked() throws Exception {
        String mac = "C0:11:22:33:44:0F";
        fetch("FERACE_BT", "SN-FERACE", mac);
        // The band advertises its service fba0 (complete list of 16-bit service UUIDs).
        BluetoothDevice band = adapter.getRemoteDevice(mac);
        ScanRecord record = ScanRecord.parseFromBytes(new byte[]{3, 0x03, (byte) 0xA0, (byte) 0xFB});
        scanned(band, record);
        idle(1);
        BluetoothGatt gatt = shadowOf(band).getBluetoothGatts().get(0);
        service(gatt, UUID.fromString("0000fba0-0000-1000-8000-00805f9b34fb"),
                UUID.fromString("0000fba1-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000fba2-0000-1000-8000-00805f9b34fb"));
        shadowOf(band).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        settle();
        assertTrue(Arrays.deepToString(events.toArray()), events.stream().anyMatch(
                e -> "status".equals(e[0]) && (int) e[1] == MiaoBleManager.EVENT_SERVICE_FOUND));
    }

    @Test
    public void wf100FetalHeartRateReachesTheListener() throws Exception {
        String mac = "C0:11:22:33:44:06";
        fetch("BIOLIGHT_FETAL_HR_BT", "SN-WF100", mac);
        BluetoothDevice doppler = adapter.getRemoteDevice(mac);
        shadowOf(doppler).setName("BLT_WF1");
        shadowOf(adapter).getLeScanCallbacks().iterator().next().onLeScan(doppler, -50, new byte[0]);
        idle(1);
        BluetoothGatt gatt = shadowOf(doppler).getBluetoothGatts().get(0);
        UUID data = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
        BluetoothGattCharacteristic[] c = service(gatt, UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), data, data);
        shadowOf(doppler).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle(1);
        // Heart-rate frame: 01, then beats a minute (140).
        notify(gatt, c[1], new byte[]{0x01, (byte) 140});
        List<DataBean> hearts = readings(DataTypeEnum.DATA_HEART);
        assertEquals(1, hearts.size());
        assertEquals(140, ((HeartBeanImpl) hearts.get(0)).getHeart_rate());
    }
    @Test
    public void dortanoMeterIsRefusedWithoutTheVendorKeys() throws Exception {
        // The app's manifest carries no AccessKey/SecretKey for the meter SDK's service, so the
        // SDK refuses to start and no connection is attempted.
        String mac = "C0:11:22:33:44:07";
        try {
            fetch("DORTANO_AIR_BG_BT", "SN-AIR", mac);
            fail("the meter SDK started without its keys");
        } catch (AuthKeyException refused) {
            assertTrue(refused.getMessage(), refused.getMessage().contains("AccessKey"));
        }
        assertTrue(events.isEmpty());
        assertTrue(shadowOf(adapter.getRemoteDevice(mac)).getBluetoothGatts().isEmpty());
    }
    @Test
    public void wellarixThermometerRealtimeTemperatureReachesTheListener() throws Exception {
        String mac = "C0:11:22:33:44:08";
        // The app's process runs the SDK's Bluetooth service; the driver binds to it.
        Application app = RuntimeEnvironment.getApplication();
        BluetoothLeService bleService = Robolectric.setupService(BluetoothLeService.class);
        Intent bind = new Intent(app, BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, BluetoothLeService.class), bleService.onBind(bind));
        fetch("WELLARIX_PREG_TEMP_BT", "SN-PREG", mac);
        BluetoothDevice thermometer = adapter.getRemoteDevice(mac);
        shadowOf(thermometer).setName("Wellarix T1");
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            scan.onLeScan(thermometer, -50, new byte[0]);
        }
        idle(1);
        BluetoothGatt gatt = shadowOf(thermometer).getBluetoothGatts().get(0);
        BluetoothGattCharacteristic[] c = service(gatt, UUID.fromString("000034e0-0000-1000-8000-00805f9b34fb"),
                UUID.fromString("000034e1-0000-1000-8000-00805f9b34fb"), UUID.fromString("000034e2-0000-1000-8000-00805f9b34fb"));
        shadowOf(thermometer).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // The first realtime request goes out half a second after the services are found.
        idle(1);
        // Reply {09, 3, 36.50 as 0x0E42 little-endian, CRC-8}.
        byte[] reply = {0x09, 3, 0x42, 0x0E, 0};
        for (int i = 0; i < 4; i++) {
            reply[4] ^= reply[i];
            for (int bit = 0; bit < 8; bit++) {
                reply[4] = (byte) ((reply[4] & 0x80) != 0 ? (reply[4] << 1) ^ 0x07 : reply[4] << 1);
            }
        }
        notify(gatt, c[1], reply);
        List<DataBean> temps = readings(DataTypeEnum.DATA_TEMPERATURE);
        assertEquals(1, temps.size());
        assertEquals(36.5f, ((TemperatureBeanImpl) temps.get(0)).getTemperature(), 0.001f);
    }
    @Test
    public void wellarixServiceScanEndsTwelveSecondsAfterItsLatestStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothLeService bleService = Robolectric.setupService(BluetoothLeService.class);
        Intent bind = new Intent(app, BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, BluetoothLeService.class), bleService.onBind(bind));
        // With no thermometer bound yet, the service starts a manual scan once the driver binds.
        fetch("WELLARIX_PREG_TEMP_BT", "SN-PREG", "C0:11:22:33:44:1B");
        idle(5);
        // The scan is started again before the first one ran out.
        bleService.scanSmartDevices(app);
        idle(8);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().contains(bleService.leScanCallback));
        idle(5);
        assertTrue(!shadowOf(adapter).getLeScanCallbacks().contains(bleService.leScanCallback));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.wellarix.smartpregnant.ACTION_END_SCAN".equals(i.getAction())));
    }
    @Test
    public void wellarixHistoryStartFrameOfAnotherLengthLeavesTheParserUsable() {
        BluetoothLeService bleService = Robolectric.setupService(BluetoothLeService.class);
        bleService.readHistoryData(DataParser.rStartReadT1Cmd());
        // The thermometer answers the T1 start request with a valid frame that holds no header.
        wellarixNotify(bleService, FrameUtil.compriseReadCmd(DataParser.START_READ_T1_CMD));
        // The app gives the download up.
        bleService.clearAllVar();
    }
    @Test
    public void wellarixSleepHistoryFileIsNamedByTheSleepStart() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BluetoothLeService bleService = Robolectric.setupService(BluetoothLeService.class);
        SmartDeviceInfo thermometer = new SmartDeviceInfo();
        thermometer.setDeviceAddress("C0:11:22:33:44:1D");
        thermometer.setDeviceName("Wellarix T1");
        bleService.boundSelectedDevice(thermometer);
        bleService.readHistoryData(DataParser.rStartReadT1Cmd());
        // One T1 value from 1700000000 s, then one sleep value from 1700050000 s.
        wellarixHistory(bleService, DataParser.START_READ_T1_CMD, 1700000000);
        wellarixHistory(bleService, DataParser.START_READ_SLEEP_CMD, 1700050000);
        File dir = new File(Environment.getExternalStorageDirectory(), "wellarix");
        long end = System.currentTimeMillis() + 20_000;
        String[] sleep;
        while ((sleep = dir.list((d, name) -> name.startsWith("S1D-"))) == null || sleep.length == 0) {
            assertTrue("no sleep file", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        assertEquals("S1D-" + TimeUtil.second2Date(1700050000 * 1000L) + ".csv", sleep[0]);
    }
    @Test
    public void garmetorBandRealtimeHeartRateReachesTheListener() throws Exception {
        garmetorBandHeartRate("C0:11:22:33:44:09", false);
    }

    @Test
    public void garmetorBandTwoFramesInOneNotificationAreBothHandled() throws Exception {
        garmetorBandHeartRate("C0:11:22:33:44:10", true);
    }

    @Test
    public void garmetorBandOutOfRangeAtFirstIsAskedToBindOnTheRetry() throws Exception {
        garmetorBandLinked("C0:11:22:33:44:1F", false, true);
    }

    /**
     * Links the band, answers its bind handshake (in one notification or two) and checks that its
     * realtime heart rate reaches the listener.
     */
    private void garmetorBandHeartRate(String mac, boolean handshakeInOneNotification) throws Exception {
        BluetoothGattCharacteristic notify = garmetorBandLinked(mac, handshakeInOneNotification, false);
        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(mac)).getBluetoothGatts().get(0);
        // Realtime health data (major 4, minor 5): heart rate 72, pressure 120/80, oxygen 98.
        notify(gatt, notify, CommandBuilder.build(2, (byte) 4, (byte) 5, new byte[]{0, 72, 120, 80, 98, 0}));
        settle();
        List<DataBean> hearts = readings(DataTypeEnum.DATA_HEART);
        assertEquals(events.toString(), 1, hearts.size());
        assertEquals(72, ((HeartBeanImpl) hearts.get(0)).getHeart_rate());
    }

    @Test
    public void garmetorBandRecordsSentRightAfterTheSyncReplyAreKept() throws Exception {
        String mac = "C0:11:22:33:44:1E";
        BluetoothGattCharacteristic notify = garmetorBandLinked(mac, false, false);
        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(mac)).getBluetoothGatts().get(0);
        // On the link the band is asked to prepare its sync (major 2, minor 1) and then for its
        // first records (major 5, minor 1); it acknowledges both.
        for (int minor : new int[]{2, 5}) {
            byte[] w = awaitGarmetorCommand(gatt, minor, 1);
            notify(gatt, notify, CommandBuilder.buildDataCheck(false, ((w[6] & 0xFF) << 8) | (w[7] & 0xFF)));
        }
        // In one notification: the reply that it starts sending (minor 7), one 8-byte record
        // (minor 48) and the end with the length sent (minor 8).
        ByteArrayOutputStream chunk = new ByteArrayOutputStream();
        chunk.write(CommandBuilder.build(10, (byte) 5, (byte) 7, null));
        chunk.write(CommandBuilder.build(11, (byte) 5, (byte) 48, new byte[]{0, (byte) 0xF1, 0x53, 0x65, 72, 0, 0, 0}));
        chunk.write(CommandBuilder.build(12, (byte) 5, (byte) 8, new byte[]{8, 0, 0, 0}));
        // The sync thread is kept from waking until all three are in.
        Field connection = com.garmetor.wristband.WristbandApplication.class.getDeclaredField("connection");
        Field helper = connection.getType().getDeclaredField("syncHelper");
        Field lock = helper.getType().getDeclaredField("lock");
        connection.setAccessible(true);
        helper.setAccessible(true);
        lock.setAccessible(true);
        synchronized (lock.get(helper.get(connection.get(null)))) {
            notify(gatt, notify, chunk.toByteArray());
        }
        // The length matches: the record reaches the driver, which logs it.
        long end = System.currentTimeMillis() + 20_000;
        while (ShadowLog.getLogsForTag("WristbandDevice2").stream().noneMatch(l -> l.msg.equals("dataType:1  size:1"))) {
            assertTrue("no synced record", System.currentTimeMillis() < end);
            settle();
        }
    }

    /** Waits for the band's driver to write the command of the given major and minor type. */
    private static byte[] awaitGarmetorCommand(BluetoothGatt gatt, int major, int minor) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        byte[] w;
        while ((w = shadowOf(gatt).getLatestWrittenBytes()) == null || w.length <= 10 || w[8] != major || w[10] != minor) {
            assertTrue("no command " + major + "/" + minor, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return w;
    }

    /**
     * Links the band (after a first connect that fails, out of range, if asked) and answers its
     * bind handshake (in one notification or two); returns its notify characteristic.
     */
    private BluetoothGattCharacteristic garmetorBandLinked(String mac, boolean handshakeInOneNotification,
            boolean outOfRangeFirst) throws Exception {
        fetch("FEIBITE_CK11S_BT", "SN-CK11S", mac);
        // The first connect of a driver scans after 6 s.
        idle(7);
        BluetoothDevice band = adapter.getRemoteDevice(mac);
        shadowOf(band).setName("HCK11S-01");
        scanned(band, null);
        idle(1);
        if (outOfRangeFirst) {
            // The driver tries again a second later, with a new GATT client.
            shadowOf(band).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
            idle(2);
        }
        List<BluetoothGatt> gatts = shadowOf(band).getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        BluetoothGattCharacteristic[] c = service(gatt, UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
                UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"));
        shadowOf(band).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // The band acknowledges the bind handshake (major 3), once the SDK's writer thread sent it
        // after the subscription, by its sequence number, then accepts it (minor 2, result 0,
        // firmware version).
        long end = System.currentTimeMillis() + 20_000;
        while (shadowOf(gatt).getLatestWrittenBytes() == null || shadowOf(gatt).getLatestWrittenBytes().length <= 8) {
            assertTrue("no handshake", System.currentTimeMillis() < end);
            settle();
        }
        byte[] handshake = shadowOf(gatt).getLatestWrittenBytes();
        assertEquals(3, handshake[8]);
        assertEquals("bind (minor 1), not login", 1, handshake[10]);
        byte[] ack = CommandBuilder.buildDataCheck(false, ((handshake[6] & 0xFF) << 8) | (handshake[7] & 0xFF));
        byte[] accepted = CommandBuilder.build(1, (byte) 3, (byte) 2, new byte[]{0, '1', '.', '0'});
        if (handshakeInOneNotification) {
            ByteArrayOutputStream chunk = new ByteArrayOutputStream();
            chunk.write(ack);
            chunk.write(accepted);
            notify(gatt, c[1], chunk.toByteArray());
        } else {
            notify(gatt, c[1], ack);
            notify(gatt, c[1], accepted);
        }
        settle();
        return c[1];
    }

    @Test
    public void rhythmRecorderEcgReportReachesTheListenerAndTheServer() throws Exception {
        String mac = "C0:11:22:33:44:0A";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        bindRhythmService();
        BluetoothGattCharacteristic wave = rhythmRecorderSending(mac);
        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(mac)).getBluetoothGatts().get(0);
        // 304 samples at 128 Hz in 38 wave packets (two 12-bit samples in 3 bytes, 0x800 the
        // baseline): an R wave every 96 samples, 80 a minute.
        for (int p = 0; p < 38; p++) {
            byte[] packet = new byte[14];
            for (int k = 0; k < 8; k += 2) {
                int a = (p * 8 + k) % 96 < 2 ? 3048 : 2048;
                int b = (p * 8 + k + 1) % 96 < 2 ? 3048 : 2048;
                packet[k / 2 * 3] = (byte) a;
                packet[k / 2 * 3 + 1] = (byte) ((a >> 8) | (b << 4));
                packet[k / 2 * 3 + 2] = (byte) (b >> 4);
            }
            notify(gatt, wave, packet);
        }
        // The driver averages the session's rates: 80, 80, 80 give 80.
        ECGBeanImpl ecg = (ECGBeanImpl) awaitReading(DataTypeEnum.DATA_ECG_DATA);
        assertEquals(80, ecg.getAvg_hr());
        assertEquals(1000, ecg.getEnd_time() - ecg.getBegin_time());
        assertEquals(80, upload("ecg").getInt("avg_hr"));
    }

    @Test
    public void rhythmRecorderWaveOnASurfaceNotYetCreatedDoesNotCrash() throws Exception {
        String mac = "C0:11:22:33:44:1A";
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            bindRhythmService();
            // The app shows the trace on a SurfaceView whose surface is not created yet.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            MiaoApplication.getMiaoHealthManager().initRuiKangEcgDevice("RUIKANG_ECG_BT", activity, new android.view.SurfaceView(activity));
            BluetoothGattCharacteristic wave = rhythmRecorderSending(mac);
            BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(mac)).getBluetoothGatts().get(0);
            // 64 baseline samples in 8 wave packets.
            for (int p = 0; p < 8; p++) {
                notify(gatt, wave, new byte[]{0, 0x08, (byte) 0x80, 0, 0x08, (byte) 0x80, 0, 0x08, (byte) 0x80, 0, 0x08, (byte) 0x80, 0, 0});
            }
            settle();
            assertEquals(crashes.toString(), 0, crashes.size());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            // The recorder's manager is a singleton: the next test starts without this view.
            Field ecgManager = com.cynenix.micms.connection.BleEcgManager.class.getDeclaredField("instance");
            ecgManager.setAccessible(true);
            ecgManager.set(null, null);
        }
    }

    @Test
    public void rhythmRecorderRecordStartCarriesTheYearSince2000() {
        byte[] command = com.cynenix.micms.connection.command.BleCommands.recordOnCommand(
                new GregorianCalendar(2024, Calendar.MARCH, 5, 15, 20, 30));
        // The time follows the 6-byte header as a big-endian int whose top 6 bits hold the year.
        assertEquals(24, (command[6] & 0xFF) >> 2);
    }

    /** An FTDI chip's USB link: it sends what the test queues, after two status bytes. */
    @Implements(UsbDeviceConnection.class)
    public static class ShadowFtdiChip extends ShadowUsbDeviceConnection {
        static final BlockingQueue<byte[]> sent = new LinkedBlockingQueue<>();

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                return length;
            }
            byte[] packet = sent.poll();
            if (packet == null) {
                return 0;
            }
            System.arraycopy(packet, 0, buffer, 2, packet.length);
            return packet.length + 2;
        }
    }

    @Test
    @Config(shadows = ShadowFtdiChip.class)
    public void rhythmRecorderSerialReplyIsNotFollowedByAnAckTimeout() throws Exception {
        // The recorder's FTDI chip (vendor 0x0403, one bulk endpoint pair) on the phone's USB port.
        UsbInterface usb = new UsbInterface(0, 0, null, 255, 255, 255);
        usb.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 0);
        configuration.setInterfaces(new UsbInterface[]{usb});
        UsbDevice chip = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0403, 0x6001, 0, 0, 0, null, null, "1.0",
                new UsbConfiguration[]{configuration}, null, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "FT-1";
                    }
                });
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(chip, true);
        List<Integer> codes = new CopyOnWriteArrayList<>();
        com.cynenix.micms.connection.FtdiConnection serial = com.cynenix.micms.connection.FtdiConnection.getInstance()
                .init(app, new Handler(Looper.getMainLooper(), msg -> codes.add(msg.what)));
        assertTrue(serial.connect());
        serial.startCOMListener();
        try {
            // The recorder acknowledges the handshake at once, in one whole frame.
            serial.write(com.cynenix.micms.connection.command.BleCommands.HANDSHAKE_COMMAND);
            ShadowFtdiChip.sent.add(com.cynenix.micms.connection.command.BleCommands.ACK_RESPONSE);
            // No frame is left half read, so the silence after it asks for no resend (9002).
            Thread.sleep(1000);
            idle(1);
            assertEquals(Arrays.asList(4003), codes);
        } finally {
            serial.disConnect();
        }
    }

    @Test
    public void rhythmRecorderWarnListPulledToRefreshShowsItsPiecesAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        com.cynenix.micms.ecgstore.EcgPieceCache store = com.cynenix.micms.ecgstore.EcgPieceCache.getInstance(activity);
        store.clearAbNormalECGPiece("warn-user", "C0:11:22:33:44:1B");
        for (int i = 0; i < 2; i++) {
            store.insert(new com.cynenix.micms.ecgstore.AbNormalEcgPiece(null, "C0:11:22:33:44:1B", "warn-user", 1, "0",
                    new java.util.Date()));
        }
        // The store's lock holds the list's query back until the dialog is on screen, as the
        // list is dropped when its pieces come first.
        synchronized (store) {
            new com.cynenix.micms.manager.PieceManager(activity, "warn-user", "C0:11:22:33:44:1B").showWarnList();
            idle(1);
        }
        android.app.Fragment list = activity.getFragmentManager().findFragmentByTag("warn_list_fragment");
        android.support.v7.widget.RecyclerView items = list.getView().findViewById(com.cynenix.micms.R.id.warn_list_recyclerview);
        long end = System.currentTimeMillis() + 20_000;
        while (items.getChildCount() == 0) {
            assertTrue("no warn rows", System.currentTimeMillis() < end);
            settle();
        }
        int rows = items.getChildCount();
        // The user pulls the list down: the refresh reloads the same two pieces.
        android.support.v4.widget.SwipeRefreshLayout pull = list.getView().findViewById(com.cynenix.micms.R.id.warn_list_recyclerlayout);
        pull.setRefreshing(true);
        Field refresh = list.getClass().getDeclaredField("refreshListener");
        refresh.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) refresh.get(list)).onRefresh();
        while (pull.isRefreshing()) {
            assertTrue("refresh never ended", System.currentTimeMillis() < end);
            settle();
        }
        settle();
        assertEquals(rows, items.getChildCount());
    }

    /** The recorder's SDK runs its Bluetooth service in the app's process; its manager binds to it. */
    private static void bindRhythmService() {
        Application app = RuntimeEnvironment.getApplication();
        com.cynenix.micms.connection.services.BluetoothLeService ecgService =
                Robolectric.setupService(com.cynenix.micms.connection.services.BluetoothLeService.class);
        Intent bind = new Intent(app, com.cynenix.micms.connection.services.BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, com.cynenix.micms.connection.services.BluetoothLeService.class), ecgService.onBind(bind));
    }

    /** Links the recorder and has it report that it is sending data; returns its wave characteristic. */
    private BluetoothGattCharacteristic rhythmRecorderSending(String mac) throws Exception {
        fetch("RUIKANG_ECG_BT", "SN-RHYTHM", mac, 1);
        BluetoothDevice recorder = adapter.getRemoteDevice(mac);
        BluetoothGatt gatt = shadowOf(recorder).getBluetoothGatts().get(0);
        // Its ECG service (command ffa1, steps ffa2, wave ffa3), battery level and device information.
        Map<String, BluetoothGattCharacteristic> c = new HashMap<>();
        for (String[] ids : new String[][]{{"ffa0", "ffa1", "ffa2", "ffa3"}, {"180f", "2a19"}, {"180a", "2a29", "2a25", "2a27", "2a26"}}) {
            BluetoothGattService s = new BluetoothGattService(UUID.fromString("0000" + ids[0] + "-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (int i = 1; i < ids.length; i++) {
                BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(UUID.fromString("0000" + ids[i] + "-0000-1000-8000-00805f9b34fb"),
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
                        BluetoothGattCharacteristic.PERMISSION_READ);
                ch.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
                s.addCharacteristic(ch);
                shadowOf(gatt).allowCharacteristicNotification(ch);
                c.put(ids[i], ch);
            }
            shadowOf(gatt).addDiscoverableService(s);
        }
        shadowOf(recorder).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        settle();
        // State reply (43) to the state query: sending data (bit 1), checksum last.
        notify(gatt, c.get("ffa1"), new byte[]{(byte) 0xF4, 0x20, 0, 0x43, 0x02, 0x59});
        settle();
        return c.get("ffa3");
    }

    /** Waits for the watch SDK to write a request starting with command, then notifies the replies. */
    private static void answer(BluetoothGatt gatt, BluetoothGattCharacteristic c, String command, byte[]... replies)
            throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (shadowOf(gatt).getLatestWrittenBytes() == null
                || !new String(shadowOf(gatt).getLatestWrittenBytes()).startsWith(command)) {
            assertTrue("no " + command, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        for (byte[] reply : replies) {
            notify(gatt, c, reply);
        }
    }

    /** Fetches the sport watch at mac through its driver; returns its GATT once the time is synced. */
    private BluetoothGatt sportWatchTimeSynced(String mac) throws InterruptedException {
        fetch("EZON_INFO", "SN-EZON_INFO", mac);
        BluetoothDevice watch = adapter.getRemoteDevice(mac);
        shadowOf(watch).setName("EZON-W2");
        scanned(watch, null);
        // The SDK's scanner reports what it found every 2 s.
        idle(2);
        BluetoothGatt gatt = shadowOf(watch).getBluetoothGatts().get(0);
        BluetoothGattCharacteristic[] c = uartService(gatt);
        shadowOf(watch).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle(1);
        // Time sync: the watch's time (flagged normal), then the time set is acknowledged.
        answer(gatt, c[1], "RT", "T202612160800001".getBytes());
        answer(gatt, c[1], "UT", "UTOK".getBytes());
        return gatt;
    }

    @Test
    public void sportWatchStepsAndHeartRateReachTheListenerAndTheServer() throws Exception {
        BluetoothGatt gatt = sportWatchTimeSynced("C0:11:22:33:44:0B");
        BluetoothGattCharacteristic n = sportWatchNotify(gatt);
        // One step file; its 80 groups of per-minute counts: 18 x 100 at 9:00, 18 x 50 after; its count.
        answer(gatt, n, "RSS", "SS20261216,1.0".getBytes(), "SSEND".getBytes());
        byte[][] groups = new byte[80][19];
        for (int g = 0; g < 80; g++) {
            groups[g][0] = (byte) g;
            for (int m = 1; m < 19; m++) {
                groups[g][m] = (byte) (g == 30 ? 100 : g == 31 ? 50 : 0);
            }
        }
        answer(gatt, n, "RSD20261216", groups);
        answer(gatt, n, "RSC20261216", "SC1900,120".getBytes());
        // One heart-rate file; its 240 groups, 72 a minute in the first.
        answer(gatt, n, "RBS", "BS0001".getBytes(), "BSEND".getBytes());
        byte[][] bpm = new byte[240][];
        for (int g = 0; g < 240; g++) {
            bpm[g] = g == 0 ? new byte[]{0, 72, 72, 72, 72, 72, 72, 72, 72} : new byte[]{(byte) g, 0};
        }
        answer(gatt, n, "RBD0001", bpm);
        SportBeanImpl sport = (SportBeanImpl) awaitReading(DataTypeEnum.DATA_SPORT);
        assertEquals(2700, sport.getSteps());
        assertEquals(120, sport.getCalories(), 0);
        // Distance from the stride of the user's height (180 cm by default): 2700 x 90 cm.
        assertEquals(2430, sport.getDistance(), 0);
        assertEquals(2700, upload("sport").getInt("steps"));
        // The driver reports the average of the non-zero beats: eight 72s give 72.
        assertEquals(72, ((HeartBeanImpl) awaitReading(DataTypeEnum.DATA_HEART)).getHeart_rate());
    }

    @Test
    public void sportWatchWithNoStepFileIsDisconnected() throws Exception {
        BluetoothGatt gatt = sportWatchTimeSynced("C0:11:22:33:44:2B");
        answer(gatt, sportWatchNotify(gatt), "RSS", "SSEND".getBytes());
        long end = System.currentTimeMillis() + 20_000;
        while (BleSdk.getInstance().isChannelWriteEnable()) {
            assertTrue("still linked", System.currentTimeMillis() < end);
            settle();
        }
    }

    /** A new sport watch SDK: no search, no link, its searcher's result thread settled. */
    private static void freshSportWatchSdk() throws InterruptedException {
        BleSdk.initApplication(RuntimeEnvironment.getApplication());
        BleSdk.getInstance().destory();
        BleSdk.getInstance().isScaning();
        settle();
    }

    /** Links the sport watch SDK to the watch at mac, without the driver. */
    private BluetoothGatt sportWatchLink(String mac) {
        BluetoothDeviceSearchResult found = new BluetoothDeviceSearchResult();
        found.setDevice(adapter.getRemoteDevice(mac));
        BleSdk.getInstance().connect(found, (status, result) -> { }, true);
        BluetoothGatt gatt = shadowOf(found.getDevice()).getBluetoothGatts().get(0);
        uartService(gatt);
        shadowOf(found.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle(1);
        assertTrue(BleSdk.getInstance().isChannelWriteEnable());
        return gatt;
    }

    private static BluetoothGattCharacteristic sportWatchNotify(BluetoothGatt gatt) {
        return gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"))
                .getCharacteristic(UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"));
    }

    /** The value of done, waited for while the SDK's threads and the main looper run. */
    private static <T> T await(CompletableFuture<T> done) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.isDone()) {
            assertTrue("not done", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return done.get();
    }

    @Test
    public void sportWatchSearchEndsWhenItsScanKeepsFailing() throws Exception {
        freshSportWatchSdk();
        List<Integer> states = new CopyOnWriteArrayList<>();
        BleSdk.getInstance().startSearch((state, result) -> states.add(state));
        // The first scan and its three retries fail.
        for (int failure = 0; failure < 4; failure++) {
            for (ScanCallback scan : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
                scan.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(states.toString(), states.contains(2));
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void sportWatchSearchGoesOnAfterAWatchsNameIsRead() throws Exception {
        freshSportWatchSdk();
        List<Integer> states = new CopyOnWriteArrayList<>();
        List<String> names = new CopyOnWriteArrayList<>();
        BleSdk.getInstance().startSearch((state, result) -> {
            states.add(state);
            if (state == 1) {
                names.add(result.getName());
            }
        });
        Field searcher = ActionQueue.class.getDeclaredField("searcher");
        Field resultThread = searcher.getType().getDeclaredField("resultThread");
        searcher.setAccessible(true);
        resultThread.setAccessible(true);
        Thread thread = (Thread) resultThread.get(searcher.get(ActionQueue.getInstance()));
        // Two "EZON SPORT" watches are linked by the search in turn to read their real names; the
        // SDK's lock holds the first link until both are queued.
        BluetoothDevice[] watches = {adapter.getRemoteDevice("C0:11:22:33:44:2C"), adapter.getRemoteDevice("C0:11:22:33:44:2D")};
        synchronized (ActionQueue.getInstance()) {
            for (BluetoothDevice watch : watches) {
                shadowOf(watch).setName("EZON SPORT");
                scanned(watch, null);
            }
            idle(2);
        }
        settle();
        for (int i = 0; i < 2; i++) {
            BluetoothGatt gatt = shadowOf(watches[i]).getBluetoothGatts().get(0);
            uartService(gatt);
            shadowOf(watches[i]).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            idle(1);
            long end = System.currentTimeMillis() + 20_000;
            if (i == 0) {
                // The first watch is found again while its name read waits; the read is still awaited.
                answer(gatt, sportWatchNotify(gatt), "RID");
                while (thread.getState() != Thread.State.WAITING) {
                    assertTrue("not reading", System.currentTimeMillis() < end);
                    Thread.sleep(10);
                }
                scanned(watches[0], null);
                idle(2);
            }
            // The lock holds the link's close after the name read; the report of that close runs
            // only once the thread waits for the next watch.
            synchronized (ActionQueue.getInstance()) {
                answer(gatt, sportWatchNotify(gatt), "RID", ("IDEZON-S" + (3 + i)).getBytes());
                while (Arrays.stream(thread.getStackTrace()).noneMatch(f -> f.getMethodName().equals("closeLink"))) {
                    assertTrue("not closed", System.currentTimeMillis() < end);
                    settle();
                }
            }
            while (Arrays.stream(thread.getStackTrace()).noneMatch(f -> f.getMethodName().equals("awaitSignal"))
                    || thread.getState() != Thread.State.WAITING) {
                assertTrue("not waiting", System.currentTimeMillis() < end);
                Thread.sleep(10);
            }
        }
        settle();
        assertEquals(Arrays.asList("EZON-S3", "EZON-S4"), names);
        assertFalse(states.toString(), states.contains(3));
        assertFalse(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        BleSdk.getInstance().stopSearch();
    }

    @Test
    public void sportWatchTimeSyncGoesOnWhenTheWatchTimeComesBeforeTheSyncWaits() throws Exception {
        freshSportWatchSdk();
        BluetoothGatt gatt = sportWatchLink("C0:11:22:33:44:1B");
        Class<?> type = Class.forName("com.zalvelio.sportwatch.ble.TimeSyncTask");
        Constructor<?> make = type.getDeclaredConstructor(boolean.class, SyncCallback.class);
        Field lock = type.getDeclaredField("lock");
        Field time = type.getDeclaredField("timeInfo");
        make.setAccessible(true);
        lock.setAccessible(true);
        time.setAccessible(true);
        CompletableFuture<Boolean> synced = new CompletableFuture<>();
        Runnable task = (Runnable) make.newInstance(true, (SyncCallback) synced::complete);
        // The sync thread is kept from its wait until the watch's time has reached it.
        synchronized (lock.get(task)) {
            new Thread(task).start();
            answer(gatt, sportWatchNotify(gatt), "RT", "T202612160800001".getBytes());
            long end = System.currentTimeMillis() + 20_000;
            while (time.get(task) == null) {
                assertTrue("no watch time", System.currentTimeMillis() < end);
                settle();
            }
        }
        answer(gatt, sportWatchNotify(gatt), "UT", "UTOK".getBytes());
        assertTrue(await(synced));
        BleSdk.getInstance().disconnect();
    }

    /** One track point packet: index, latitude and longitude in millionths of a degree, valid. */
    private static byte[] gpsPacket(int index, int latitude, int longitude) {
        return ByteBuffer.allocate(11).putShort((short) index).putInt(latitude).putInt(longitude).put((byte) 1).array();
    }

    @Test
    public void sportWatchFilteredTrackHasAnInvalidPointWhereAPacketIsMissing() throws Exception {
        freshSportWatchSdk();
        BluetoothGatt gatt = sportWatchLink("C0:11:22:33:44:1C");
        CompletableFuture<GpsLocusPoint> track = new CompletableFuture<>();
        BleCommands.getGpsLocusDataFilteInvalidData(new GpsLocusFile(new GpsFileInfo("202612160800"), 4),
                (status, locus) -> track.complete(locus), null);
        // Points 0, 1 and 3, a few metres apart; packet 2 never comes.
        answer(gatt, sportWatchNotify(gatt), "RGL202612160800", gpsPacket(0, 30000000, 120000000),
                gpsPacket(1, 30000010, 120000000), gpsPacket(3, 30000030, 120000000), "GLEND".getBytes());
        GpsLocusPoint locus = await(track);
        assertTrue(locus.getReviceMap().get("1").isNorData());
        assertTrue(locus.getReviceMap().containsKey("2"));
        assertFalse(locus.getReviceMap().get("2").isNorData());
        BleSdk.getInstance().disconnect();
    }

    /** The mattress sensor's answer (type 2, status 0) to a request frame, with its sequence. */
    private static byte[] restOnAnswer(byte[] request, byte[] content) {
        byte[] f = new byte[8 + 4 + content.length + 1];
        f[0] = 0x12;
        f[1] = (byte) 0xEF;
        f[2] = 2;
        f[3] = request[3];
        f[6] = (byte) f.length;
        f[7] = Crc8.CRC8((byte) 0, f, 7);
        System.arraycopy(request, 8, f, 8, 3);
        System.arraycopy(content, 0, f, 12, content.length);
        f[f.length - 1] = Crc8.CRC8((byte) 0, f, f.length - 1);
        return f;
    }

    @Test
    public void restOnSleepReportReachesTheListenerAndTheServer() throws Exception {
        String mac = "C0:11:22:33:44:0C";
        BluetoothGatt gatt = pelrerexSensor("PELREREX_REST_ON", "SN-REST_ON", mac, "Z201");
        BluetoothGattCharacteristic[] c = uartService(gatt);
        // One record of a 30-minute night from 1797458400 s; its minutes: quiet, breath 16, heart
        // 54, 58 and 68 ten minutes each.
        ByteArrayOutputStream night = new ByteArrayOutputStream();
        night.write(new byte[]{4, 0, 1, 1, 1, 2, 1, 3, 1, 0, 30}, 0, 11);
        for (int i = 0; i < 30; i++) {
            night.write(new byte[]{16, (byte) (i < 10 ? 54 : i < 20 ? 58 : 68), 0, 0}, 0, 4);
        }
        // The sensor answers each request frame (function code at byte 8) once it is written whole.
        playDevice(gatt, c[1], r -> r.length >= 8 && r.length >= (((r[5] & 0xFF) << 8) | (r[6] & 0xFF)),
                r -> new byte[][]{restOnAnswer(r, r[8] == 27 ? "Z201         A\3".getBytes()
                        : r[8] == 9 ? new byte[]{0, 0, 0, 1, 1, 0x6B, 0x23, 0x09, (byte) 0xE0, 0, 0, 0, 30, 0}
                        : r[8] == 11 ? night.toByteArray() : new byte[0])});
        shadowOf(adapter.getRemoteDevice(mac))
                .simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // Asleep from the first minute to the last: 10 minutes each deep (54), moderate (58) and light (68).
        SleepBeanProImpl sleep = (SleepBeanProImpl) awaitReading(DataTypeEnum.DATA_SLEEP_PRO);
        assertEquals(600, sleep.getDeep_duration());
        assertEquals(600, sleep.getModerate_duration());
        assertEquals(1800, sleep.getDuration());
        assertEquals(60, sleep.getAvg_heart_rate());
        assertEquals(16, sleep.getAvg_breath());
        assertEquals(1797458400000L, upload("sleep/pro").getLong("start_at"));
    }

    @Test
    public void restOnFailedHistoryDownloadReachesTheListenerAsAnError() throws Exception {
        String mac = "C0:11:22:33:44:13";
        BluetoothGatt gatt = pelrerexSensor("PELREREX_REST_ON", "SN-REST_ON", mac, "Z201");
        BluetoothGattCharacteristic[] c = uartService(gatt);
        // The sensor refuses the history query (function 9) with status 1.
        playDevice(gatt, c[1], r -> r.length >= 8 && r.length >= (((r[5] & 0xFF) << 8) | (r[6] & 0xFF)),
                r -> new byte[][]{restOnAnswer(r, r[8] == 27 ? "Z201         A\3".getBytes()
                        : r[8] == 9 ? new byte[]{1} : new byte[0])});
        shadowOf(adapter.getRemoteDevice(mac))
                .simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        awaitError();
    }

    /**
     * Plays the device behind gatt: the frames the SDK writes (in pieces) are gathered until whole
     * says a frame is complete, and the device's answers to it are notified on notify.
     */
    private static void playDevice(BluetoothGatt gatt, BluetoothGattCharacteristic notify, Predicate<byte[]> whole,
                                   Function<byte[], byte[][]> device) {
        BluetoothGattCallback sdk = shadowOf(gatt).getGattCallback();
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                sdk.onConnectionStateChange(g, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                sdk.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                sdk.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic w, int status) {
                request.write(w.getValue(), 0, w.getValue().length);
                // The write is reported done a moment later, as by a device, not while the SDK still sends it.
                new Thread(() -> {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                    sdk.onCharacteristicWrite(g, w, status);
                }).start();
                if (whole.test(request.toByteArray())) {
                    byte[] frame = request.toByteArray();
                    request.reset();
                    for (byte[] answer : device.apply(frame)) {
                        notify.setValue(answer);
                        sdk.onCharacteristicChanged(g, notify);
                    }
                }
            }
        });
    }

    /** The sleep dot's answer (command 3) to a request frame: its header and command, then body. */
    private static byte[][] sleepDotAnswer(byte[] request, byte[] body) {
        ByteBuffer f = ByteBuffer.allocate(8 + body.length + 8);
        f.put(request, 0, 8).put(body);
        f.put(1, (byte) 3);
        CRC32 crc = new CRC32();
        crc.update(f.array(), 0, f.position());
        f.putInt((int) crc.getValue()).putInt(0x245F402D);
        return new byte[][]{f.array()};
    }

    /**
     * Plays the sleep dot D001 at mac and links it: its info (command 17) is answered here, every
     * other request by answers.
     */
    private void playSleepDot(String mac, Function<byte[], byte[][]> answers) {
        BluetoothGatt gatt = pelrerexSensor("PELREREX_DOT", "SN-DOT", mac, "D001");
        playDevice(gatt, uartService(gatt)[1], r -> r.length >= 16 && ByteBuffer.wrap(r).getInt(r.length - 4) == 0x245F402D, r -> {
            if (r[7] == 17) {
                byte[] info = new byte[43];
                System.arraycopy("D001".getBytes(), 0, info, 15, 4);
                return sleepDotAnswer(r, info);
            }
            return answers.apply(r);
        });
        shadowOf(adapter.getRemoteDevice(mac))
                .simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    @Test
    public void sleepDotSleepReportReachesTheListenerAndTheServer() throws Exception {
        String mac = "C0:11:22:33:44:0D";
        // One record from 1797458400 s, 180 minutes: moving (10 a minute) for 20, then still.
        playSleepDot(mac, r -> {
            if (r[7] == 80) {
                return sleepDotAnswer(r, new byte[]{0, 1, 0x6B, 0x23, 0x09, (byte) 0xE0, 60, 0, (byte) 180, 0});
            }
            if (r[7] == 81) {
                ByteBuffer page = ByteBuffer.allocate(2 + 5 * r[14]).put((byte) 0).put(r[14]);
                for (int i = 0; i < r[14]; i++) {
                    page.putChar((char) (r[13] + i < 20 ? 10 : 0)).putChar((char) 0).put((byte) 0);
                }
                return sleepDotAnswer(r, page.array());
            }
            return sleepDotAnswer(r, new byte[]{0, 1, 0, 0, 0, 0});
        });
        // Asleep from minute 23 (ten still minutes in a row) to the end: 149 minutes deep, 8
        // transitional where the stillness around them is cut off by the start.
        SleepBeanProImpl sleep = (SleepBeanProImpl) awaitReading(DataTypeEnum.DATA_SLEEP_PRO);
        assertEquals(8940, sleep.getDeep_duration());
        assertEquals(480, sleep.getModerate_duration());
        assertEquals("1797469200000", sleep.getEnd_at());
        assertEquals(1797459780000L, upload("sleep/pro").getLong("start_at"));
    }

    @Test
    public void sleepDotFailedHistoryDownloadReachesTheListenerAsAnError() throws Exception {
        String mac = "C0:11:22:33:44:14";
        // The sensor refuses the history query (command 80) with status 1.
        playSleepDot(mac, r -> sleepDotAnswer(r, r[7] == 80 ? new byte[]{1} : new byte[]{0, 1, 0, 0, 0, 0}));
        awaitError();
    }

    @Test
    public void sleepDotUpgradeSendsTheWholeOfAStreamWithLessAvailable() throws Exception {
        String mac = "C0:11:22:33:44:25";
        // The sensor refuses the history query (command 80) and keeps the data of each upgrade
        // packet (command 83: offset, length, data).
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        playSleepDot(mac, r -> {
            if (r[7] == 83) {
                sent.write(r, 14, ByteBuffer.wrap(r).getShort(12));
            }
            return sleepDotAnswer(r, r[7] == 80 ? new byte[]{1} : new byte[]{0, 1, 0, 0, 0, 0});
        });
        awaitError();
        // 100 bytes from a buffered stream that has only 40 of them at hand.
        InputStream firmware = new FilterInputStream(new ByteArrayInputStream(new byte[100])) {
            @Override
            public int available() {
                return 40;
            }
        };
        BlockingQueue<CallbackData<Integer>> results = new LinkedBlockingQueue<>();
        SleepDotManager.getInstance(RuntimeEnvironment.getApplication()).upgradeDevice(1, 2, firmware, results::add);
        CallbackData<Integer> result;
        do {
            result = results.poll(30, TimeUnit.SECONDS);
        } while (result.isSuccess() && result.getResult() < 100);
        assertTrue("upgrade failed", result.isSuccess());
        assertEquals(100, sent.size());
    }

    /** Waits for onBleDataErr while the SDK's threads and the main looper run. */
    private void awaitError() throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (events.stream().noneMatch(e -> "err".equals(e[0]))) {
            assertTrue(Arrays.deepToString(events.toArray()), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /**
     * Links the band through its SDK's service (run in the app's process, its proxy binds to it),
     * with device answering each whole data frame the SDK writes.
     */
    private void lakalaBand(String mac, Function<byte[], byte[][]> device) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LDDeviceOperatorServices bandService = Robolectric.setupService(LDDeviceOperatorServices.class);
        Intent bind = new Intent(app, LDDeviceOperatorServices.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, LDDeviceOperatorServices.class), bandService.onBind(bind));
        fetch("LAKALA_BAND", "SN-LAKALA_BAND", mac);
        BluetoothDevice band = adapter.getRemoteDevice(mac);
        long end = System.currentTimeMillis() + 20_000;
        while (shadowOf(band).getBluetoothGatts().isEmpty()) {
            assertTrue("no connect", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        BluetoothGatt gatt = shadowOf(band).getBluetoothGatts().get(0);
        BluetoothGattCharacteristic[] c = service(gatt, UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455"),
                UUID.fromString("49535343-8841-43f4-a8d4-ecbe34729bb3"), UUID.fromString("49535343-1e4d-4bd9-ba61-23c647249616"));
        playDevice(gatt, c[1], r -> r.length >= 8 && r.length >= ((r[4] & 0xFF) << 8 | (r[5] & 0xFF)) + 8, device);
        shadowOf(band).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    /** A frame of the band's link: STX, type, number, length, data, XOR of type to data, ETX. */
    private static byte[] bandFrame(int type, int number, byte[] data) {
        byte[] f = new byte[data.length + 8];
        f[0] = 2;
        f[1] = (byte) type;
        f[2] = (byte) (number >> 8);
        f[3] = (byte) number;
        f[5] = (byte) data.length;
        System.arraycopy(data, 0, f, 6, data.length);
        for (int i = 1; i < 6 + data.length; i++) {
            f[6 + data.length] ^= f[i];
        }
        f[7 + data.length] = 3;
        return f;
    }

    @Test
    public void lakalaBandSleepStepsAndHeartRateReachTheListener() throws Exception {
        String mac = "C0:11:22:33:44:0E";
        // The band acknowledges each data frame (command, 2 bytes, then its parameters) and answers
        // 90 00 with: today's sleep (month, day, items of start, end and stage), today's steps
        // (year, month, day, hourly walking and running steps), strides 60/90 cm, heart rate 72.
        lakalaBand(mac, r -> {
            if (r[1] != 68) {
                return new byte[0][];
            }
            int command = (r[6] & 0xFF) << 8 | (r[7] & 0xFF);
            int tag = r[5] > 2 ? (r[8] & 0xFF) << 8 | (r[9] & 0xFF) : 0;
            byte[] data = command == 0x0301 ? new byte[]{72} : command == 0x0306 ? new byte[]{60, 90}
                    : tag == 57152 ? new byte[]{12, 16, 3, 0, 10, 1, 40, 2, 1, 40, 3, 0, 1, 3, 0, 3, 20, 3}
                    : tag == 57120 ? new byte[]{26, 12, 16, 2, 8, 0x03, (byte) 0xE8, 0, (byte) 200, 9, 0x01, (byte) 0xF4, 0, 0}
                    : new byte[0];
            byte[] reply = new byte[data.length + 2];
            reply[0] = (byte) 0x90;
            System.arraycopy(data, 0, reply, 2, data.length);
            int number = (r[2] & 0xFF) << 8 | (r[3] & 0xFF);
            return new byte[][]{bandFrame(65, number + 1, new byte[0]), bandFrame(68, number + 2, reply)};
        });
        assertEquals(72, ((HeartBeanImpl) awaitReading(DataTypeEnum.DATA_HEART)).getHeart_rate());
        // Deep 0:10-1:40, light 1:40-3:00, awake 3:00-3:20.
        SleepBeanImpl sleep = (SleepBeanImpl) awaitReading(DataTypeEnum.DATA_SLEEP);
        assertEquals(5400, sleep.getDeep_time());
        assertEquals(4800, sleep.getLight_time());
        assertEquals(11400, sleep.getDuration());
        // 1000 + 500 walked, 200 run; 1000 x 60 cm + 200 x 90 cm + 500 x 60 cm = 1080 m.
        SportBeanImpl sport = (SportBeanImpl) awaitReading(DataTypeEnum.DATA_SPORT);
        assertEquals(1700, sport.getSteps());
        assertEquals(1080, sport.getDistance(), 0);
        assertEquals(1700, upload("sport").getInt("steps"));
    }

    @Test
    public void lakalaBandSleepItemPastMidnightCountsItsHour() throws Exception {
        String mac = "C0:11:22:33:44:12";
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        byte month = (byte) (yesterday.get(Calendar.MONTH) + 1);
        byte day = (byte) yesterday.get(Calendar.DATE);
        // Yesterday's sleep (stored under tag 7, which tag 57183 lists) holds a deep item and
        // today's a light one, each 23:30 to 00:30; every other answer is a bare 90 00.
        lakalaBand(mac, r -> {
            if (r[1] != 68) {
                return new byte[0][];
            }
            int tag = r[5] > 2 ? (r[8] & 0xFF) << 8 | (r[9] & 0xFF) : 0;
            byte[] data = tag == 57183 ? new byte[]{0, 7} : tag == 7 ? new byte[]{month, day, 1, 23, 30, 0, 30, 2}
                    : tag == 57152 ? new byte[]{12, 16, 1, 23, 30, 0, 30, 1} : new byte[0];
            byte[] reply = new byte[data.length + 2];
            reply[0] = (byte) 0x90;
            System.arraycopy(data, 0, reply, 2, data.length);
            int number = (r[2] & 0xFF) << 8 | (r[3] & 0xFF);
            return new byte[][]{bandFrame(65, number + 1, new byte[0]), bandFrame(68, number + 2, reply)};
        });
        SleepBeanImpl sleep = (SleepBeanImpl) awaitReading(DataTypeEnum.DATA_SLEEP);
        assertEquals(3600, sleep.getDeep_time());
        assertEquals(3600, sleep.getLight_time());
    }

    @Test
    public void lakalaBandAnswerSharingANotificationWithItsAckReachesTheListener() throws Exception {
        String mac = "C0:11:22:33:44:0F";
        // The band sends its acknowledgement and the answer (heart rate 72, else a bare 90 00) in
        // one 20-byte notification.
        lakalaBand(mac, r -> {
            if (r[1] != 68) {
                return new byte[0][];
            }
            int command = (r[6] & 0xFF) << 8 | (r[7] & 0xFF);
            int number = (r[2] & 0xFF) << 8 | (r[3] & 0xFF);
            byte[] ack = bandFrame(65, number + 1, new byte[0]);
            byte[] answer = bandFrame(68, number + 2, command == 0x0301 ? new byte[]{(byte) 0x90, 0, 72} : new byte[]{(byte) 0x90, 0});
            byte[] both = Arrays.copyOf(ack, ack.length + answer.length);
            System.arraycopy(answer, 0, both, ack.length, answer.length);
            return new byte[][]{both};
        });
        assertEquals(72, ((HeartBeanImpl) awaitReading(DataTypeEnum.DATA_HEART)).getHeart_rate());
    }

    @Test
    public void lakalaBandDisplayOptionsWithNoAnswerReadAsNoneSet() {
        // The band's service is not bound, so the display-flag read comes back with no value.
        assertEquals("00000000", new LDLKLBandControllerAdapter(RuntimeEnvironment.getApplication()).getDisplayOptions());
    }

    @Test
    public void pelrerexFirmwareUpdateTakesAFifteenCharacterAddress() throws Exception {
        BlockingQueue<byte[]> sent = new LinkedBlockingQueue<>();
        SocketDeviceManager device = new SocketDeviceManager() {
            {
                setLoginOnConnect(false);
            }

            @Override
            protected void sendFrames(List<Frame> frames) {
                sent.add(frames.get(0).getMsgContent());
                // The box answers at once (status 0), so no request is left waiting after the test.
                handleData(Frame.frame2Byte(Frame.createFrames(new byte[2], (byte) 2, (short) 32, (short) 0,
                        frames.get(0).getSerailNo(), (short) 0, "").get(0)));
            }
        };
        try (ServerSocket box = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            device.connectDevice("127.0.0.1", box.getLocalPort());
            box.accept();
            long end = System.currentTimeMillis() + 20_000;
            while (!device.isConnected()) {
                assertTrue("not connected", System.currentTimeMillis() < end);
                Thread.sleep(50);
            }
            device.updateFireware("192.168.100.200", (short) 30, (short) 8080, 5);
            byte[] payload = sent.poll(20, TimeUnit.SECONDS);
            assertEquals("192.168.100.200", new String(payload, 2, 15));
            assertEquals(5, payload[19]);
        } finally {
            device.disconnect();
        }
    }
}
