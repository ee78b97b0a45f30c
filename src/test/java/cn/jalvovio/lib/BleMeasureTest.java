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

import cn.jalvovio.core.lib.bluetooth.DeviceFactory;
import cn.jalvovio.core.lib.model.SportBeanImpl;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoConnectBleListener;
import cn.jalvovio.lib.listeners.MiaoInitListener;
import cn.jalvovio.lib.listeners.MiaoRegisterListener;
import cn.jalvovio.lib.model.DataBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * fetchBLEConnect with the Aigo band, the test playing the band through Robolectric's Bluetooth
 * shadows: it is found by its MAC, connects, and notifies a 20-byte activity frame.
 */
@RunWith(RobolectricTestRunner.class)
public class BleMeasureTest {
    private static final String MAC = "C0:11:22:33:44:55";
    /**
     * The band's only service. WRITE and NOTIFY are its two characteristics, and CONFIG is the
     * standard client characteristic configuration descriptor that a driver writes to turn
     * notifications on.
     */
    private static final UUID SERVICE = UUID.fromString("000056ff-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("000033f3-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("000033f4-0000-1000-8000-00805f9b34fb");
    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    @Test
    public void aBandsStepsReachTheListenerAndTheServer() throws Exception {
        new BleDriversTest().freshSdk();
        StandInServer server = StandInServer.start();
        server.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);

        // onError completes the future with its code instead of leaving it pending. A failed init
        // then fails the assertion below with that code, rather than waiting out the 20 s timeout.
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
        health.registerUserIdentity("band-user", new MiaoRegisterListener() {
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

        // Only DATA_SPORT readings are kept, so the size check below counts the activity frame
        // alone even if the driver reports other kinds.
        List<DataBean> readings = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        health.fetchBLEConnect(String.valueOf(DeviceFactory.getConnectType("AIGO")), "SN-AIGO", MAC,
                new HashMap<>(), 0, activity, activity.getWindow().getDecorView(), new MiaoConnectBleListener() {
                    @Override
                    public <T extends DataBean> void onBleDataResponse(DataTypeEnum dataType, T data) {
                        if (dataType == DataTypeEnum.DATA_SPORT) {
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

        // The band is seen by the scan and answers the connect.
        BluetoothDevice band = adapter.getRemoteDevice(MAC);
        // Fires the first LE scan callback the SDK registered during fetchBLEConnect; next()
        // throws if no scan was started. The band is reported with an RSSI of -50 and an empty
        // scan record.
        shadowOf(adapter).getLeScanCallbacks().iterator().next().onLeScan(band, -50, new byte[0]);
        // The first GATT the driver opened to the device after the scan reported it.
        BluetoothGatt gatt = shadowOf(band).getBluetoothGatts().get(0);
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        // The service and the notification permission are set before the connection change, so
        // they are in place when the driver reacts to it.
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notify);
        shadowOf(band).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // The driver subscribes to the notifications a second after the services are found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Activity frame: 03, then little-endian steps (bytes 5..8), distance, calories, time.
        byte[] frame = new byte[20];
        frame[0] = 0x03;
        // Steps are bytes 5..8, low byte first: 0xD2 + 0x04 × 256 = 210 + 1024 = 1234.
        frame[5] = (byte) 0xD2; // 1234 steps
        frame[6] = 0x04;
        frame[9] = 0x20; // 800 distance
        // Distance is read the same way: 0x20 + 0x03 × 256 = 32 + 768 = 800.
        frame[10] = 0x03;
        frame[13] = 0x37; // 55 calories
        notify.setValue(frame);
        // Calls the driver's callback directly on the test thread. The listener assertions that
        // follow run without idling the looper, so the reading must already have been passed on by
        // then.
        shadowGatt.getGattCallback().onCharacteristicChanged(gatt, notify);

        assertEquals(1, readings.size());
        assertEquals(1234, ((SportBeanImpl) readings.get(0)).getSteps());
        assertEquals(800, ((SportBeanImpl) readings.get(0)).getDistance(), 0);
        // The upload arrives asynchronously. The loop idles the main looper every 100 ms so posted
        // work can run, and fails with its message once 20 s have passed.
        long end = System.currentTimeMillis() + 20_000;
        while (server.readings("sport").isEmpty()) {
            assertTrue("no sport upload", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        JSONObject uploaded = server.readings("sport").get(0);
        assertEquals(1234, uploaded.getInt("steps"));
        // device_sn is the serial given to fetchBLEConnect and device_no is the MAC, so both must
        // be carried from the call through to the upload.
        assertEquals("SN-AIGO", uploaded.getString("device_sn"));
        assertEquals(MAC, uploaded.getString("device_no"));
    }
}
