/*
 * Drives the SDK's public calls through the manager that MiaoApplication hands out, against a
 * local HTTP server started for each test and against Robolectric shadows for Bluetooth, Wi-Fi,
 * sensors and audio. Each asynchronous call is bridged to a CompletableFuture that its listener
 * completes, and the test thread blocks on it for at most 20 seconds. Error callbacks are folded
 * into the result as negated codes or "error" strings, or into an AssertionError. Setup
 * initialises the SDK and clears the Bluetooth manager singleton; user-scoped tests then call
 * register first. What the SDK uploaded is read back through server.readings.
 */
package cn.jalvovio.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import cn.jalvovio.core.lib.MiaoBleManager;
import cn.jalvovio.core.lib.bluetooth.DeviceFactory;
import cn.jalvovio.core.lib.cache.CacheFileManager;
import cn.jalvovio.core.lib.model.DeviceDetailBeanImpl;
import cn.jalvovio.core.lib.model.DeviceListBeanImpl;
import cn.jalvovio.core.lib.model.DeviceTypeBeanImpl;
import cn.jalvovio.core.lib.model.NetPostParameter;
import cn.jalvovio.core.lib.model.SleepBeanProImpl;
import cn.jalvovio.core.lib.model.SportBeanImpl;
import cn.jalvovio.core.lib.net.ApiClient;
import cn.jalvovio.core.lib.net.ApiUrls;
import cn.jalvovio.core.lib.net.request.ResponseListener;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoBindListener;
import cn.jalvovio.lib.listeners.MiaoCheckBindListener;
import cn.jalvovio.lib.listeners.MiaoConnectBleListener;
import cn.jalvovio.lib.listeners.MiaoDeviceDetailListener;
import cn.jalvovio.lib.listeners.MiaoDeviceListListener;
import cn.jalvovio.lib.listeners.MiaoDeviceTypeListener;
import cn.jalvovio.lib.listeners.MiaoInitListener;
import cn.jalvovio.lib.listeners.MiaoLocalDataListener;
import cn.jalvovio.lib.listeners.MiaoQueryApiDataListener;
import cn.jalvovio.lib.listeners.MiaoRegisterListener;
import cn.jalvovio.lib.listeners.MiaoSetDataSourceListener;
import cn.jalvovio.lib.listeners.MiaoUnBindAllListener;
import cn.jalvovio.lib.listeners.MiaoUnBindListener;
import cn.jalvovio.lib.listeners.MiaoUserDeviceListListener;
import cn.jalvovio.lib.listeners.ScanDeviceNoListener;
import cn.jalvovio.lib.model.BindDeviceBean;
import cn.jalvovio.lib.model.BindDeviceListBean;
import cn.jalvovio.lib.model.BloodGlucoseBean;
import cn.jalvovio.lib.model.BloodPressureBean;
import cn.jalvovio.lib.model.DataBean;
import cn.jalvovio.lib.model.DeviceListBean;
import cn.miaoplus.stepcounter.lib.TodayStepService;
import com.lanralix.qsleeplib.service.SleepService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

/**
 * The SDK's jobs, called through MiaoApplication as the app calls them, against the stand-in of the
 * SDK's server.
 */
@RunWith(RobolectricTestRunner.class)
public class MiaoHealthTest {
    private static final String BP = "SN-YUWELL_BP";
    private static final String GLUCOSE = "SN-YUWELL_BLOODGLUCOSE";
    /**
     * Connect type that DeviceFactory gives for this device name, turned into a String because the
     * scan, connect and checkDeviceConnect calls take the type as a String.
     */
    private static final String BAND = String.valueOf(DeviceFactory.getConnectType("AIGO"));
    /**
     * Used by fetchBand both as the address asked for in fetchBLEConnect and as the address of the
     * device its scan then reports.
     */
    private static final String MAC = "C0:11:22:33:44:77";
    private StandInServer server;
    private MiaoHealth health;
    private BluetoothAdapter adapter;

    @Before
    public void initSdk() throws Exception {
        server = StandInServer.start();
        server.reset();
        // init asserts a 200 result, so it must succeed before the manager is read on the next
        // line.
        init();
        health = MiaoApplication.getMiaoHealthManager();
        Application app = RuntimeEnvironment.getApplication();
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime permissions on newer API levels, so
        // they are granted along with the LE feature and an enabled adapter for the Bluetooth
        // tests.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The SDK's Bluetooth manager keeps the first context and driver it is given; each test
        // has its own application.
        Field manager = MiaoBleManager.class.getDeclaredField("instance");
        // setAccessible lets reflection write the field whatever its access modifier; the null
        // target is the one a static field takes.
        manager.setAccessible(true);
        manager.set(null, null);
        health.disConnectAll();
    }

    private void init() throws Exception {
        CompletableFuture<Integer> done = new CompletableFuture<>();
        // Completes with 200 on success or with the error code, so a failed init shows up as an
        // assertEquals mismatch naming the code rather than as a timeout.
        MiaoApplication.init(RuntimeEnvironment.getApplication(), "app-1", "secret-1", new MiaoInitListener() {
            @Override
            public void onSuccess() {
                done.complete(200);
            }

            @Override
            public void onError(int code, String msg) {
                done.complete(code);
            }
        });
        assertEquals(200, (int) get(done));
    }

    /**
     * A listener that never fires ends in a TimeoutException after 20 s; a future completed
     * exceptionally rethrows inside an ExecutionException, and both fail the test.
     */
    private static <T> T get(CompletableFuture<T> future) throws Exception {
        return future.get(20, TimeUnit.SECONDS);
    }

    /**
     * Registering a second id switches the user for later calls, which
     * aDeviceBoundByAnotherUserCannotBeBound relies on.
     */
    private void register(String userId) throws Exception {
        CompletableFuture<Integer> done = new CompletableFuture<>();
        health.registerUserIdentity(userId, new MiaoRegisterListener() {
            @Override
            public void onSuccess() {
                done.complete(200);
            }

            @Override
            public void onError(int code, String msg) {
                done.complete(code);
            }
        });
        assertEquals(200, (int) get(done));
    }

    /**
     * Errors come back as negated codes, so they cannot be mistaken for the positive statuses the
     * tests expect; an error 404 returns -404.
     */
    private int check(String sn, String no) throws Exception {
        CompletableFuture<Integer> done = new CompletableFuture<>();
        health.checkDevice(sn, no, new MiaoCheckBindListener() {
            @Override
            public void onCheckBindRespone(int status) {
                done.complete(status);
            }

            @Override
            public void onError(int code, String msg) {
                done.complete(-code);
            }
        });
        return get(done);
    }

    /**
     * Returns the device number on success or "error <code>" otherwise, so tests can assert either
     * with a single string, such as "error 1002".
     */
    private String bind(String sn, String no) throws Exception {
        CompletableFuture<String> done = new CompletableFuture<>();
        health.bindDevice(sn, no, new MiaoBindListener() {
            @Override
            public void onBindDeviceSuccess(String deviceno) {
                done.complete(deviceno);
            }

            @Override
            public void onError(int code, String msg) {
                done.complete("error " + code);
            }
        });
        return get(done);
    }

    /**
     * Reads page 1 of the current user's bound devices with a null first argument and flattens
     * each to "sn/no", for example BP + "/AA:BB"; an error fails through completeExceptionally.
     */
    private List<String> myDevices() throws Exception {
        CompletableFuture<BindDeviceListBean> done = new CompletableFuture<>();
        health.fetchUserDeviceList(null, 1, new MiaoUserDeviceListListener() {
            @Override
            public void onUserDeviceListResponse(BindDeviceListBean list) {
                done.complete(list);
            }

            @Override
            public void onError(int code, String msg) {
                done.completeExceptionally(new AssertionError(code + " " + msg));
            }
        });
        List<String> devices = new ArrayList<>();
        for (BindDeviceBean device : get(done).getData()) {
            devices.add(device.getDevice_sn() + "/" + device.getDevice_no());
        }
        return devices;
    }

    private <T extends DataBean> List<T> query(String sn, String no, DataTypeEnum type) throws Exception {
        CompletableFuture<List<T>> done = new CompletableFuture<>();
        // The range runs from 0 to a minute past now, so readings stamped with currentTimeMillis
        // at upload time fall inside it.
        health.fetchApiDeviceData(sn, no, 0, System.currentTimeMillis() + 60000, type, new MiaoQueryApiDataListener() {
            @Override
            @SuppressWarnings("unchecked")
            public <B extends DataBean> void onApiDataResponse(DataTypeEnum dataType, ArrayList<B> data) {
                // The listener's B and the caller's T are unrelated type variables; the caller
                // picks T to match the DataTypeEnum it asks for, and the cast is unchecked.
                done.complete((List<T>) data);
            }

            @Override
            public void onError(int code, String msg) {
                done.completeExceptionally(new AssertionError(code + " " + msg));
            }
        });
        return get(done);
    }

    /** An upload through the SDK's own upload request; onRetry runs before each retry. */
    private void upload(Runnable onRetry, String url, String sn, String no, Object... fields) throws Exception {
        CompletableFuture<Integer> done = new CompletableFuture<>();
        HashMap<String, Object> params = new HashMap<>();
        params.put("device_sn", sn);
        params.put("device_no", no);
        // Pairs are added after device_sn and device_no, so a pair with either of those keys
        // overwrites it.
        for (int i = 0; i < fields.length; i += 2) {
            params.put((String) fields[i], fields[i + 1]);
        }
        NetPostParameter parameter = new NetPostParameter();
        parameter.setParams(params);
        parameter.setUrl(url);
        parameter.setOnHttpResponseListener(new ResponseListener() {
            @Override
            public void onHttpResponseSuccess(int requestId, int mark, Object response, Object userData) {
                done.complete(200);
            }

            @Override
            public void onHttpResponseFail(int requestId, int mark, int errorCode, String error, Object userData) {
                done.complete(errorCode);
            }

            @Override
            public void onHttpResponseReTry(int requestId, int mark, int retryCount, int maxRetries) {
                // Lets a test change the server between the refused attempt and the retry.
                onRetry.run();
            }
        });
        ApiClient.getInstance().requestUploadData(parameter, null);
        // A failed upload completes with its error code, which this assertion then reports.
        assertEquals(200, (int) get(done));
    }

    @Test
    public void registeredUserCallsCarryTheIdentity() throws Exception {
        register("user-1");
        assertEquals(Arrays.asList(), myDevices());
    }

    @Test
    public void aUserCallBeforeRegistrationFailsWith1002() throws Exception {
        // No register call comes first, so the bind runs without a user identity.
        assertEquals("error 1002", bind(BP, "AA:BB"));
    }

    @Test
    public void catalogueListsTypesDevicesSearchesFunctionsAndDetails() throws Exception {
        register("user-1");
        CompletableFuture<List<DeviceTypeBeanImpl>> types = new CompletableFuture<>();
        health.fetchDeviceTypeList(new MiaoDeviceTypeListener() {
            @Override
            public void onDeviceTyapeResponse(ArrayList<DeviceTypeBeanImpl> list) {
                types.complete(list);
            }

            @Override
            public void onError(int code, String msg) {
                types.completeExceptionally(new AssertionError(msg));
            }
        });
        // Only the first type's name is checked; its id drives the per-type listing next.
        assertEquals("血压计", get(types).get(0).getName());

        CompletableFuture<DeviceListBean> ofType = new CompletableFuture<>();
        health.fetchDeviceList(get(types).get(0).getId(), 1, listListener(ofType));
        assertEquals(Arrays.asList("SN-YUWELL_BP", "SN-MUMU_BP"), sns(get(ofType)));

        CompletableFuture<DeviceListBean> found = new CompletableFuture<>();
        // With this first argument and keyword, the search is expected to return the glucose meter
        // alone.
        health.fetchSearchDevice(2, "鱼跃", listListener(found));
        assertEquals(Arrays.asList(GLUCOSE), sns(get(found)));

        CompletableFuture<DeviceListBean> glucose = new CompletableFuture<>();
        // Listing by function returns every device that reports blood glucose, in the server's
        // order.
        health.fetchDeviceListByFunction(DataTypeEnum.DATA_BLOOD_GLUCOSE, 1, listListener(glucose));
        assertEquals(Arrays.asList(GLUCOSE, "SN-BIOLAND_BGM"), sns(get(glucose)));

        CompletableFuture<DeviceDetailBeanImpl> detail = new CompletableFuture<>();
        health.fetchDeviceDetail(BP, new MiaoDeviceDetailListener() {
            @Override
            public void onDeviceDelResponse(DeviceDetailBeanImpl device) {
                detail.complete(device);
            }

            @Override
            public void onError(int code, String msg) {
                detail.completeExceptionally(new AssertionError(msg));
            }
        });
        assertEquals("鱼跃血压计", get(detail).getDevice_name());
    }

    @Test
    public void aStatusOtherThan200ReachesOnError() throws Exception {
        register("user-1");
        CompletableFuture<String> failure = new CompletableFuture<>();
        health.fetchDeviceDetail("SN-NONE", new MiaoDeviceDetailListener() {
            @Override
            public void onDeviceDelResponse(DeviceDetailBeanImpl device) {
                failure.complete("found");
            }

            @Override
            public void onError(int code, String msg) {
                failure.complete(code + " " + msg);
            }
        });
        assertEquals("404 设备不存在", get(failure));
    }

    /**
     * Shared listener: a list completes the future, and an error fails it with its code and
     * message.
     */
    private static MiaoDeviceListListener listListener(CompletableFuture<DeviceListBean> future) {
        return new MiaoDeviceListListener() {
            @Override
            public void onDeviceLisResponse(DeviceListBean list) {
                future.complete(list);
            }

            @Override
            public void onError(int code, String msg) {
                future.completeExceptionally(new AssertionError(code + " " + msg));
            }
        };
    }

    private static List<String> sns(DeviceListBean list) {
        List<String> sns = new ArrayList<>();
        // The bean is cast to DeviceListBeanImpl to reach getData; a DeviceListBean of any other
        // class throws ClassCastException here.
        for (cn.jalvovio.core.lib.model.DeviceBeanImpl device : ((DeviceListBeanImpl) list).getData()) {
            sns.add(device.getDevice_sn());
        }
        return sns;
    }

    @Test
    public void bindingChecksBindsListsSetsTheSourceAndUnbinds() throws Exception {
        register("user-2");
        assertEquals(1, check(BP, "AA:BB"));
        assertEquals("AA:BB", bind(BP, "AA:BB"));
        assertEquals(3, check(BP, "AA:BB"));
        assertEquals(Arrays.asList(BP + "/AA:BB"), myDevices());

        CompletableFuture<Integer> source = new CompletableFuture<>();
        // Sets the bound meter as the blood-pressure source with 1 as the last argument; the
        // result is expected to be status 1.
        health.setDeviceDataSource(BP, "AA:BB", DataTypeEnum.DATA_BLOOD_PRESSURE, 1, new MiaoSetDataSourceListener() {
            @Override
            public void onSetDataSourceResult(int status) {
                source.complete(status);
            }

            @Override
            public void onError(int code, String msg) {
                source.complete(-code);
            }
        });
        assertEquals(1, (int) get(source));

        CompletableFuture<Integer> unbound = new CompletableFuture<>();
        health.unbindDevice(BP, "AA:BB", new MiaoUnBindListener() {
            @Override
            public void onUnBindResponse(int status) {
                unbound.complete(status);
            }

            @Override
            public void onError(int code, String msg) {
                unbound.complete(-code);
            }
        });
        assertEquals(1, (int) get(unbound));
        assertEquals(1, check(BP, "AA:BB"));

        // These bind results are not asserted; the empty list after unbindAllDevice is what is
        // checked.
        bind(BP, "AA:BB");
        bind(GLUCOSE, "CC:DD");
        CompletableFuture<Integer> all = new CompletableFuture<>();
        health.unbindAllDevice(new MiaoUnBindAllListener() {
            @Override
            public void onUnBindResponse(int status) {
                all.complete(status);
            }

            @Override
            public void onError(int code, String msg) {
                all.complete(-code);
            }
        });
        assertEquals(1, (int) get(all));
        assertEquals(Arrays.asList(), myDevices());
    }

    @Test
    public void aDeviceBoundByAnotherUserCannotBeBound() throws Exception {
        register("user-2");
        bind(BP, "AA:BB");
        register("user-3");
        assertEquals(2, check(BP, "AA:BB"));
        assertEquals("error 40120", bind(BP, "AA:BB"));
    }

    @Test
    public void uploadedReadingsComeBackFromTheirQueries() throws Exception {
        register("user-4");
        long now = System.currentTimeMillis();
        // Uploads go through ApiClient directly with an empty retry hook, then come back through
        // fetchApiDeviceData.
        upload(() -> { }, ApiUrls.UPLOAD_BLOOD_GLUCOSE_URL, GLUCOSE, "CC:DD", "glucose_value", 6.1f,
                "measure_time", now);
        upload(() -> { }, ApiUrls.UPLOAD_BLOOD_PRESSURE_URL, BP, "AA:BB", "high_press", 128, "low_press", 82,
                "heart_rate", 70, "measure_time", now);

        List<BloodGlucoseBean> glucose = query(GLUCOSE, "CC:DD", DataTypeEnum.DATA_BLOOD_GLUCOSE);
        assertEquals(6.1f, glucose.get(0).getGlucose_value(), 0.001f);
        List<BloodPressureBean> pressure = query(BP, "AA:BB", DataTypeEnum.DATA_BLOOD_PRESSURE);
        assertEquals(128, pressure.get(0).getHigh_press());
        assertEquals(now, pressure.get(0).getMeasure_time());
        // Querying the pressure device for glucose returns nothing, so results depend on both the
        // device and the data type.
        assertEquals(0, query(BP, "AA:BB", DataTypeEnum.DATA_BLOOD_GLUCOSE).size());
        // With empty serial and number and DATA_ALL, exactly one element is expected.
        assertEquals(1, query("", "", DataTypeEnum.DATA_ALL).size());
    }

    @Test
    public void anUploadRefusedOnceGoesThroughOnItsRetry() throws Exception {
        register("user-6");
        // upload asserts 200, so this test passes only if the client retries after the refused
        // first attempt; the retry hook turns refusal off first.
        server.setRefusingUploads(true);
        upload(() -> server.setRefusingUploads(false), ApiUrls.UPLOAD_BLOOD_GLUCOSE_URL, GLUCOSE, "CC:DD",
                "glucose_value", 5.4f, "measure_time", System.currentTimeMillis());
    }

    @Test
    public void anUploadTheServerRefusesIsCachedAndReplayedAtTheNextInit() throws Exception {
        register("user-5");
        server.setRefusingUploads(true);
        SleepBeanProImpl sleep = new SleepBeanProImpl();
        sleep.setDuration(420);
        // The refused sleep upload is expected to land in the cache file manager, which the first
        // waitFor polls for.
        health.sendSleepProData("SN-DOT", "EE:FF", sleep);
        CacheFileManager cache = CacheFileManager.getInstance();
        waitFor(() -> !cache.getUrlFileName().isEmpty(), 30);
        server.setRefusingUploads(false);

        // Re-initialising starts the replay; shortenTheReplayWait must come after init, because
        // the waiting thread has to exist before it can be interrupted.
        init();
        shortenTheReplayWait();
        waitFor(() -> cache.getUrlFileName().isEmpty(), 40);
        // The cache empties only after the replay, so the first sleep reading on the server
        // carries the 420 set above.
        assertEquals(420, server.readings("sleep/pro").get(0).getInt("duration"));
    }

    /** The replay waits 30 s after init; an interrupt cuts the wait short. */
    private static void shortenTheReplayWait() {
        // Checks every live thread's stack; a prefix ending in "$" matches nested and anonymous
        // classes of MiaoCore. A thread with several matching frames is interrupted once per
        // frame.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith("cn.jalvovio.core.lib.MiaoCore$")) {
                    thread.interrupt();
                }
            }
        }
    }

    /**
     * Single-method interface so lambdas can be passed to waitFor.
     */
    private interface Condition {
        boolean holds();
    }

    /**
     * Checks the condition before the deadline, so a condition that already holds returns at once;
     * seconds * 1000L keeps the arithmetic in long, so 30 becomes 30000 ms. It polls every 100 ms
     * and fails with "timed out" once the deadline passes.
     */
    private static void waitFor(Condition condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    @Test
    public void getWifiListListsTheScannedAccessPoints() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("scale-ap", "11:22:33:44:55:66", "", -40, 2412)));
        // Each access point comes back as a map keyed "apSSid" and "apBSSid".
        List<HashMap<String, String>> list = health.getWifiList();
        assertEquals("scale-ap", list.get(0).get("apSSid"));
        assertEquals("11:22:33:44:55:66", list.get(0).get("apBSSid"));
    }

    @Test
    public void theStepManagerCountsTheSensorsStepsForGetCurrentSteps() throws Exception {
        register("user-6");
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowSensors.addSensor(counter);
        TodayStepService service = Robolectric.setupService(TodayStepService.class);
        // Makes bindService for TodayStepService deliver this service's binder, so the step
        // manager reaches a real instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TodayStepService.class),
                service.onBind(null));

        health.initStepManager(app);
        // Robolectric delivers service connections on the main looper, so it is idled before any
        // sensor events are sent.
        shadowOf(Looper.getMainLooper()).idle();
        // Two counter readings, 1000 and 1120, are expected to give 120 current steps, their
        // difference.
        for (float count : new float[]{1000, 1120}) {
            shadowSensors.sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(counter, new float[]{count}).build());
        }

        CompletableFuture<SportBeanImpl> steps = new CompletableFuture<>();
        health.getCurrentSteps(new MiaoLocalDataListener() {
            @Override
            public void onLocalDataResponse(SportBeanImpl sportBean) {
                steps.complete(sportBean);
            }

            @Override
            public void onError(int code, String msg) {
                steps.completeExceptionally(new AssertionError(code + " " + msg));
            }
        });
        assertEquals(120, get(steps).getSteps());
        // Advancing one second of looper time lets the step upload run; its "sport" reading must
        // then show the same 120.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        waitFor(() -> !server.readings("sport").isEmpty(), 10);
        assertEquals(120, server.readings("sport").get(0).getInt("steps"));
    }

    /**
     * Advances the main looper's clock by the given seconds, running every task that falls due.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private BluetoothDevice device(String name, String mac) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        // The shadow sets the advertised name, which the scan tests and fetchBand rely on.
        shadowOf(device).setName(name);
        return device;
    }

    @Test
    public void scanBLEDeviceReportsEachMatchingDeviceOnceWhenItsTimeRunsOut() {
        List<List<HashMap<String, String>>> reports = new ArrayList<>();
        health.scanBLEDevice(BAND, "", 5000, reports::add);
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        scan.onLeScan(device("AIGO-1", "C0:00:00:00:00:01"), -50, new byte[0]);
        scan.onLeScan(device("AIGO-1", "C0:00:00:00:00:01"), -48, new byte[0]);
        scan.onLeScan(device("AIGO-2", "C0:00:00:00:00:02"), -60, new byte[0]);
        scan.onLeScan(device("Mi Band", "C0:00:00:00:00:03"), -40, new byte[0]);
        idle(4);
        assertEquals(0, reports.size());
        idle(1);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertEquals(1, reports.size());
        List<String> found = new ArrayList<>();
        for (HashMap<String, String> device : reports.get(0)) {
            found.add(device.get("name") + "/" + device.get("mac"));
        }
        // Sorted because the order inside the report is not part of what is checked.
        Collections.sort(found);
        assertEquals(Arrays.asList("AIGO-1/C0:00:00:00:00:01", "AIGO-2/C0:00:00:00:00:02"), found);
    }

    @Test
    public void stopScanBLEDeviceEndsTheScanWithoutAReport() {
        List<List<HashMap<String, String>>> reports = new ArrayList<>();
        health.scanBLEDevice(BAND, "", 5000, reports::add);
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device("AIGO-1", MAC), -50, new byte[0]);
        // Stopping removes the LE callback, and idling past the 5000 ms limit still yields no
        // report.
        health.stopScanBLEDevice();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        idle(6);
        assertEquals(0, reports.size());
    }

    /** fetchBLEConnect of the band at MAC, which its scan then sees; returns the band. */
    private BluetoothDevice fetchBand() {
        // The activity supplies the Activity and decor-view arguments that fetchBLEConnect takes;
        // the listener ignores every callback.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        health.fetchBLEConnect(BAND, "SN-AIGO", MAC, new HashMap<>(), 0, activity, activity.getWindow().getDecorView(),
                new MiaoConnectBleListener() {
                    @Override
                    public <T extends DataBean> void onBleDataResponse(DataTypeEnum dataType, T data) {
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
        BluetoothDevice band = device("AIGO", MAC);
        // getSingleLeScanCallback expects exactly one registered callback, the one
        // fetchBLEConnect's scan set up.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(band, -50, new byte[0]);
        return band;
    }

    @Test
    public void checkDeviceConnectFollowsTheLinkOfItsTypeOnly() {
        health.scanBLEDevice(BAND, "", 5000, devices -> {
        });
        health.stopScanBLEDevice();
        assertEquals(0, health.checkDeviceConnect(BAND));
        BluetoothDevice band = fetchBand();
        assertEquals(10, health.checkDeviceConnect(BAND));
        shadowOf(band).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        assertEquals(1, health.checkDeviceConnect(BAND));
        assertEquals(-2, health.checkDeviceConnect(String.valueOf(DeviceFactory.getConnectType("YUWELL_BP"))));
    }

    @Test
    public void disConnectAllClosesTheLink() {
        BluetoothDevice band = fetchBand();
        shadowOf(band).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // The first GATT the shadow recorded for the band is the link disConnectAll must close.
        BluetoothGatt gatt = shadowOf(band).getBluetoothGatts().get(0);
        assertFalse(shadowOf(gatt).isClosed());
        health.disConnectAll();
        assertTrue(shadowOf(gatt).isClosed());
    }

    private String scanDeviceNo(String name) {
        CompletableFuture<String> result = new CompletableFuture<>();
        health.scanDevice_no("", name, "", new ScanDeviceNoListener() {
            @Override
            public void onScanResult(String deviceno) {
                result.complete(deviceno);
            }

            @Override
            public void onError(int code, String msg) {
                result.complete(String.valueOf(code));
            }
        });
        // getNow expects the listener to have answered synchronously; otherwise the result is "no
        // answer".
        return result.getNow("no answer");
    }

    @Test
    public void scanDeviceNoGivesTheBssidOfTheAccessPointNamedForTheDevice() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("home", "11:22:33:44:55:00", "", -30, 2412),
                ShadowScanResult.newInstance("scale-A1", "11:22:33:44:55:01", "", -40, 2412),
                ShadowScanResult.newInstance("scale-B2", "11:22:33:44:55:02", "", -50, 2437)));
        // Each name picks the access point whose SSID carries it, as "scale-A1" does for "A1", and
        // gives that point's BSSID.
        assertEquals("11:22:33:44:55:01", scanDeviceNo("A1"));
        assertEquals("11:22:33:44:55:02", scanDeviceNo("B2"));
    }

    @Test
    public void scanDeviceNoFailsWithMinus2ForAnUnseenNameAndMinus1WithWifiOff() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("scale-A1", "11:22:33:44:55:01", "", -40, 2412)));
        // An unseen name fails with -2; with Wi-Fi off even a seen name fails with -1.
        assertEquals("-2", scanDeviceNo("C3"));
        wifi.setWifiEnabled(false);
        assertEquals("-1", scanDeviceNo("A1"));
    }

    @Test
    public void thePhonesSleepMonitorReportsWhatItMeasuredUnderItsDeviceAndUser() throws Exception {
        register("sleeper");
        Application app = RuntimeEnvironment.getApplication();
        SleepService service = Robolectric.setupService(SleepService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SleepService.class),
                service.onBind(null));
        // The microphone hears a steady sound.
        AtomicInteger reads = new AtomicInteger();
        // Every read fills the requested part of the buffer and counts the call, so the test can
        // tell when recording has caught up.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                reads.incrementAndGet();
                Arrays.fill(buffer, offset, offset + size, (short) 1000);
                return size;
            }
        });
        CompletableFuture<SleepBeanProImpl> measured = new CompletableFuture<>();
        // The result listener completes the future once the measurement is delivered, which the
        // test expects after stopPortMeasure.
        health.startPortMeasure(app, "90", "SN-PHONE_SLEEP", "phone-2", null, (type, sleep) -> measured.complete(sleep));
        idle(5);
        // The detector rates its first nine 10-second windows of sound as one 50 s stretch: 90 + 50 s.
        for (int i = 0; i < 9; i++) {
            // Each round waits for at least two more reads before moving looper time on by 10 s,
            // so recording keeps pace with simulated time.
            int before = reads.get();
            waitFor(() -> reads.get() > before + 1, 5);
            idle(10);
        }
        health.stopPortMeasure();
        // Runs the tasks posted on stopping, including the result delivery.
        shadowOf(Looper.getMainLooper()).idle();

        SleepBeanProImpl sleep = get(measured);
        assertEquals(140, sleep.getDuration());
        // Deep, light and awake time together account for the whole 140 s.
        assertEquals(140, sleep.getDeep_duration() + sleep.getLight_duration() + sleep.getAwake_duration());
        // Deep percent is deep time over effective time, rounded: 30 s of 120 s would give 25.
        assertEquals(Math.round(sleep.getDeep_duration() * 100f / sleep.getEffect_duration()), sleep.getDeep_percent());
        waitFor(() -> !server.readings("sleep/pro").isEmpty(), 10);
        // The reading stored on the server under this serial and number must match what the
        // listener was given.
        List<SleepBeanProImpl> stored = query("SN-PHONE_SLEEP", "phone-2", DataTypeEnum.DATA_SLEEP_PRO);
        assertEquals(140, stored.get(0).getDuration());
        assertEquals(sleep.getDeep_duration(), stored.get(0).getDeep_duration());
    }
}
