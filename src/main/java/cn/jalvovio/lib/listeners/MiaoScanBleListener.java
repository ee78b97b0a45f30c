package cn.jalvovio.lib.listeners;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The devices a BLE scan found, one map each.
 */
public interface MiaoScanBleListener {
    void onScanbleResponse(ArrayList<HashMap<String, String>> devices);
}
