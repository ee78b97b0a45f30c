/*
 * Part of the stand-in of the health SDK's API server (see StandInServer): the device catalogue it
 * holds, a few kinds of device and some models of each, with the driver key (connect_name) and the
 * connect type that the SDK's Bluetooth layer numbers it with (DeviceFactory).
 */
package standin;

import cn.jalvovio.core.lib.bluetooth.DeviceFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Catalogue {
    private final JSONArray types = new JSONArray();
    private final JSONArray devices = new JSONArray();

    Catalogue() {
        try {
            type(1, "血压计");
            type(2, "血糖仪");
            type(3, "体温计");
            type(4, "体脂秤");
            type(5, "手环");
            type(6, "血氧仪");
            device("YUWELL_BP", "鱼跃血压计", 1, 3);
            device("MUMU_BP", "木木血压计", 1, 3);
            device("YUWELL_BLOODGLUCOSE", "鱼跃血糖仪", 2, 4);
            device("BIOLAND_BGM", "爱奥乐血糖仪", 2, 4);
            device("BAOLAITE_TIWENJI", "保莱特体温计", 3, 5);
            device("XIAOMI_WEIGHT", "小米体脂秤", 4, 7);
            device("AIGO", "爱国者手环", 5, 1, 2);
            device("EZON_INFO", "运动手表", 5, 1, 8);
            device("BIOLIGHT_OXIMETER", "宝莱特血氧仪", 6, 9, 8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void type(int id, String name) throws JSONException {
        types.put(new JSONObject().put("id", id).put("name", name));
    }

    private void device(String key, String name, int typeId, int... functions) throws JSONException {
        JSONArray functionInfo = new JSONArray();
        for (int function : functions) {
            functionInfo.put(new JSONObject().put("functional_id", function).put("name", functionName(function)));
        }
        devices.put(new JSONObject().put("device_sn", "SN-" + key).put("device_name", name)
                .put("type_id", typeId).put("connect_name", key).put("connect_type", DeviceFactory.getConnectType(key))
                .put("link_type", 1).put("logo", "").put("function_info", functionInfo));
    }

    JSONArray types() {
        return types;
    }

    JSONArray ofType(long typeId) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < devices.length(); i++) {
            if (devices.optJSONObject(i).optLong("type_id") == typeId) {
                list.put(devices.optJSONObject(i));
            }
        }
        return list;
    }

    /** Devices of a kind whose name or serial holds the text. */
    JSONArray search(long typeId, String text) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.optJSONObject(i);
            if ((typeId == 0 || device.optLong("type_id") == typeId) && text != null
                    && (device.optString("device_name").contains(text) || device.optString("device_sn").contains(text))) {
                list.put(device);
            }
        }
        return list;
    }

    /** Devices that measure the function; 0 is every device. */
    JSONArray withFunction(long functionalId) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < devices.length(); i++) {
            if (functionalId == 0 || hasFunction(devices.optJSONObject(i), functionalId)) {
                list.put(devices.optJSONObject(i));
            }
        }
        return list;
    }

    boolean hasFunction(JSONObject device, long functionalId) {
        JSONArray functions = device.optJSONArray("function_info");
        for (int i = 0; i < functions.length(); i++) {
            if (functions.optJSONObject(i).optLong("functional_id") == functionalId) {
                return true;
            }
        }
        return false;
    }

    JSONObject find(String deviceSn) {
        for (int i = 0; i < devices.length(); i++) {
            if (devices.optJSONObject(i).optString("device_sn").equals(deviceSn)) {
                return devices.optJSONObject(i);
            }
        }
        return null;
    }

    /** The functional id of a kind of data, as the upload and query paths name it; 0 if none. */
    static int functionalId(String kind) {
        switch (kind) {
            case "sport":
                return 1;
            case "sleep":
                return 2;
            case "bloodpress":
                return 3;
            case "bloodglucose":
                return 4;
            case "temperature":
                return 5;
            case "weight":
                return 7;
            case "heart":
                return 8;
            case "bloodoxygen":
                return 9;
            default:
                return 0;
        }
    }

    private static String functionName(int functionalId) {
        switch (functionalId) {
            case 1:
                return "运动";
            case 2:
                return "睡眠";
            case 3:
                return "血压";
            case 4:
                return "血糖";
            case 5:
                return "体温";
            case 7:
                return "体重";
            case 8:
                return "心率";
            default:
                return "血氧";
        }
    }
}
