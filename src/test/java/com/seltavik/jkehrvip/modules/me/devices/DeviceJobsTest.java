/*
 * Tests the device screens reached from the me tab's 智能设备 row: my devices, the device catalogue by
 * type, search, and binding a blood pressure meter over Bluetooth. The setup logs in, runs
 * BleDriversTest's freshSdk and Ui.initSdk, opens the me tab and keeps the resulting
 * MyDeviceListActivity in myDevices. deviceTypes, search and bindTheMeter each start from
 * myDevices and build on one another in that order. bindTheMeter plays the meter itself: it feeds
 * a shadow Bluetooth device into the LE scan callbacks that the bind screen registered, then picks
 * it from the dialog that lists what was found.
 */
package com.seltavik.jkehrvip.modules.me.devices;

import static com.seltavik.jkehrvip.Ui.follow;
import static com.seltavik.jkehrvip.Ui.open;
import static com.seltavik.jkehrvip.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvovio.lib.BleDriversTest;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.Ui;
import com.seltavik.jkehrvip.modules.main.MainActivity;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.DeviceBindActivity;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.DeviceTypeListActivity;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.SearchDeviceActivity;
import com.seltavik.jkehrvip.modules.me.devices.mydevices.MyDeviceListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/**
 * My devices, the device catalogue and a Bluetooth bind, from the me tab's 智能设备 row, against
 * the stand-in servers; the test plays the meter that the phone's scan finds.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * Address of the meter fed to the scan; the bound device list is later expected to show it.
     */
    private static final String METER_MAC = "C0:11:22:33:44:66";
    /**
     * Set by the setup before every test; each helper starts from this screen, and the bind result
     * is checked on it.
     */
    private MyDeviceListActivity myDevices;

    @Before
    public void openMyDevices() throws Exception {
        Ui.logIn("13900001234");
        new BleDriversTest().freshSdk();
        Ui.initSdk();
        MainActivity main = open(MainActivity.class, null);
        tap(main.findViewById(R.id.rb_main_me));
        Ui.await(() -> main.findViewById(R.id.ll_smart_device) != null && main.findViewById(R.id.ll_smart_device).isShown());
        tap(main.findViewById(R.id.ll_smart_device));
        myDevices = follow(main, MyDeviceListActivity.class);
    }

    @After
    public void closeScreens() {
        Ui.closeScreens();
    }

    private DeviceTypeListActivity deviceTypes() throws InterruptedException {
        tap(myDevices.findViewById(R.id.tv_right_menu));
        return follow(myDevices, DeviceTypeListActivity.class);
    }

    private SearchDeviceActivity search(String keyword) throws InterruptedException {
        DeviceTypeListActivity types = deviceTypes();
        tap(types.findViewById(R.id.iv_right_menu));
        SearchDeviceActivity search = follow(types, SearchDeviceActivity.class);
        ((TextView) search.findViewById(R.id.cet_search)).setText(keyword);
        tap(search.findViewById(R.id.tv_search));
        return search;
    }

    /**
     * Returns the view of the pager's current fragment; it is null until that fragment's view is
     * created, so callers check for null before reading its texts.
     */
    private static View page(DeviceTypeListActivity types) {
        ViewPager pager = types.findViewById(R.id.vp_device_list);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    @Test
    public void eachDeviceTypeListsItsDevices() throws Exception {
        DeviceTypeListActivity types = deviceTypes();
        Ui.await(() -> page(types) != null && Ui.texts(page(types)).contains("木木血压计"));
        assertTrue(Ui.texts(page(types)).contains("鱼跃血压计"));
        ((ViewPager) types.findViewById(R.id.vp_device_list)).setCurrentItem(4);
        Ui.await(() -> page(types) != null && Ui.texts(page(types)).contains("爱国者手环"));
        assertFalse(Ui.texts(page(types)).contains("木木血压计"));
        assertTrue(Ui.texts(types.findViewById(R.id.tab_device_list)).contains("手环"));
    }

    @Test
    public void searchRefusesAnEmptyKeywordAndFindsDevicesByName() throws Exception {
        SearchDeviceActivity search = search("");
        // An empty keyword is refused with this toast, and the same search screen is then reused
        // for a real keyword.
        assertEquals("请输入搜索内容!", ShadowToast.getTextOfLatestToast());
        ((TextView) search.findViewById(R.id.cet_search)).setText("血糖");
        tap(search.findViewById(R.id.tv_search));
        View results = search.findViewById(R.id.rv_device_type);
        Ui.await(() -> Ui.texts(results).contains("爱奥乐血糖仪"));
        assertTrue(Ui.texts(results).contains("鱼跃血糖仪"));
        // Results are filtered by the keyword 血糖, so a blood pressure meter from the catalogue
        // must not appear.
        assertFalse(Ui.texts(results).contains("鱼跃血压计"));
    }

    /** Opens the blood-pressure meter's bind page, binds, and picks the meter that the scan finds. */
    private DeviceBindActivity bindTheMeter() throws InterruptedException {
        SearchDeviceActivity search = search("木木");
        Ui.await(() -> Ui.texts(search.findViewById(R.id.rv_device_type)).contains("木木血压计"));
        tap(search.findViewById(R.id.ll_item));
        DeviceBindActivity bind = follow(search, DeviceBindActivity.class);
        tap(bind.findViewById(R.id.tv_bind));
        // Lets 200 ms of main looper time pass after the bind tap so the screen can register its
        // LE scan callbacks, which the loop below feeds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice meter = adapter.getRemoteDevice(METER_MAC);
        shadowOf(meter).setName("MUMU-BLE");
        // Iterates over a copy so that a callback which stops the scan, and so changes the
        // registered set, does not disturb the iteration.
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            // Reports the meter with a signal strength of -50 and an empty scan record.
            scan.onLeScan(meter, -50, new byte[0]);
        }
        // Advances the main looper by 11 seconds, running main-thread work posted with delays up
        // to that, before the latest dialog's list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        ListView found = ShadowDialog.getLatestDialog().findViewById(R.id.search_list);
        // Exactly one entry is expected, the single meter that was fed in.
        Ui.await(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        // The item view is built by the adapter itself, so the click carries the same view and
        // position the list would pass.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return bind;
    }

    @Test
    public void aMeterBoundOverBluetoothShowsInMyDevicesAndIsNotBoundTwice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission grants, the BLE feature and the enabled adapter set the shadows up as a
        // phone able to scan before the bind starts.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        DeviceBindActivity bind = bindTheMeter();
        // before the bind opens my devices anew: the SDK hands the list to the screen that asked last
        Ui.await(() -> Ui.texts(myDevices.findViewById(R.id.lv_my_device)).contains("木木血压计"));
        // The bound entry must show the meter's address as well as its name.
        assertTrue(Ui.texts(myDevices.findViewById(R.id.lv_my_device)).contains(METER_MAC));
        // Follows the activity that the bind screen started, which must be MyDeviceListActivity.
        follow(bind, MyDeviceListActivity.class);

        bindTheMeter();
        // A second bind of the same meter by the same user must be refused with this toast.
        Ui.awaitToast("设备已被自己绑定");
    }
}
