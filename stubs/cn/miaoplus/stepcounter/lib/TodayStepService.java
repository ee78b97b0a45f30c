/*
 * Stand-in for the step counter library cn.miaoplus.stepcounter, which no registry reached here
 * serves. The service counts the phone's steps from its step counter sensor into one record a
 * day, kept in preferences, and hands the records out through ISportStepInterface.
 */
package cn.miaoplus.stepcounter.lib;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayStepService extends Service implements SensorEventListener {
    private static final String PREFS = "today_step";
    private static final String RECORDS = "records";
    private static final String LAST_COUNT = "last_count";
    private static final double STEP_KM = 0.0007;

    private SensorManager sensorManager;

    private final ISportStepInterface.Stub binder = new ISportStepInterface.Stub() {
        @Override
        public String getTodaySportStepArray() {
            return records().toString();
        }

        @Override
        public void deleteCacheData(long sportDate) {
            JSONArray kept = new JSONArray();
            JSONArray all = records();
            for (int i = 0; i < all.length(); i++) {
                if (all.optJSONObject(i).optLong("sportDate") != sportDate) {
                    kept.put(all.optJSONObject(i));
                }
            }
            save(kept);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (counter != null) {
            sensorManager.registerListener(this, counter, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    /**
     * The sensor reports the steps since the phone started; the steps since its last report are
     * added to today's record. The first report only sets the starting count.
     */
    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        long count = (long) event.values[0];
        long last = prefs().getLong(LAST_COUNT, -1);
        prefs().edit().putLong(LAST_COUNT, count).apply();
        if (last < 0 || count < last) {
            return;
        }
        String today = DateUtils.getTodayDate();
        JSONArray all = records();
        JSONObject record = null;
        for (int i = 0; i < all.length(); i++) {
            if (today.equals(all.optJSONObject(i).optString("date_str"))) {
                record = all.optJSONObject(i);
            }
        }
        try {
            if (record == null) {
                record = new JSONObject().put("date_str", today).put("sportDate", dayStart(today)).put("stepNum", 0);
                all.put(record);
            }
            long steps = record.optLong("stepNum") + count - last;
            record.put("stepNum", steps).put("distance", steps * STEP_KM);
        } catch (JSONException | ParseException e) {
            return;
        }
        save(all);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private static long dayStart(String date) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime();
    }

    private SharedPreferences prefs() {
        Context context = StepCounterManager.application != null ? StepCounterManager.application : this;
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private JSONArray records() {
        try {
            return new JSONArray(prefs().getString(RECORDS, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private void save(JSONArray records) {
        prefs().edit().putString(RECORDS, records.toString()).apply();
    }
}
