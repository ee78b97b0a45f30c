/*
 * Keeps a fixed two-way table between connect-type numbers and driver keys, each key paired with
 * its scan type. The static initializer fills both maps through add when the class loads, so every
 * lookup sees the complete table, and nothing writes to the maps afterwards. getDevice looks up by
 * number and getConnectType by key, and the two give each other's answer for every listed entry.
 */
package cn.jalvovio.core.lib.bluetooth;

import cn.jalvovio.core.lib.bluetooth.model.DeviceInfo2;

import java.util.HashMap;
import java.util.Map;

/**
 * The connect types: each number stands for one driver key of BleDeviceManager.createDevice.
 *
 * The numbers are this project's own: every key createDevice tests is numbered 1, 2, 3 ... in the
 * order createDevice first tests it, and a number stays with its key. getDevice(number) gives the
 * key and scan type, getConnectType(key) gives the number back. Keys of classic Bluetooth devices
 * (found by discovery and linked over SPP) have SCAN_CLASSIC, the others SCAN_BLE.
 */
public final class DeviceFactory {

    /**
     * Scan-type codes stored in each DeviceInfo2, which reads 1 as an LE scan and 2 as classic
     * discovery.
     */
    private static final int SCAN_BLE = 1;
    private static final int SCAN_CLASSIC = 2;

    /**
     * Number-to-entry side of the table, read by getDevice.
     */
    private static final Map<Integer, DeviceInfo2> devices = new HashMap<>();
    /**
     * Key-to-number side, read by getConnectType; add writes both maps in the same call so they
     * stay each other's inverse.
     */
    private static final Map<String, Integer> connectTypes = new HashMap<>();

    static {
        // Numbers run from 1 to 80 without gaps, so getDevice returns an entry for exactly that
        // range.
        add(1, "XIAOMI_WEIGHT", SCAN_BLE);
        add(2, "AIGO", SCAN_BLE);
        add(3, "WOLAI_WEIGHT", SCAN_BLE);
        add(4, "FG223LB", SCAN_BLE);
        add(5, "MYBODY", SCAN_BLE);
        add(6, "MIO_LINK", SCAN_BLE);
        add(7, "MIO_FUSE", SCAN_BLE);
        add(8, "MIO_ALPHA2", SCAN_BLE);
        add(9, "UBUNTA", SCAN_BLE);
        add(10, "BAOLAITE_TIWENJI", SCAN_BLE);
        add(11, "BAOLAITE_BLOOD", SCAN_BLE);
        add(12, "YUWELL_BLOODGLUCOSE", SCAN_BLE);
        add(13, "YUWELL_BP", SCAN_BLE);
        add(14, "MUMU_BP", SCAN_BLE);
        add(15, "BIOLAND_BGM", SCAN_BLE);
        add(16, "BIOLAND_BPM", SCAN_BLE);
        add(17, "SANNUO_BLOODGLUCOSE", SCAN_BLE);
        add(18, "MO_SCALE", SCAN_BLE);
        add(19, "GJTX_BLUETOOTH", SCAN_BLE);
        add(20, "HANYOU_BLUETOOTH", SCAN_BLE);
        add(21, "AIGO_TEMP", SCAN_BLE);
        add(22, "HEKE_SPORT", SCAN_BLE);
        add(23, "LINK_TOP", SCAN_BLE);
        add(24, "WOQI_SPORT", SCAN_BLE);
        add(25, "KIDOO_TEMPERATURE", SCAN_BLE);
        add(26, "AIGO_BLOODGLUCOSE", SCAN_BLE);
        add(27, "THREESEVEN_BLUETOOTH", SCAN_BLE);
        add(28, "XIMENG_BLOODPRESS", SCAN_BLE);
        add(29, "KANGK_BLUETOOTH", SCAN_BLE);
        add(30, "CARENOVO_BLOODGLUCOSE", SCAN_BLE);
        // Only 31, 32 and 40 use classic discovery; every other entry is found by an LE scan.
        add(31, "MAIBOBO_BLOODGLUCOSE", SCAN_CLASSIC);
        add(32, "KANGTAI_BLOODPRESS", SCAN_CLASSIC);
        add(33, "TANGPLUS_CODE", SCAN_BLE);
        add(34, "BAIJIE_BLOODGLUCOSE", SCAN_BLE);
        add(35, "BIOLIGHT_OXIMETER", SCAN_BLE);
        add(36, "LAKALA_BAND", SCAN_BLE);
        add(37, "YIAN_BLUETOOTH_BLOODPRESS", SCAN_BLE);
        add(38, "YIAN_BLUETOOTH_BLOODGLUCOSE", SCAN_BLE);
        add(39, "LEYU_CHILD_THERMOMETER", SCAN_BLE);
        add(40, "KANGTAI_OXIMETER", SCAN_CLASSIC);
        add(41, "SHUQITONG_OXIMETER_BLUETOOTH", SCAN_BLE);
        add(42, "TONGFANG_SCALE_BLUETOOTH", SCAN_BLE);
        add(43, "YUNKANGBAO_SCALE_BLUETOOTH", SCAN_BLE);
        add(44, "BOGUAN_THERMOMETER_BLUETOOTH", SCAN_BLE);
        add(45, "BOGUAN_SCALE_BLUETOOTH", SCAN_BLE);
        add(46, "AIAOLE_A666B_BLUETOOTH", SCAN_BLE);
        add(47, "LEYU2_THERMOMETER_BLUETOOTH", SCAN_BLE);
        add(48, "JINGHONG_FILO1", SCAN_BLE);
        add(49, "JINGHONG_FILO2", SCAN_BLE);
        add(50, "FEIBITE_CK11S_BT", SCAN_BLE);
        add(51, "FEIBITE_CK12_BT", SCAN_BLE);
        add(52, "FEIBITE_CK13_BT", SCAN_BLE);
        add(53, "MUMU_BLOODPRESS_BT", SCAN_BLE);
        add(54, "YICHENG_BLOODGLUCOSE_BT", SCAN_BLE);
        add(55, "PELREREX_DOT", SCAN_BLE);
        add(56, "XUNZHI_M95", SCAN_BLE);
        add(57, "XUNZHI_M91", SCAN_BLE);
        add(58, "PELREREX_REST_ON", SCAN_BLE);
        add(59, "DONGHA_BAND_BT", SCAN_BLE);
        add(60, "OMRON_BP_BT", SCAN_BLE);
        add(61, "DORTANO_AIR_BG_BT", SCAN_BLE);
        add(62, "COMPER_TEMP_BT", SCAN_BLE);
        add(63, "WELLARIX_TEMP_BT", SCAN_BLE);
        add(64, "WELLARIX_SCALES_BT", SCAN_BLE);
        add(65, "ZHAOGUAN_BO_BT", SCAN_BLE);
        add(66, "BODY_CLOTH_BT", SCAN_BLE);
        add(67, "BIOLIGHT_FETAL_HR_BT", SCAN_BLE);
        add(68, "WELLARIX_PREG_TEMP_BT", SCAN_BLE);
        add(69, "COMPER_FETAL_HR_BT", SCAN_BLE);
        add(70, "DONGHUA_POM_BAND_BT", SCAN_BLE);
        add(71, "DONGHA_DH115LITE_BAND_BT", SCAN_BLE);
        add(72, "EZON_INFO", SCAN_BLE);
        add(73, "FERACE_BT", SCAN_BLE);
        add(74, "BOZLUN_BT", SCAN_BLE);
        add(75, "SKMEI_BT", SCAN_BLE);
        add(76, "KAPAQI_THERMOMETER_BT", SCAN_BLE);
        add(77, "KAPAQI_ECG_BT", SCAN_BLE);
        add(78, "RUIKANG_ECG_BT", SCAN_BLE);
        add(79, "BOZLUN_BT_B30", SCAN_BLE);
        add(80, "FILO2_BT", SCAN_BLE);
    }

    /**
     * Private because the class offers only static lookups and holds no per-instance state.
     */
    private DeviceFactory() {
    }

    /**
     * A repeated number would replace its devices entry yet leave the old key still mapped to that
     * number, and a repeated key would make getConnectType return the later number, so numbers and
     * keys must each stay unique.
     */
    private static void add(int connectType, String key, int scanType) {
        devices.put(connectType, new DeviceInfo2(key, scanType));
        connectTypes.put(key, connectType);
    }

    /**
     * The entry of a connect type, or null for a number with no entry.
     */
    public static DeviceInfo2 getDevice(int connectType) {
        // The int is boxed for the lookup; 0, a negative number or 81 finds nothing and gives
        // null, so callers must check before reading the entry.
        return devices.get(connectType);
    }

    /**
     * The connect type of a driver key, or -1 for an unknown key.
     */
    public static int getConnectType(String key) {
        // The lookup is exact and case-sensitive: "AIGO" gives 2 but "aigo" gives -1, and a null
        // key also finds nothing.
        Integer connectType = connectTypes.get(key);
        // -1 cannot clash with a real connect type, since every number in the table is positive.
        return connectType != null ? connectType : -1;
    }
}
