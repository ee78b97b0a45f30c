/*
 * Part of the stand-in server (see StandInServer): the device part of the app's server, under
 * app/device/. It sells the devices of the health SDK's catalogue (Catalogue), by their kind or
 * name, each with a description page; its serial number and connect type are the SDK's, so the
 * SDK can find and bind what the app picks here; each kind is bound the way its devices are
 * (KIND_BINDINGS). The app's server and the SDK's are one backend: a binding reported or made here
 * is the account's binding in the SDK's store (StandInServer), so it shows in the user's devices.
 */
package standin;

import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DeviceApi implements Area {
    /** how a device is bound: over Bluetooth, by its QR label's code, on the maker's auth page, by a scanned list */
    private static final int BINDING_BLE = 1;
    private static final int BINDING_QR = 2;
    private static final int BINDING_AUTH = 3;
    private static final int BINDING_SCAN = 4;
    /** by kind (type_id): blood pressure, thermometer, scale by Bluetooth; glucose by label; band by page; oximeter by scan */
    private static final int[] KIND_BINDINGS = {0, BINDING_BLE, BINDING_QR, BINDING_BLE, BINDING_BLE, BINDING_AUTH,
            BINDING_SCAN};

    private final Catalogue catalogue = new Catalogue();
    /** every device of the catalogue; a device's id is its place here, from 1 */
    private final JSONArray all = catalogue.withFunction(0);

    @Override
    public MockResponse dispatch(String path, Map<String, String> p, JSONObject user, String body) throws JSONException {
        if (path.equals("app/device/page")) {
            return page(bySerial(p.get("serialNum")));
        }
        if (user == null) {
            return AppApi.fail("请先登录");
        }
        int userId = user.getInt("userId");
        switch (path) {
            case "app/device/types": {
                JSONArray types = catalogue.types();
                JSONArray list = new JSONArray();
                for (int i = 0; i < types.length(); i++) {
                    list.put(new JSONObject().put("categoryId", types.getJSONObject(i).getInt("id"))
                            .put("categoryName", types.getJSONObject(i).getString("name")));
                }
                return AppApi.ok(new JSONObject().put("list", list));
            }
            case "app/device/list": {
                String name = p.get("deviceName");
                JSONArray found = p.containsKey("categoryId") ? catalogue.ofType(num(p.get("categoryId")))
                        : catalogue.search(0, name == null ? "" : name);
                JSONArray list = new JSONArray();
                for (int i = 0; i < found.length(); i++) {
                    list.put(device(found.getJSONObject(i)));
                }
                return AppApi.ok(new JSONObject().put("list", list));
            }
            case "app/device/bind":
                return bind(userId, num(p.get("deviceId")), p.get("deviceNo"));
            case "app/device/bind/etk":
                return bind(userId, num(p.get("deviceId")), p.get("serialNum"));
            case "app/device/bind/list": {
                JSONArray ids = new JSONArray(p.containsKey("deviceIds") ? p.get("deviceIds") : "[]");
                if (ids.length() == 0) {
                    return AppApi.fail("请选择设备");
                }
                for (int i = 0; i < ids.length(); i++) {
                    if (byId(ids.getLong(i)) == null) {
                        return AppApi.fail("设备不存在");
                    }
                }
                for (int i = 0; i < ids.length(); i++) {
                    bind(userId, ids.getLong(i), "");
                }
                return AppApi.ok(new JSONObject());
            }
            default:
                if (path.startsWith("app/device/scan/")) {
                    return scanned(path.substring("app/device/scan/".length()));
                }
                return new MockResponse().setResponseCode(404);
        }
    }

    /** A device as the app lists it. */
    private JSONObject device(JSONObject sdkDevice) throws JSONException {
        StringBuilder functions = new StringBuilder();
        JSONArray info = sdkDevice.getJSONArray("function_info");
        for (int i = 0; i < info.length(); i++) {
            functions.append(i == 0 ? "测量" : "、").append(info.getJSONObject(i).getString("name"));
        }
        String serial = sdkDevice.getString("device_sn");
        return new JSONObject().put("deviceId", idOf(serial)).put("deviceName", sdkDevice.getString("device_name"))
                .put("img", sdkDevice.optString("logo")).put("desp", functions.toString())
                .put("despUrl", System.getProperty(StandInServer.APP_BASE_URL, "") + "app/device/page?serialNum=" + serial)
                .put("bindingType", KIND_BINDINGS[sdkDevice.getInt("type_id")])
                .put("connectType", sdkDevice.getString("connect_name"))
                .put("serialNum", serial);
    }

    private MockResponse page(JSONObject sdkDevice) throws JSONException {
        if (sdkDevice == null) {
            return new MockResponse().setResponseCode(404);
        }
        JSONObject device = device(sdkDevice);
        return new MockResponse().setHeader("Content-Type", "text/html; charset=UTF-8")
                .setBody("<html><body><h3>" + device.getString("deviceName") + "</h3><p>" + device.getString("desp")
                        + "，通过蓝牙连接手机，测量结果自动同步到健康档案。</p></body></html>");
    }

    private MockResponse bind(int userId, long deviceId, String deviceNo) throws JSONException {
        if (byId(deviceId) == null) {
            return AppApi.fail("设备不存在");
        }
        if (deviceNo == null) {
            return AppApi.fail("设备编号为空");
        }
        StandInServer.bindForUser(String.valueOf(userId), byId(deviceId).getString("device_sn"), deviceNo);
        return AppApi.ok(new JSONObject());
    }

    /** The devices a scanned code names: serial numbers, separated by commas. */
    private MockResponse scanned(String code) throws JSONException {
        JSONArray list = new JSONArray();
        for (String serial : code.split(",")) {
            JSONObject device = bySerial(serial.trim());
            if (device != null) {
                list.put(new JSONObject().put("deviceId", idOf(device.getString("device_sn")))
                        .put("deviceName", device.getString("device_name")));
            }
        }
        return list.length() == 0 ? AppApi.fail("无法识别的二维码") : AppApi.ok(new JSONObject().put("deviceList", list));
    }

    private int idOf(String serial) throws JSONException {
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("device_sn").equals(serial)) {
                return i + 1;
            }
        }
        return 0;
    }

    private JSONObject byId(long deviceId) {
        return deviceId >= 1 && deviceId <= all.length() ? all.optJSONObject((int) deviceId - 1) : null;
    }

    private JSONObject bySerial(String serial) {
        return serial == null ? null : catalogue.find(serial);
    }

    private static long num(String text) {
        try {
            return text == null ? 0 : Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
