/*
 * Runs a thermometer-style BLE peripheral through BluetoothLeClass under the BaseBleDevice
 * interface. connectDevice stores the callbacks, clears the discovery flag and starts a timed
 * scan. A scan result whose address contains deviceMac36 hands that MAC to
 * bluetoothLe.setBLEService, records a Peripheral in the shared static list and makes it the
 * config's connected peripheral. Once services are discovered, serviceDiscoverListener reports
 * success through the ConnectCallback, and logServices enables notification on the fff4
 * characteristic and writes to it. Characteristic reads go to one of the Resolve* parsers, chosen
 * by the connected peripheral's model or Bluetooth name, and results travel as Handler messages or
 * as JSON to the registered DataCallback.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cc.norvaria.sdk.ble.manger.CoreConnectManger;

import cn.jalvovio.core.lib.bluetooth.ConnectCallback;
import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.ScanCallback2;
import cn.jalvovio.core.lib.bluetooth.log.Logger;
import cn.jalvovio.core.lib.bluetooth.scan.TimedLeScanCallback;

import com.example.bluetoothlibrary.BluetoothLeClass;
import com.example.bluetoothlibrary.Config;
import com.example.bluetoothlibrary.Impl.ResolveM70c;
import com.example.bluetoothlibrary.Impl.ResolveWbp;
import com.example.bluetoothlibrary.Impl.ResolveWf100;
import com.example.bluetoothlibrary.Impl.ResolveWt1;
import com.example.bluetoothlibrary.Impl.ResolveWt2;
import com.example.bluetoothlibrary.Utils;
import com.example.bluetoothlibrary.entity.ConnectBleServiceInfo;
import com.example.bluetoothlibrary.entity.Peripheral;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses context, tag, deviceCallback, bleClient, getBleClient and isConnected from BaseBleDevice,
 * since none of them is declared in this class.
 */
public class ThermometerBleDevice extends BaseBleDevice {
    private ScanCallback2 deviceCallback3;

    /**
     * ServiceUUID : FFE0
     * NotifyCharacteristicUUID : FFF4
     * also WriteCharacteristicUUID
     * WriteDescriptorUUID : 2902
     * ReadCharacteristicUUID : FFE1
     */
    private final static String SERVICE_UUID = "0000FFE0-0000-1000-8000-00805f9b34fb";
    /**
     * The notify and write constants are the same string, so every override below targets one
     * characteristic, and the descriptor calls use its client characteristic configuration
     * descriptor. These constants stay lowercase because logServices and
     * logServicesAndSendData compare them with UUID.toString(), which produces lowercase hex. An
     * uppercase value there would never match.
     */
    private final static String NOTIFY_CHAR_UUID = "0000fff4-0000-1000-8000-00805f9b34fb";
    private final static String WRITE_CHAR_UUID = "0000fff4-0000-1000-8000-00805f9b34fb";
    /**
     * READ_CHAR_UUID is matched only in logServicesAndSendData, against the lowercase output of
     * UUID.toString().
     */
    private final static String READ_CHAR_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";
    private final static String WRITE_DESC_UUID = "00002902-0000-1000-8000-00805f9b34fb";

    private String deviceName = "BLT_WF1";
    /**
     * startScan matches this value with contains and not equals, so a partial address such as the
     * last three octets accepts any device whose address includes it; the match is case-sensitive.
     */
    private String deviceMac36 = "";
    /**
     * Only connectDevice assigns this callback, and the discovery listener and onScanTimeout call
     * it without a null check, so connectDevice must run before either can fire.
     */
    private ConnectCallback connectCallback;
    /**
     * connectDevice resets this flag and serviceDiscoverListener sets it; onScanTimeout reads it
     * to decide whether to report a failed connection.
     */
    private boolean servicesDiscovered = false;

    /**
     * Created in initBluetooth during construction; closeBluetoothGatt disconnects and closes it.
     */
    private BluetoothLeClass bluetoothLe;
    private ConnectBleServiceInfo serviceInfo;

    /**
     * One parser per device family; onCharacteristicRead picks which one receives the raw bytes.
     */
    ResolveWt1 wt1 = new ResolveWt1();
    ResolveM70c m70c = new ResolveM70c();
    ResolveWf100 wf100 = new ResolveWf100();
    ResolveWt2 wt2 = new ResolveWt2();
    /**
     * Of these parsers only wf100 gets a listener in initBluetooth, so only its results reach
     * wf100Listener below.
     */
    ResolveWbp wbp = new ResolveWbp();
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds this
     * object, so the device must be constructed on a thread that has a Looper. initBluetooth
     * installs this handler as config's fragment handler.
     */
    private Handler handler17 = new Handler();
    /**
     * Each callback turns one parsed WF100 value into a Message and sends it to a handler. Only
     * onfr1 also reaches the DataCallback.
     */
    ResolveWf100.OnWF100DataListener wf100Listener = new ResolveWf100.OnWF100DataListener() {
        @Override
        public void Onvoice(String light) {
            //收到的音量值
            Message msg = new Message();
            // The volume string travels in obj and not in arg1.
            msg.what = MSG_VOICE;
            msg.obj = light;
            config.getMyFragmentHandler().sendMessage(msg);
        }

        @Override
        public void onfr1(int pBQuantity) {
            // Builds the payload handed to the DataCallback; for pBQuantity 72 the string is
            // {"deviceType":8,"HeartRate":72}.
            JSONObject object = new JSONObject();
            try {
                object.put("deviceType", 8);
                object.put("HeartRate", pBQuantity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // deviceCallback is set only by onServicesDiscovered; without it the JSON step is
            // skipped and the Handler message below is still sent.
            if (deviceCallback != null) {
                deviceCallback.onParseCallback(0, object.toString(), true);
            }
            Message msg = new Message();
            // The heart rate goes in arg1 as an int, whereas the other callbacks put their value
            // in obj.
            msg.what = MSG_HEART_RATE;
            msg.arg1 = pBQuantity;
            config.getMyFragmentHandler().sendMessage(msg);
        }

        @Override
        public void onquantity(String quantity) {
            //收到的电量值
            Message msg = new Message();
            msg.what = MSG_QUANTITY;
            msg.obj = quantity;
            config.getMyFragmentHandler().sendMessage(msg);
        }

        @Override
        public void ontime(String time) {
            //收到的时间
            Message msg = new Message();
            msg.obj = time;
            msg.what = MSG_TIME;
            // Sends to handler17 directly, whereas its sibling callbacks go through
            // config.getMyFragmentHandler(). The two are the same object unless config's handler
            // is replaced after initBluetooth.
            handler17.sendMessage(msg);

        }

        @Override
        public void onverion(String light, String ver) {
            //收到的版本号
            Message msg = new Message();
            msg.what = MSG_VERSION;
            // Only the first argument is forwarded; ver does not go into the message.
            msg.obj = light;
            config.getMyFragmentHandler().sendMessage(msg);
        }
    };

    //服务发现成功
    private BluetoothLeClass.OnServiceDiscoverListener serviceDiscoverListener = new BluetoothLeClass.OnServiceDiscoverListener() {
        @Override
        public void onServiceDiscover(BluetoothGatt gatt) {
            // The flag is set before the callbacks run so that a later onScanTimeout sees the
            // discovery and does not report a failure.
            servicesDiscovered = true;  // 耳温枪连接状态
            // Both notifications pass a null device and the fixed status codes 2 and 3.
            connectCallback.onConnectSuccess(null, 2);  // 耳温枪连接状态
            connectCallback.onServicesDiscovered(null, 3);  // 耳温枪服务发现
            // A fresh ConnectBleServiceInfo is created on every discovery, replacing the previous
            // one.
            serviceInfo = new ConnectBleServiceInfo();
            // Besides logging, logServices enables notification on the fff4 characteristic and
            // writes to it, so this call starts the data flow.
            logServices(bluetoothLe.getSupportedGattServices());
        }
    };
    //蓝牙特征值
    private BluetoothLeClass.OnDataAvailableListener dataListener = new BluetoothLeClass.OnDataAvailableListener() {
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic) {
            Log.e(tag, "onCharRead " + gatt.getDevice().getName()
                    + " read "
                    + characteristic.getUuid().toString() + " -> "
                    + Utils.bytesToHexString(characteristic.getValue()));
            // Compares UUID objects, so case does not matter here, unlike the string comparisons
            // elsewhere in the class.
            if (BluetoothLeClass.GetCharacteristicID.equals(characteristic.getUuid())) {
                byte[] datas = characteristic.getValue();
                Log.e("datas", "看看这个值是什么" + datas);
                // The model comes from the peripheral that startScan stored in config; startScan
                // always sets "WF100", so such a device skips the WT2 and M70C branches and
                // reaches wt1 here.
                if (config.getConnectPreipheralOpsition().getModel().equals("WT2")) {
                    // The (Activity) casts in this listener require the Context given to the
                    // constructor to be an Activity whenever one of these branches runs.
                    wt2.calculateData_WT2(datas, bluetoothLe, (Activity) context, config);
                } else if (config.getConnectPreipheralOpsition().getModel().equals("M70C")) {
                    byte[] datas2 = characteristic.getValue();
                    // A null or empty value ends the M70C path before any formatting.
                    if (datas2 == null || datas2.length <= 0)
                        return;
                    StringBuilder sb = new StringBuilder(datas2.length);
                    //直接将字节数组转为16进制的字符串
                    for (byte data : datas2) {
                        // For a Byte argument, %02X adds 256 to negative values, so bytes 0x1A and
                        // 0xFF become "1A FF " with a trailing space, and M70C parsing receives
                        // that spaced form.
                        sb.append(String.format("%02X ", data));
                    }
                    String s = sb.toString();
                    m70c.calculateData_M70c(s);
                } else {
                    wt1.calculateData_WT1(datas, bluetoothLe, (Activity) context, config);
                }
            } else {
                byte[] datas = characteristic.getValue();
                // This branch selects by the peripheral's Bluetooth name instead of its model; any
                // other name falls through to the WF100 parser.
                if (config.getConnectPreipheralOpsition().getBluetooth().equals("BLT_WBP")) {
                    wbp.resolveBPData2(datas, bluetoothLe, (Activity) context);
                } else if (config.getConnectPreipheralOpsition().getBluetooth().equals("AL_WBP")) {
                    wbp.resolveALiBPData(datas, context.getApplicationContext());
                } else {
                    if (datas == null || datas.length <= 0)
                        return;
                    StringBuilder sb = new StringBuilder(datas.length);
                    //直接将字节数组转为16进制的字符串
                    for (byte data : datas) {
                        sb.append(String.format("%02X ", data));
                    }
                    // Removing the separators turns "1A FF " into "1AFF", the compact hex form
                    // that resolveBPData_wf receives.
                    String s = sb.toString().replace(" ", "");
                    Log.e("s", "this is what" + s);
                    wf100.resolveBPData_wf(s);
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic) {
            Log.e(tag, "onCharWrite " + gatt.getDevice().getName()
                    + " write "
                    + characteristic.getUuid().toString() + " -> "
                    + characteristic.getValue().toString());
        }

    };

    public ThermometerBleDevice(Context context) {
        // Passes a null DeviceConfig on to the full constructor.
        this(context, null);
    }

    public ThermometerBleDevice(Context context, DeviceConfig deviceConfig) {
        super(context, deviceConfig);
        // Field initializers run after super(...) returns and before this body, so deviceName and
        // deviceMac36 already hold their defaults when passed to the setters.
        setDeviceName(deviceName);
        setDeviceMac(deviceMac36);
        // The listener fields declared further down are also instance initializers, so they are
        // already non-null when initBluetooth registers them.
        initBluetooth();
    }

    /**
     * initBluetooth takes this from bluetoothLe; it holds the connected peripheral that steers
     * parsing and the handler that receives every MSG_ code.
     */
    Config config;
    public static final int MSG_VERSION = 17;
    public static final int MSG_TIME = 18;
    public static final int MSG_QUANTITY = 19;
    public static final int MSG_HEART_RATE = 20;
    public static final int MSG_VOICE = 21;
    /**
     * For MSG_CONNECTION_STATE, arg1 is 0 on connect and 1 on disconnect.
     */
    public static final int MSG_CONNECTION_STATE = 22;
    /**
     * The value -1 means unset. Types 0x33 and 0x39 set it to 1, and nothing in this class resets
     * it, so every peripheral built afterwards, of any type, also receives web mode 1.
     */
    public static int webMode = -1;

    /**
     * This static list is shared by all instances; both writers lock on it and skip any peripheral
     * whose SN is already present.
     */
    public static ArrayList<Peripheral> peripherals = new ArrayList<>();
    BluetoothLeClass.OnsetDevicePreipheral devicePreipheralListener = new BluetoothLeClass.OnsetDevicePreipheral() {


        @Override
        public void setDevicePreipheral(BluetoothDevice device, int Type, String SN, float Protocolnun) {
            // BluetoothLeClass calls this once for each discovered device, with a type code,
            // serial number and protocol version.
            Log.e(tag, "setDevicePreipheral===============" + device.getName());

            final Peripheral peripheral = new Peripheral();
            peripheral.setBluetooth(device.getName());
            peripheral.setPreipheralMAC(device.getAddress());

            // The type code picks the model name, for example 0x46 gives "WF100"; a code not
            // listed leaves the model unset.
            switch (Type) {
                case 0x01:
                    peripheral.setModel("WT1");
                    break;
                case 0x02:
                    peripheral.setModel("WT2");
                    break;
                case 0x03:
                    peripheral.setModel("WT3");
                    break;
                case 0x46:
                    peripheral.setModel("WF100");
                    break;
                case 0x47:
                    peripheral.setModel("WF200");
                    break;
                case 0x30:
                    peripheral.setModel("M70C");
                    break;
                case 0x33:
                    peripheral.setModel("WBP202");
                    ThermometerBleDevice.webMode = 1;
                    break;
                case 0x39:
                    peripheral.setModel("WBP204");
                    ThermometerBleDevice.webMode = 1;
                    break;

            }
            if (webMode != -1) {
                peripheral.setWebMode(webMode);
            }
            peripheral.setPreipheralSN(SN);

            peripheral.setName("Smart thermometer");
            peripheral.setBrand("Wearcare");
            peripheral.setManufacturer("blt");
            peripheral.setIsActivation(0);//是否已激活

            peripheral.setProtocolVer(Protocolnun);
            peripheral.setRemark("");

            // The duplicate test calls equals on each stored SN, so stored SNs must be non-null.
            // If the same SN is reported a second time, the new object is built and logged but not
            // added.
            synchronized (peripherals) {
                if (peripherals.size() == 0) {
                    peripherals.add(peripheral);
                } else {
                    boolean isExist = false;
                    for (int i = 0; i < peripherals.size(); i++) {
                        if (peripherals.get(i).getPreipheralSN().equals(SN)) {
                            isExist = true;
                        }
                    }
                    if (isExist == false) {
                        peripherals.add(peripheral);
                    }
                }
                Log.e("the connecting devie", peripheral.toString());
            }
        }
    };

    private void initBluetooth() {
        bluetoothLe = new BluetoothLeClass(context);
        // initialize() runs before getConfig() and before any listener is registered.
        bluetoothLe.initialize();

        config = bluetoothLe.getConfig();
        bluetoothLe.setBluetoothGattCallback();                           //初始化蓝牙回调
        bluetoothLe.setOnServiceDiscoverListener(serviceDiscoverListener);//注册服务发现回调
        bluetoothLe.setOnsetDevicePreipheral(devicePreipheralListener);   //注册扫描设备回调
        bluetoothLe.setOnDataAvailableListener(dataListener);             //注册数据回调
        bluetoothLe.setOnConnectListener(connectListener);
        bluetoothLe.setOnDisconnectListener(disconnectListener);
        // Connects the WF100 parser's output to the listener declared above.
        wf100.setOnWF100DataListener(wf100Listener);
        // This makes handler17 the destination of every config.getMyFragmentHandler() message in
        // this class.
        config.setMyFragmentHandler(handler17);
    }

    BluetoothLeClass.OnConnectListener connectListener = new BluetoothLeClass.OnConnectListener() {
        // Only signals the state change; the gatt argument is used for logging alone.
        @Override
        public void onConnect(BluetoothGatt gatt) {
            Log.i(tag, "onConnect====" + gatt);
            Message msg = new Message();
            msg.what = MSG_CONNECTION_STATE;
            msg.arg1 = 0;
            config.getMyFragmentHandler().sendMessage(msg);

        }
    };

    BluetoothLeClass.OnDisconnectListener disconnectListener = new BluetoothLeClass.OnDisconnectListener() {
        @Override
        public void onDisconnect(BluetoothGatt gatt) {
            Message msg = new Message();
            msg.what = MSG_CONNECTION_STATE;
            msg.arg1 = 1;
            config.getMyFragmentHandler().sendMessage(msg);

        }
    };

    /**
     * Scans for the configured MAC and registers the matching device as the connected peripheral.
     */
    private void startScan(long delayTime) {
        // Takes a fresh client from the base class on every scan instead of reusing an earlier
        // one.
        bleClient = getBleClient();

        // If a connection already exists, no scan starts and no callback is invoked.
        if (isConnected()) {
            return;
        }

        // With no client, the method returns without scanning, and onScanTimeout never fires.
        if (bleClient != null) {
            // connectDevice passes 10000 as the scan duration; when it elapses,
            // TimedLeScanCallback calls onScanTimeout.
            bleClient.startLeScan(new TimedLeScanCallback(delayTime) {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    String deviceName = device.getName();
                    String deviceMac = device.getAddress();
                    Logger.debug(tag, "device: " + deviceName + "  mac: " + deviceMac);
                    // For example, an address "AA:BB:CC:DD:EE:FF" matches a configured "DD:EE:FF".
                    // An empty address is skipped.
                    if (!TextUtils.isEmpty(deviceMac) && deviceMac.contains(deviceMac36)) {
                        // Hands the matched MAC to BluetoothLeClass before the peripheral is
                        // recorded in config.
                        bluetoothLe.setBLEService(deviceMac36);
                        final Peripheral peripheral = new Peripheral();
                        peripheral.setBluetooth(device.getName());
                        peripheral.setPreipheralMAC(device.getAddress());

                        // The model, SN and protocol version are fixed here, whatever device
                        // matched. In onCharacteristicRead, data from this peripheral therefore
                        // goes to wt1, or else to the WBP or WF100 paths according to its
                        // Bluetooth name.
                        peripheral.setModel("WF100");

                        if (webMode != -1) {
                            peripheral.setWebMode(webMode);
                        }
                        peripheral.setPreipheralSN("aa");

                        peripheral.setName("Smart thermometer");
                        peripheral.setBrand("Wearcare");
                        peripheral.setManufacturer("blt");
                        peripheral.setIsActivation(0);//是否已激活

                        peripheral.setProtocolVer(1);
                        peripheral.setRemark("");

                        synchronized (peripherals) {
                            if (peripherals.size() == 0) {
                                peripherals.add(peripheral);
                            } else {
                                boolean isExist = false;
                                for (int i = 0; i < peripherals.size(); i++) {
                                    // Because the SN is always "aa", only the first matched
                                    // peripheral enters the list. Later matches are still stored
                                    // in config below.
                                    if (peripherals.get(i).getPreipheralSN().equals("aa")) {
                                        isExist = true;
                                    }
                                }
                                if (isExist == false) {
                                    peripherals.add(peripheral);
                                }
                            }
                            Log.e("the connecting devie", peripheral.toString());
                        }

                        peripheral.setPreipheralMAC(device.getAddress());

                        // From this point onCharacteristicRead selects parsers using this
                        // peripheral.
                        config.setConnectPreipheralOpsition(peripheral);
                        // Stops this callback's scan as soon as the first matching device is
                        // found.
                        bleClient.stopScan(this);
                    }
                }

                @Override
                public void onScanTimeout() {
                    Logger.debug(tag, deviceMac36 + " ：扫描时间结束... " + peripherals);
                    // Failure is reported only if no service discovery has happened since
                    // connectDevice.
                    if (!servicesDiscovered) {
                        connectCallback.onConnectFailure(null);
                    }
                }
            });


        }
    }

    /**
     * Subscribes to the read or notify characteristic of the service described by the given info.
     */
    private void subscribeToServiceCharacteristic(List<BluetoothGattService> gattServices, ConnectBleServiceInfo info) {
        // Takes the UUIDs from info instead of the class constants. The service comparison is a
        // plain string equals, so info must hold lowercase UUID strings.
        if (gattServices == null) return;
        Log.e("displayGattServices", info.toString());
        String uuid = null;
        for (BluetoothGattService gattService : gattServices) {
            uuid = gattService.getUuid().toString();
            Log.e("uuid", "" + gattService.getUuid().toString());
            if (info.getServiceUUID().equals(uuid)) {
                List<BluetoothGattCharacteristic> gattCharacteristics =
                        gattService.getCharacteristics();
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {

                    uuid = gattCharacteristic.getUuid().toString();
                    Log.e(tag, "" + gattCharacteristic.getUuid().toString());
                    // On each characteristic, the read UUID is tested before the notify UUID.
                    // Either match subscribes, and the return ends both loops, so at most one
                    // characteristic is set up per call.
                    if (uuid.equals(info.getCharateReadUUID())) {
                        Log.e("连接GattCharacteUuid", uuid + ", CharacteSize: " + gattCharacteristics.size());
                        bluetoothLe.setCharacteristicNotification(gattCharacteristic, true, info);//设置订阅特征的Notifyc描述
                        // The read match also triggers an immediate read, whereas the notify match
                        // only subscribes.
                        bluetoothLe.readCharacteristic(gattCharacteristic);
                        Log.e("--------1------", "11");
                        return;
                    }
                    if (uuid.equals(info.getCharateUUID())) {
                        Log.e("连接GattCharacteUuid", uuid + ", CharacteSize: " + gattCharacteristics.size());
                        bluetoothLe.setCharacteristicNotification(gattCharacteristic, true, info);//设置订阅特征的Notifyc描述
                        return;
                    }
                }
            }
        }

    }


    /**
     * Walks every service, not only FFE0, so a fff4 characteristic under any service gets
     * notification and a write.
     */
    private void logServices(List<BluetoothGattService> bluetoothGattServices) {
        if (bluetoothGattServices == null) return;
        for (BluetoothGattService bluetoothGattService : bluetoothGattServices) {
            int type = bluetoothGattService.getType();
            Log.e(tag, "-->service type:" + Utils.getServiceType(type));
            Log.e(tag, "-->includedServices size:"
                    + bluetoothGattService.getIncludedServices().size());
            Log.e(tag, "-->service uuid:" + bluetoothGattService.getUuid());

            List<BluetoothGattCharacteristic> bluetoothGattCharacteristics = bluetoothGattService
                    .getCharacteristics();
            for (BluetoothGattCharacteristic bluetoothGattCharacteristic : bluetoothGattCharacteristics) {
                Log.e(tag, "---->char uuid:" + bluetoothGattCharacteristic.getUuid());
                int permission = bluetoothGattCharacteristic.getPermissions();
                Log.e(tag, "---->char permission:" + Utils.getCharPermission(permission));
                int property = bluetoothGattCharacteristic.getProperties();
                Log.e(tag, "---->char property:" + Utils.getCharPropertie(property));
                Log.e(tag, "=" + bluetoothGattCharacteristic.getUuid().toString());
                if (bluetoothGattCharacteristic.getUuid().toString().equals(NOTIFY_CHAR_UUID)) {
                    // Notification is enabled before the write is issued, so a reply to the write
                    // can arrive as a notification.
                    bluetoothLe.setCharacteristicNotification(bluetoothGattCharacteristic, true);//设置订阅特征的Notifyc描述
                    bluetoothLe.writeCharacteristic(bluetoothGattCharacteristic);
                }

                List<BluetoothGattDescriptor> gattDescriptors = bluetoothGattCharacteristic
                        .getDescriptors();
                for (BluetoothGattDescriptor gattDescriptor : gattDescriptors) {
                    Log.e(tag, "-------->desc uuid:" + gattDescriptor.getUuid());
                    int descPermission = gattDescriptor.getPermissions();
                    Log.e(tag, "-------->desc permission:"
                            + Utils.getDescPermission(descPermission));
                    byte[] desData = gattDescriptor.getValue();
                    if (desData != null && desData.length > 0) {
                        Log.e(tag, "-------->desc value:" + new String(desData));
                    }
                }
            }
        }
    }

    public byte[] StringToByteArray(String command) {
        // Expects hex byte tokens separated by single spaces; a double or leading space yields an
        // empty token, which makes parseInt throw NumberFormatException.
        String[] str_Arrays = command.split(" ");
        byte[] bytes = new byte[str_Arrays.length];
        for (int i = 0; i < str_Arrays.length; i++) {
            // The cast keeps only the low 8 bits, so "AA 01 FF" becomes {-86, 1, -1} and an
            // oversized token such as "1FF" also becomes -1.
            bytes[i] = (byte) Integer.parseInt(str_Arrays[i], 16);//按十六进制解析
            Logger.error(tag, "StringToByteArray\u3000" + i + "  " + bytes[i]);
        }
        return bytes;
    }

    /**
     * Same walk as logServices, but it also logs characteristic values and acts on the ffe1 read
     * characteristic instead of fff4.
     */
    private void logServicesAndSendData(List<BluetoothGattService> bluetoothGattServices) {
        if (bluetoothGattServices == null) return;
        for (BluetoothGattService bluetoothGattService : bluetoothGattServices) {
            int type = bluetoothGattService.getType();
            Log.e(tag, "-->service type:" + Utils.getServiceType(type));
            Log.e(tag, "-->includedServices size:"
                    + bluetoothGattService.getIncludedServices().size());
            Log.e(tag, "-->service uuid:" + bluetoothGattService.getUuid());

            List<BluetoothGattCharacteristic> bluetoothGattCharacteristics = bluetoothGattService
                    .getCharacteristics();
            for (BluetoothGattCharacteristic bluetoothGattCharacteristic : bluetoothGattCharacteristics) {
                Log.e(tag, "---->char uuid:" + bluetoothGattCharacteristic.getUuid());
                int permission = bluetoothGattCharacteristic.getPermissions();
                Log.e(tag, "---->char permission:" + Utils.getCharPermission(permission));
                int property = bluetoothGattCharacteristic.getProperties();
                Log.e(tag, "---->char property:" + Utils.getCharPropertie(property));


                byte[] data = bluetoothGattCharacteristic.getValue();
                if (data != null && data.length > 0) {
                    Log.e(tag, "---->char value:" + new String(data));
                }

                Log.e(tag, "=" + bluetoothGattCharacteristic.getUuid().toString());

                if (bluetoothGattCharacteristic.getUuid().toString().equals(READ_CHAR_UUID)) {
                    bluetoothLe.setCharacteristicNotification(bluetoothGattCharacteristic, true);//设置订阅特征的Notifyc描述
                    // Sets a fixed text value on the characteristic before writing it, so the
                    // write carries that text.
                    bluetoothGattCharacteristic.setValue("send data->");
                    bluetoothLe.writeCharacteristic(bluetoothGattCharacteristic);//write value test
                }

                List<BluetoothGattDescriptor> gattDescriptors = bluetoothGattCharacteristic
                        .getDescriptors();
                for (BluetoothGattDescriptor gattDescriptor : gattDescriptors) {
                    Log.e(tag, "-------->desc uuid:" + gattDescriptor.getUuid());
                    int descPermission = gattDescriptor.getPermissions();
                    Log.e(tag, "-------->desc permission:"
                            + Utils.getDescPermission(descPermission));

                    byte[] desData = gattDescriptor.getValue();
                    if (desData != null && desData.length > 0) {
                        Log.e(tag, "-------->desc value:" + new String(desData));
                    }
                }
            }


        }
    }

    private void readHealthServices(List<BluetoothGattService> gattServices) {
        if (gattServices == null) {
            return;
        }
        String uuid = null;

        // Loops through available GATT Services.
        for (BluetoothGattService gattService : gattServices) {

            uuid = gattService.getUuid().toString();
            // contains matches the substring anywhere in the full 128-bit string, not only in the
            // short-UUID field.
            if (uuid.contains("1810") || uuid.contains("180f")) {
                Log.e(tag, "displayGattServices: " + uuid);
                List<BluetoothGattCharacteristic> gattCharacteristics =
                        gattService.getCharacteristics();
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {

                    // 对订阅通知特征的处理代码
                    Log.e("console", "2gatt Characteristic: " + gattCharacteristic.getUuid().toString());
                    // Every characteristic of a matched service is subscribed and then read
                    // immediately, with no wait between requests.
                    bluetoothLe.setCharacteristicNotification(gattCharacteristic, true);//开关蓝牙数据订阅，注意是订阅。第二个参数决定是否使能特征监听
                    bluetoothLe.readCharacteristic(gattCharacteristic);


                }
            }
        }
    }

    @Override
    public void writeDataToCharacteristic(DataCallback callback, byte[] data) {
        // Every write goes to the FFE0 service and the fff4 characteristic, whatever the caller
        // intends.
        super.writeDataToCharacteristic(callback, SERVICE_UUID, WRITE_CHAR_UUID, data);

    }

    @Override
    public void writeDataToDescriptor(DataCallback callback, byte[] data) {
        // Targets the 2902 descriptor under the same fff4 characteristic.
        super.writeDataToDescriptor(callback, SERVICE_UUID, WRITE_CHAR_UUID, WRITE_DESC_UUID, data);
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback callback) {
        Logger.error(tag, "enableNotificationOfCharacteristic ------------- ");
        super.enableNotificationOfCharacteristic(callback, SERVICE_UUID, NOTIFY_CHAR_UUID);
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback callback) {
        super.enableNotificationOfDescriptor(callback, SERVICE_UUID, NOTIFY_CHAR_UUID, WRITE_DESC_UUID);
    }

    @Override
    public void readDataFromDescriptor(DataCallback callback) {
        super.readDataFromDescriptor(callback, SERVICE_UUID, NOTIFY_CHAR_UUID, WRITE_DESC_UUID);
    }

    @Override
    public void readDataFromCharacteristic(DataCallback callback) {
        super.readDataFromCharacteristic(callback, SERVICE_UUID, NOTIFY_CHAR_UUID);
    }

    @Override
    public void onServicesDiscovered(DataCallback callback) {
        // Only stores the callback; onfr1 is its only user in this class, and it sends heart-rate
        // JSON.
        this.deviceCallback = callback;
    }

    @Override
    public void connectDevice(ConnectCallback connectCallback, ScanCallback2 scanCallback, Activity act, View v) {
        Logger.error(tag, "connectDevice bod ");
        // Reset before scanning so that a discovery from an earlier session cannot suppress this
        // session's failure report.
        servicesDiscovered = false;
        this.connectCallback = connectCallback;
        this.deviceCallback3 = scanCallback;

        startScan(10000);
    }

    @Override
    public void closeBluetoothGatt() {
        // The base GATT is closed first, then bluetoothLe is disconnected, and only then closed.
        super.closeBluetoothGatt();
        bluetoothLe.disconnect();
        bluetoothLe.close();
    }

    @Override
    public String parse(int type, String msg) {
        // Returns an empty string for every type and message.
        String deviceType = "";

        return deviceType;
    }

    @Override
    public void setDevice(String deviceName, String deviceMac) {
        // Updating the local fields as well means the next startScan matches the new MAC.
        super.setDevice(deviceName, deviceMac);
        Logger.error(tag, "deviceName   " + deviceName);
        Logger.error(tag, "deviceMac  " + deviceMac);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    @Override
    public void setDeviceName(String deviceName) {
        super.setDeviceName(deviceName);
        this.deviceName = deviceName;
    }

    @Override
    public void setDeviceMac(String deviceMac) {
        super.setDeviceMac(deviceMac);
        this.deviceMac36 = deviceMac;
    }

    @Override
    public void stopScanBluetooth() {
        Logger.error(tag, "stopScanBluetooth 1 ");

        // Acts only on the CoreConnectManger singleton, turning the ECG channel off and then
        // disconnecting. It does not touch this class's bleClient scan or bluetoothLe.
        CoreConnectManger.getInstance().switchEcgChannel(false);
        CoreConnectManger.getInstance().disconnect();

    }

    public static String formatDouble4(double d) {
        // "#.00" always prints two decimals and drops a zero integer part, so 3.14159 gives "3.14"
        // and 0.5 gives ".50". The separator follows the default locale.
        DecimalFormat df = new DecimalFormat("#.00");
        return df.format(d);
    }

    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // Any failure, including an unknown package name, is caught below, and the method
            // returns the initial "".
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            // A null or empty versionName also yields "".
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    public static void sendMsg(int what, Handler myFragmentHandler, Object str) {
        Message msg;
        msg = new Message();
        msg.what = what;
        msg.obj = str;
        // With a null handler the message is built and then dropped without any error.
        if (myFragmentHandler != null)
            myFragmentHandler.sendMessage(msg);

    }
}
