/*
 * Part of the stand-in server (see StandInServer): the sync part of the app's server, under
 * app/sync/<kind>, to which the app posts the readings it fetched from the health SDK
 * ({"list":[readings]}). Each reading is kept with its createTime among the account's vital signs
 * (VitalsignApi), under the sign the vital-sign screens read; kinds those screens don't show
 * (temperature, blood oxygen, urinalysis, fetal heart) are kept under their own names.
 */
package standin;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SyncApi implements Area {
    /** the sign each kind of the path is kept under */
    private static final Map<String, String> SIGNS = new HashMap<>();

    static {
        String[] kinds = {"bloodpressure", "bloodPressure", "bloodglucose", "bloodSugar", "weight", "weightObj",
                "bodyfat", "bodyFat", "heartrate", "heartRate", "sport", "exercise", "sleep", "sleep",
                "temperature", "temperature", "bloodoxygen", "bloodOxygen", "urinalysis", "urinalysis",
                "fetalheart", "fetalHeart"};
        for (int i = 0; i < kinds.length; i += 2) {
            SIGNS.put(kinds[i], kinds[i + 1]);
        }
    }

    @Override
    public MockResponse dispatch(String path, Map<String, String> params, JSONObject user, String body) throws JSONException {
        if (user == null) {
            return AppApi.fail("请先登录");
        }
        String kind = path.substring(path.lastIndexOf('/') + 1);
        if (!SIGNS.containsKey(kind)) {
            return new MockResponse().setResponseCode(404);
        }
        JSONArray readings = new JSONArray(params.containsKey("list") ? params.get("list") : "[]");
        long now = System.currentTimeMillis();
        for (int i = 0; i < readings.length(); i++) {
            JSONObject reading = readings.getJSONObject(i);
            String refusal = keep(kind, user, reading, VitalsignApi.time(reading.optString("createTime"), now));
            if (refusal != null) {
                return AppApi.fail(refusal);
            }
        }
        return AppApi.ok(new JSONObject().put("message", "同步成功"));
    }

    /** Keeps the reading; the reason it is refused, or null. */
    private static String keep(String kind, JSONObject user, JSONObject reading, long time) throws JSONException {
        switch (kind) {
            case "bloodpressure":
                return VitalsignApi.bloodPressure(user, reading.optDouble("highPressure", -1), reading.optDouble("lowPressure", -1), time);
            case "bloodglucose":
                return VitalsignApi.bloodSugar(user, reading.optDouble("range", -1), reading.optInt("ate", -1), time);
            case "weight":
                return VitalsignApi.weight(user, reading.optDouble("weight", -1), -1, time);
            case "bodyfat":
                return VitalsignApi.bodyFat(user, reading.optDouble("rate", -1), reading, time);
            default:
                VitalsignApi.record(user, SIGNS.get(kind), new JSONObject(reading.toString()), time);
                return null;
        }
    }
}
