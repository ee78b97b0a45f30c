/*
 * Part of the stand-in server (see StandInServer): the voice input's uploads, under app/voice/.
 * Each upload is {list:[readings]}, each reading with its createTime (ms) and values; the readings
 * are kept with the account's vital signs (see VitalsignApi), so the latest query shows them. They
 * are kept in turn; one with a value out of range is refused and ends the batch.
 */
package standin;

import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class VoiceApi implements Area {
    private static final String[] BODY_FAT_DETAILS = {"sex", "muscle", "boneMass", "moisture", "metabolism"};

    @Override
    public MockResponse dispatch(String path, Map<String, String> params, JSONObject user, String body) throws JSONException {
        if (user == null) {
            return AppApi.fail("请先登录");
        }
        String list = params.get("list");
        JSONArray readings = list == null ? new JSONArray() : new JSONArray(list);
        if (readings.length() == 0) {
            return AppApi.fail("没有要上传的数据");
        }
        String sign = path.startsWith("app/voice/") ? path.substring("app/voice/".length()) : "";
        if (!sign.matches("bloodpressure|bloodsugar|bodyfat|weight")) {
            return new MockResponse().setResponseCode(404);
        }
        long now = System.currentTimeMillis();
        for (int i = 0; i < readings.length(); i++) {
            String refusal = keep(sign, user, readings.getJSONObject(i), now);
            if (refusal != null) {
                return AppApi.fail(refusal);
            }
        }
        return AppApi.ok(new JSONObject().put("message", "提交成功"));
    }

    /** Keeps the reading; the reason it is refused, or null. */
    private static String keep(String sign, JSONObject user, JSONObject reading, long now) throws JSONException {
        long time = reading.optLong("createTime", now);
        switch (sign) {
            case "bloodpressure":
                return VitalsignApi.bloodPressure(user, reading.optDouble("highPressure", -1), reading.optDouble("lowPressure", -1), time);
            case "bloodsugar":
                return VitalsignApi.bloodSugar(user, reading.optDouble("range", -1), reading.optInt("ate", -1), time);
            case "bodyfat": {
                JSONObject details = new JSONObject();
                for (String detail : BODY_FAT_DETAILS) {
                    if (reading.has(detail)) {
                        details.put(detail, reading.get(detail));
                    }
                }
                return VitalsignApi.bodyFat(user, reading.optDouble("rate", -1), details, time);
            }
            default:
                return VitalsignApi.weight(user, reading.optDouble("weight", -1), reading.optDouble("height", -1), time);
        }
    }
}
