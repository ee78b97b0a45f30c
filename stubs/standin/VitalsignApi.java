/*
 * Part of the stand-in server (see StandInServer): the vital-sign part of the app's server, under
 * app/vitalsign/. Each account's readings are kept for it (blood pressure, blood sugar, body fat,
 * weight, heart rate; exercise and sleep where a part records them), whether they came by the old
 * GET submits here, a heart-rate measurement, the voice input's uploads (VoiceApi records
 * here) or the sync of the health SDK's readings (SyncApi). The latest query answers the newest
 * reading of each sign, by the time it was measured; the records query all readings of one sign,
 * newest first.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class VitalsignApi implements Area {
    /** account -> sign (bloodPressure, bloodSugar, bodyFat, weightObj, heartRate, ...) -> readings */
    private static final Map<JSONObject, Map<String, List<JSONObject>>> READINGS = new WeakHashMap<>();

    @Override
    public MockResponse dispatch(String path, Map<String, String> params, JSONObject user, String body) throws JSONException {
        if (user == null) {
            return AppApi.fail("请先登录");
        }
        long now = System.currentTimeMillis();
        switch (path) {
            case "app/vitalsign/latest":
                return AppApi.ok(latest(user));
            case "app/vitalsign/records":
                return AppApi.ok(new JSONObject().put("list", records(user, (int) number(params.get("type")))));
            case "app/vitalsign/bloodpressure":
                return answer(bloodPressure(user, number(params.get("highPressure")), number(params.get("lowPressure")), now));
            case "app/vitalsign/bloodsugar":
                return answer(bloodSugar(user, number(params.get("range")), -1, now));
            case "app/vitalsign/bodyfat":
                return answer(bodyFat(user, number(params.get("rate")), new JSONObject(), now));
            case "app/vitalsign/weight":
                return answer(weight(user, number(params.get("weight")), -1, now));
            case "app/vitalsign/heartrate": {
                double times = number(params.get("times"));
                if (times < 30 || times > 220) {
                    return AppApi.fail("心率数值无效");
                }
                record(user, "heartRate", new JSONObject().put("times", plain(times)), time(params.get("createTime"), now));
                return AppApi.ok(new JSONObject().put("message", "保存成功"));
            }
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private static MockResponse answer(String refusal) throws JSONException {
        return refusal == null ? AppApi.ok(new JSONObject().put("message", "提交成功")) : AppApi.fail(refusal);
    }

    /** Keeps a blood pressure reading; the reason it is refused, or null. */
    static String bloodPressure(JSONObject user, double high, double low, long time) throws JSONException {
        if (high <= 0 || low <= 0 || high > 300 || low > 300) {
            return "血压数值无效";
        }
        if (low > high) {
            return "高压必须大于低压";
        }
        record(user, "bloodPressure", new JSONObject().put("pressure", plain(high) + "/" + plain(low))
                .put("highPressure", plain(high)).put("lowPressure", plain(low)), time);
        return null;
    }

    /** ate: 0 before a meal, 1 after, -1 not told. */
    static String bloodSugar(JSONObject user, double range, int ate, long time) throws JSONException {
        if (range <= 0 || range >= 100) {
            return "血糖数值无效";
        }
        JSONObject reading = new JSONObject().put("range", plain(range));
        if (ate >= 0) {
            reading.put("ate", ate);
        }
        record(user, "bloodSugar", reading, time);
        return null;
    }

    /** details: sex, muscle, boneMass, moisture, metabolism, as far as given. */
    static String bodyFat(JSONObject user, double rate, JSONObject details, long time) throws JSONException {
        if (rate <= 0 || rate >= 100) {
            return "体脂数值无效";
        }
        record(user, "bodyFat", new JSONObject(details.toString()).put("rate", plain(rate)), time);
        return null;
    }

    /** height in cm, -1 when not told. */
    static String weight(JSONObject user, double weight, double height, long time) throws JSONException {
        if (weight <= 0 || weight > 500) {
            return "体重数值无效";
        }
        JSONObject reading = new JSONObject().put("weight", plain(weight));
        if (height > 0) {
            reading.put("height", plain(height));
        }
        record(user, "weightObj", reading, time);
        return null;
    }

    /** Keeps a reading of the sign for the account, measured at time (ms). */
    static synchronized void record(JSONObject user, String sign, JSONObject reading, long time) throws JSONException {
        Map<String, List<JSONObject>> signs = READINGS.get(user);
        if (signs == null) {
            signs = new HashMap<>();
            READINGS.put(user, signs);
        }
        List<JSONObject> readings = signs.get(sign);
        if (readings == null) {
            readings = new ArrayList<>();
            signs.put(sign, readings);
        }
        readings.add(reading.put("createTime", time)
                .put("surveyDate", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time))));
    }

    /** The newest reading of each sign the account has readings of. */
    private static synchronized JSONObject latest(JSONObject user) throws JSONException {
        JSONObject answer = new JSONObject();
        Map<String, List<JSONObject>> signs = READINGS.get(user);
        if (signs != null) {
            for (Map.Entry<String, List<JSONObject>> sign : signs.entrySet()) {
                JSONObject newest = null;
                for (JSONObject reading : sign.getValue()) {
                    if (newest == null || reading.getLong("createTime") >= newest.getLong("createTime")) {
                        newest = reading;
                    }
                }
                answer.put(sign.getKey(), newest);
            }
        }
        return answer;
    }

    /**
     * The account's readings of one sign, newest first, each as {value, unit, surveyDate}. The
     * signs are numbered as the detail screen asks: 1 blood pressure, 2 body fat, 3 heart rate,
     * 4 blood sugar, 5 weight, 6 exercise, 7 sleep.
     */
    private static synchronized JSONArray records(JSONObject user, int type) throws JSONException {
        String[][] kinds = {{"bloodPressure", "pressure", "mmHg"}, {"bodyFat", "rate", "%"}, {"heartRate", "times", "次/分"},
                {"bloodSugar", "range", "mmol/L"}, {"weightObj", "weight", "kg"}, {"exercise", "calories", "kcal"},
                {"sleep", "duration", ""}};
        JSONArray answer = new JSONArray();
        Map<String, List<JSONObject>> signs = READINGS.get(user);
        if (type < 1 || type > kinds.length || signs == null || signs.get(kinds[type - 1][0]) == null) {
            return answer;
        }
        String[] kind = kinds[type - 1];
        List<JSONObject> readings = new ArrayList<>(signs.get(kind[0]));
        Collections.sort(readings, (a, b) -> Long.compare(b.optLong("createTime"), a.optLong("createTime")));
        for (JSONObject reading : readings) {
            String value = reading.optString(kind[1]);
            if (type == 7) {
                long seconds = (long) number(value);
                value = seconds / 3600 + "小时" + seconds % 3600 / 60 + "分钟";
            }
            answer.put(new JSONObject().put("value", value).put("unit", kind[2]).put("surveyDate", reading.optString("surveyDate")));
        }
        return answer;
    }

    /** A time in ms as sent, or otherwise when none was. */
    static long time(String text, long otherwise) {
        double value = number(text);
        return value > 0 ? (long) value : otherwise;
    }

    /** A number as sent; -1 when none or not a number. */
    static double number(String text) {
        try {
            return text == null ? -1 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** 120.0 as "120", 5.6 as "5.6". */
    static String plain(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
